package fr.zenletec.android.api;

import java.util.Comparator;

/**
 * Sorts records by begin time, earliest first, comparing millisecond values explicitly. Both
 * records must have a begin time set.
 */
public class VideoRecrodBeginTimeComparator implements Comparator<VideoRecord>{
	
	public static final VideoRecrodBeginTimeComparator COMPARATOR = new VideoRecrodBeginTimeComparator ();
	
	@Override
	public int compare(VideoRecord vr1, VideoRecord vr2) {  
		long time1 = vr1.getBeginTime().getTime();
		long time2 = vr2.getBeginTime().getTime();
		return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
	} 
	
}
