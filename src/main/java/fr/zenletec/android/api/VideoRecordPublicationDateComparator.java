package fr.zenletec.android.api;

import java.util.Comparator;

/**
 * Sorts records by publication date, oldest first. Both records need a non-null date, which every
 * build method sets.
 */
public class VideoRecordPublicationDateComparator implements Comparator<VideoRecord> {
	
	public static final VideoRecordPublicationDateComparator COMPARATOR = new VideoRecordPublicationDateComparator ();
	
	@Override
	public int compare(VideoRecord vr1, VideoRecord vr2) {  
		long time1 = vr1.getPublicationDate().getTime();
		long time2 = vr2.getPublicationDate().getTime();
		return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
	}
	 
}
