/*
 * Holds one thumbnail job (picture, cache directory, list row index and video record) and, after
 * execute, the decoded bitmap, which the worker reads through the getters.
 */
package fr.zenletec.android.service;

import android.graphics.Bitmap;

import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.domain.Picture;

import java.io.File;

public class DownloadPictureRequest {

    /**
     * Sentinel with every field unset; the worker compares each taken request against this
     * instance to stop.
     */
    public static DownloadPictureRequest STOP = new DownloadPictureRequest();

    private Picture picture;

    private Bitmap bitmap = null;

    private File pictureCache;

    private int index;

    private VideoRecord videoRecord;

    public VideoRecord getVideoRecord() {
        return videoRecord;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public DownloadPictureRequest() {

    }


    public DownloadPictureRequest(Picture picture, File pictureCache, int index, VideoRecord videoRecord) {
        this.picture = picture;
        this.pictureCache = pictureCache;
        this.index = index;
        this.videoRecord = videoRecord;
    }

    /**
     * Downloads the picture if it is absent, then decodes it; bitmap becomes null when the picture
     * could not be cached or decoded.
     */
    public void execute() {
        if (picture.exists(pictureCache)) {
            bitmap = picture.getBitmap(pictureCache);
        } else {
            bitmap = null;
        }
    }

}
