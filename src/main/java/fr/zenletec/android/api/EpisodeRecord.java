/*
 * Turns one raw key/value map into an episode record tagged RECORD_EPISODE. build reads the text
 * and URL fields, converts the three timestamps through readLong, passes both video URLs to the
 * VideoRecord constructor, and then sets the dates and the two Picture thumbnails.
 */
package fr.zenletec.android.api;

import fr.zenletec.android.domain.Picture;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class EpisodeRecord extends VideoRecord {

	public static EpisodeRecord build(Map<String, Object> raw, File pictureCache) {
		String title = (String) raw.get("title");
		String thumbnailSmall = (String) raw.get("thumbnail_small");
		String thumbnailBig = (String) raw.get("thumbnail_big");
		String shortDescription = (String) raw.get("short_description");
		String fullDescription = (String) raw.get("full_description");
		// A missing timestamp becomes 0 ms, so the date falls on the epoch instead of staying
		// null.
		long publicationDate = readLong(raw, "publication_date");
		long beginTime = readLong(raw, "begin_time");
		long endTime = readLong(raw, "end_time");
		String videoLowQuality = (String) raw.get("url_android_low");
		String videoHighQuality = (String) raw.get("url_android_high");

		// The low-quality URL goes into the linkToVideo slot, which VideoRecord stores as
		// videoLowQuality.
		EpisodeRecord episodeRecord = new EpisodeRecord(title,
				shortDescription, fullDescription, videoLowQuality,
				VideoType.RECORD_EPISODE, videoHighQuality);
		episodeRecord.setPublicationDate(new Date(publicationDate));
		episodeRecord.setBeginTime(new Date(beginTime));
		episodeRecord.setEndTime(new Date(endTime));
		episodeRecord.setThumbnailBig(new Picture(thumbnailBig));
		episodeRecord.setThumbnailSmall(new Picture(thumbnailSmall));
		return episodeRecord;
	}

	/**
	 * A present value must be a Long. It is scaled from seconds to milliseconds, so 1200 becomes
	 * 1200000, and an absent key gives 0.
	 */
	private static long readLong(Map<String, Object> raw, String key) {
		Long genericResult = (Long) raw.get(key);
		return genericResult == null ? 0 : genericResult * 1000; // in
																	// milliseconds
	}

	public EpisodeRecord(String title, String briefDescription,
			String longDescription, String linkToVideo, VideoType type,
			String videoHighQuality) {
		super(title, briefDescription, longDescription, linkToVideo, type,
				videoHighQuality);
	}

}
