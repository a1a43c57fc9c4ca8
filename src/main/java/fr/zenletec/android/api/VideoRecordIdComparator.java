package fr.zenletec.android.api;

import java.util.Comparator;

/**
 * Orders records by ascending id, which follows construction order unless setId changed an id.
 */
public class VideoRecordIdComparator implements Comparator<VideoRecord> {

	public static final VideoRecordIdComparator COMPARATOR = new VideoRecordIdComparator ();
	
	@Override
	public int compare(VideoRecord vr1, VideoRecord vr2) {  
		return (vr1.getId() - vr2.getId());  
	}
	 
}
