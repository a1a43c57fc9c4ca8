/*
 * Holds the fields shared by every playable record: HTML-derived text, begin, end and publication
 * dates, two video URLs, thumbnails and a process-wide id. The subclasses' build methods fill it
 * through the constructor and then setters. API reads the URLs to pick a quality, and the
 * comparators sort on id, publication date or begin time. Display strings use fixed patterns, and
 * getTime caches its result on the first call.
 */
package fr.zenletec.android.api;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import fr.zenletec.android.domain.Picture;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoRecord {

	public void setThumbnailSmallBitmap(Bitmap thumbnailSmallBitmap) {
		this.thumbnailSmallBitmap = thumbnailSmallBitmap;
	}

	private static final String TAG = "LCP-VideoRecord";
	/**
	 * One Calendar serves every instance. The time setters pass their Date through it, so the
	 * record stores a new Date rather than the caller's object.
	 */
	private static Calendar calendar = Calendar.getInstance();
	private int bigImageResource;
	private Date beginTime;
	private Spanned briefDescription;
	private Date endTime;
	private int id;
	private String videoLowQuality;
	private Spanned longDescription;
	/**
	 * The counter starts at 1 and is incremented before use, so the first record gets id 2 and
	 * later ones count upward.
	 */
	protected final static AtomicInteger ID_GENERATOR = new AtomicInteger(1);
	private Picture thumbnailBig;
	private Picture thumbnailSmall;
	private Spanned title;
	private VideoType type;
	private Date publicationDate;
	/**
	 * This caches getTime's result and stays null until the first call.
	 */
	private String time = null;
	private int smallImageResource;
	private Bitmap thumbnailBigBitmap;
	private Bitmap thumbnailSmallBitmap;
	
	private final String videoHighQuality;

	/**
	 * The pattern is a 24-hour clock, so a quarter past two in the afternoon prints as "14:15".
	 */
	private final static DateFormat BEGIN_TIME_FORMATTER = new SimpleDateFormat(
	"HH:mm");

	private final static DateFormat TIME_FORMATTER = new SimpleDateFormat(
			"HH:mm");
	/**
	 * The month appears as the default locale's short month name between the day and the
	 * four-digit year.
	 */
	private final static DateFormat DATE_FORMATTER = new SimpleDateFormat(
			"dd MMM yyyy");

	
	public VideoRecord(String title, String briefDescription,
			String longDescription, String videoLowQuality, VideoType type, String videoHighQuality) {
		// The title and both descriptions are parsed as HTML into styled Spanned text.
		this.title = Html.fromHtml(title);
		this.longDescription = Html.fromHtml(longDescription);
		this.briefDescription = Html.fromHtml(briefDescription);
		this.videoLowQuality = videoLowQuality;
		this.type = type;
		// Each construction draws a fresh id from the shared counter, and setId can overwrite it
		// afterwards.
		this.id = ID_GENERATOR.incrementAndGet();
		this.videoHighQuality = videoHighQuality;
	}

	

	private String formatTime(Date date) {
		// A null date prints as the text "null", so getTime still builds a string when a time is
		// missing.
		return date == null ? "null" : TIME_FORMATTER.format(date);
	}

	private String formatDate(Date date) {
		return date == null ? "null" : DATE_FORMATTER.format(date);
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public int getBigImageResource() {
		return bigImageResource;
	}

	public Spanned getBriefDescription() {
		return briefDescription;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getId() {
		return id;
	}

	public String getVideoLowQuality() {
		return videoLowQuality;
	}

	public Spanned getLongDescription() {
		return longDescription;
	}

	public String getFormattedPublicationDate () {
		return formatDate(publicationDate);
	}
	
	public Date getPublicationDate () {
		return publicationDate;
	}
	
	public int getSmallImageResource() {
		return smallImageResource;
	}

	public Bitmap getThumbnailBigBitmap (File pictureCache) {
		// This needs setThumbnailBig to have been called first; every build method calls it.
		return thumbnailBig.getBitmap(pictureCache);
	}
	
	public Bitmap getThumbnailSmallBitmap (File pictureCache) {
		return thumbnailSmall.getBitmap(pictureCache);
	}
	
	public Picture getThumbnailBig() {
		return thumbnailBig;
	}

	public Picture getThumbnailSmall() {
		return thumbnailSmall;
	}

	/**
	 * The string is built once from the begin and end times, for example "20:30 - 21:15". Calling
	 * setBeginTime or setEndTime after the first call does not change the cached string.
	 */
	public String getTime() {
		if (time == null) {
			String begin = formatTime(beginTime);
			String end = formatTime(endTime);
			time = String.format("%s - %s", begin, end);
		}
		return time;
	}

	public Spanned getTitle() {
		return title;
	}

	public VideoType getType() {
		return type;
	}
	
	public String getVideoHighQuality() {
		return videoHighQuality;
	}

	public void setBeginTime(Date beginTime) {
		// The argument must be non-null, because Calendar.setTime reads it.
		calendar.setTime(beginTime);
		this.beginTime = calendar.getTime();
	}

	public void setBigImageResource(int bigImageResource) {
		this.bigImageResource = bigImageResource;
	}

	public void setBriefDescription(Spanned briefDescription) {
		this.briefDescription = briefDescription;
	}

	public void setEndTime(Date endTime) {
		calendar.setTime(endTime);
		this.endTime = calendar.getTime();
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVideoLowQuality(String videoLowQuality) {
		this.videoLowQuality = videoLowQuality;
	}

	public void setLongDescription(Spanned longDescription) {
		this.longDescription = longDescription;
	}

	public void setPublicationDate(Date publicationDate) {
		this.publicationDate = publicationDate;
	}

	public void setSmallImageResource(int smallImageResource) {
		this.smallImageResource = smallImageResource;
	}

	public void setThumbnailBig(Picture thumbnailBig) {
		this.thumbnailBig = thumbnailBig;
	}

	public void setThumbnailSmall(Picture thumbnailSmall) {
		this.thumbnailSmall = thumbnailSmall;
	}

	public void setTitle(Spanned title) {
		this.title = title;
	}

	public void setType(VideoType type) {
		this.type = type;
	}

	// Begin time formatting
	private String formatBeginDate(Date date) {
		// Unlike formatTime, this returns null, not the text "null", for a missing date.
		return date == null ? null : BEGIN_TIME_FORMATTER.format(date);
	}

	public String getFormattedBeginTime() {
		return formatBeginDate(getBeginTime());
	}

}
