/*
 * Builds a show record tagged RECORD_SHOW from a raw key/value map and keeps the map's "url"
 * field. API hands these out as the keys of getShows and, through getShowsWithoutEpisodes, as a
 * plain list of those keys.
 */
package fr.zenletec.android.api;

import fr.zenletec.android.domain.Picture;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Show record handling
 */
public class ShowRecord extends VideoRecord {
	private final static String TAG = "LCP-ShowRecord";

	public static ShowRecord build(Map<String, Object> raw,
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

		// Unlike ProgramRecord, the low-quality URL comes first under its own name, and the type
		// follows both URLs.
		ShowRecord showRecord = new ShowRecord(title, shortDescription,
				fullDescription, videoLowQuality, videoHighQuality,
				VideoType.RECORD_SHOW, url);
		showRecord.setPublicationDate(new Date(publicationDate));
		showRecord.setBeginTime(new Date(beginTime));
		showRecord.setEndTime(new Date(endTime));
		showRecord.setThumbnailBig(new Picture(thumbnailBig));
		showRecord.setThumbnailSmall(new Picture(thumbnailSmall));
		return showRecord;
	}
	
	/**
	 * Converts seconds to milliseconds, so 30 gives 30000. An absent key gives 0, the epoch.
	 */
	private static long readLong(Map<String, Object> raw, String key) {
		Long genericResult = (Long) raw.get(key);
		return genericResult == null ? 0 : genericResult * 1000; // in milliseconds
	}

	/**
	 * This is the show's page URL, which is not one of the playable video URLs.
	 */
	private final String url;

	public ShowRecord(String title, String briefDescription,
			String longDescription, String videoLowQuality, String videoHighQuality, VideoType showType, String url) {
		// The arguments are reordered into VideoRecord's order, with the type placed before the
		// high-quality URL.
		super(title, briefDescription, longDescription, videoLowQuality, showType,
				videoHighQuality);
		this.url = url;
	}

	/**
	 * @return the show's url
	 */
	public String getUrl() {
		return url;
	}
}
