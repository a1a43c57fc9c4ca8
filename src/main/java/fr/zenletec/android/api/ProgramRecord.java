/*
 * Builds a program record tagged RECORD_PROGRAM from a raw key/value map, and keeps the map's
 * plain "url" field alongside the two Android video URLs. build reads the strings, converts the
 * timestamps with readLong, constructs the record, and then sets the dates and Picture thumbnails.
 */
package fr.zenletec.android.api;

import fr.zenletec.android.domain.Picture;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class ProgramRecord extends VideoRecord {

	public static ProgramRecord build(Map<String, Object> raw,
			File pictureCache, long timeDelta) {
		String title = (String) raw.get("title");
		String thumbnailSmall = (String) raw.get("thumbnail_small");
		String thumbnailBig = (String) raw.get("thumbnail_big");
		String shortDescription = (String) raw.get("short_description");
		String fullDescription = (String) raw.get("full_description");
		long publicationDate = readLong(raw, "publication_date");
		long beginTime = readLong(raw, "begin_time");
		long endTime = readLong(raw, "end_time");
		String url = (String) raw.get("url");
		String videoLowQuality = (String) raw.get("url_android_low");
		String videoHighQuality = (String) raw.get("url_android_high");

		// The argument order differs from EpisodeRecord: here the high-quality URL comes before
		// the type, and the constructor puts it back in VideoRecord's order.
		ProgramRecord programRecord = new ProgramRecord(title,
				shortDescription, fullDescription, videoLowQuality,
				videoHighQuality, VideoType.RECORD_PROGRAM,
				url);
		programRecord.setPublicationDate(new Date(publicationDate));
		programRecord.setBeginTime(new Date(beginTime));
		programRecord.setEndTime(new Date(endTime));
		programRecord.setThumbnailBig(new Picture(thumbnailBig));
		programRecord.setThumbnailSmall(new Picture(thumbnailSmall));
		return programRecord;
	}

	/**
	 * Converts seconds to milliseconds, so 60 gives 60000. An absent key gives 0, the epoch, and a
	 * present value must be a Long.
	 */
	private static long readLong(Map<String, Object> raw, String key) {
		Long genericResult = (Long) raw.get(key);
		return genericResult == null ? 0 : genericResult * 1000; // in
																	// milliseconds
	}

	/**
	 * This is separate from the two playable URLs that API.getAppropriateVideoUrl chooses between.
	 */
	private final String url;

	public ProgramRecord(String title, String briefDescription,
			String longDescription, String linkToVideo, String videoHighQuality,VideoType showType,
			String url) {
		super(title, briefDescription, longDescription, linkToVideo,
				showType,videoHighQuality);
		this.url = url;
	}

	/**
	 * @return the program's url
	 */
	public String getUrl() {
		return url;
	}
}
