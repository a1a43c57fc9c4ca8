/*
 * Builds a reportage record tagged RECORD_REPORTAGE from a raw key/value map. Besides the fields
 * that every record builder reads, it keeps the server's "display_date" string as-is, without
 * parsing it, and exposes it through getDisplayDate. Timestamps pass through readLong before being
 * wrapped in Date objects.
 */
package fr.zenletec.android.api;

import fr.zenletec.android.domain.Picture;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class ReportageRecord extends VideoRecord {

	public static ReportageRecord build(Map<String, Object> raw,
			File pictureCache, long timeDelta) {
		// This is kept as text; it is not converted through readLong like the other times.
		String displayDate = (String) raw.get("display_date");
		String title = (String) raw.get("title");
		String thumbnailSmall = (String) raw.get("thumbnail_small");
		String thumbnailBig = (String) raw.get("thumbnail_big");
		String shortDescription = (String) raw.get("short_description");
		String fullDescription = (String) raw.get("full_description");
		readLong(raw, "duration");
		long publicationDate = readLong(raw, "publication_date");
		long beginTime = readLong(raw, "begin_time");
		long endTime = readLong(raw, "end_time");
		String url = (String) raw.get("url");
		String videoLowQuality = (String) raw.get("url_android_low");
		String videoHighQuality = (String) raw.get("url_android_high");

		// This follows EpisodeRecord's argument order, with the low-quality URL in linkToVideo and
		// the type before the high-quality URL.
		ReportageRecord reportageRecord = new ReportageRecord(title,
				shortDescription, fullDescription, videoLowQuality,
				VideoType.RECORD_REPORTAGE, videoHighQuality);
		reportageRecord.setPublicationDate(new Date(publicationDate));
		reportageRecord.setBeginTime(new Date(beginTime));
		reportageRecord.setEndTime(new Date(endTime));
		reportageRecord.setThumbnailBig(new Picture(thumbnailBig));
		reportageRecord.setThumbnailSmall(new Picture(thumbnailSmall));
		// This is set last and stands apart from the begin and end times, so getTime and
		// getFormattedBeginTime never read it.
		reportageRecord.setDisplayDate(displayDate);
		return reportageRecord;
	}

	/**
	 * Converts seconds to milliseconds, for example 90 to 90000. A missing key yields 0, and a
	 * present value must be a Long.
	 */
	private static long readLong(Map<String, Object> raw, String key) {
		Long genericResult = (Long) raw.get(key);
		return genericResult == null ? 0 : genericResult * 1000; // in
																	// milliseconds
	}

	/**
	 * This is null when the map has no "display_date" key. The constructor leaves it unset; only
	 * build or setDisplayDate fill it.
	 */
	private String displayDate;

	public ReportageRecord(String title, String briefDescription,
			String longDescription, String linkToVideo, VideoType type,
			String videoHighQuality) {
		super(title, briefDescription, longDescription, linkToVideo, type,
				videoHighQuality);
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
}
