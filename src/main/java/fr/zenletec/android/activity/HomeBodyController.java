/*
 * Draws the home list, whose first row is the live record with a progress bar and whose other rows
 * are shows. setLiveProgress receives progress values from broadcasts: a value above 1.0 marks an
 * update as running and shows the activity's progress icon and dialog, while a value up to 1.0
 * ends a running update and sizes the bar to that fraction of its track. The first-row binding
 * repeats the same decision from the last stored value whenever the live row is inflated.
 * Thumbnails load as on the other screens, one queued download per position.
 */
package fr.zenletec.android.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenletec.android.R;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoRecordIdComparator;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.service.DownloadOperation;
import fr.zenletec.android.service.DownloadPictureRequest;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class HomeBodyController extends BodyController {
    
    private final static String TAG = "LCP-HomeBodyController";
    private File cacheDir = null;
    /**
     * Latest progress value; starting above 1.0 means the first live row is drawn as if an update
     * were running until a broadcast says otherwise.
     */
    private double liveProgress = 2.0d;
    
    public HomeBodyController(BaseActivity activity, View body) {
        super(activity, body);
        cacheDir = activity.getCacheDir();
    }
    
    /**
     * Synchronized with getLiveProgress so the stored value is written and read under the same
     * lock.
     */
    public synchronized void setLiveProgress(double progress) {
        liveProgress = progress;
        Log.e(TAG, "progress=" + progress);
        // Looked up through the activity, so they are found only while the live row is part of the
        // window; otherwise they are null and no width is set.
        ImageView bar = (ImageView) activity.findViewById(R.id.bar);
        ImageView progressBar = (ImageView) activity.findViewById(R.id.progress_bar);
        if (progress > 1.0d) {
            activity.initProgressBarIcon();
            activity.setUpdateGoing(true);
            activity.showDialog();
        } else {
            // The finishing steps run once per update, because the flag is cleared here and set
            // again only by a value above 1.0.
            if (activity.isUpdateGoing()) {
                activity.deleteProgressBarIcon();
                activity.setUpdateGoing(false);
                activity.dismissDialog();
                // If the API ended up not initialized the update counts as failed, and the
                // no-network dialog is shown instead of resetting the bar.
                if (activity.getApi().isInitialized()) {
                    if (bar != null) {
                        bar.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.FILL_PARENT));
                    }
                } else {
                    activity.showNoNetworkDialog();
                }
            }
            if ((bar != null) && (progressBar != null)) {
                // Width is the fraction of the track less one pixel: a 201 px track at 0.5 gives
                // 100 px, and the int cast drops any fraction.
                double limit = (progressBar.getWidth() - 1) * progress;
                Log.e(TAG, "current width=" + limit);
                bar.setLayoutParams(new FrameLayout.LayoutParams((int)limit, FrameLayout.LayoutParams.FILL_PARENT));
            }
        }
    }
    
    public synchronized double getLiveProgress() {
        return liveProgress;
    }
    
    @Override
    protected View getVideoRecordView(int position, int type, View convertView, ViewGroup parent) {
        VideoRecord videoRecord = getVideoRecord(position);
        if (convertView == null) {
            switch(type) {
                case LIST_ITEM_FIRST:
                    convertView = activity.getLayoutInflater().inflate(R.layout.live_record, parent, false);
                    // These views are looked up in the row view just inflated, which is not
                    // attached yet.
                    ImageView bar = (ImageView) convertView.findViewById(R.id.bar);
                    ImageView progressBar = (ImageView) convertView.findViewById(R.id.progress_bar);
                    // The new row reflects the last value received, since broadcasts may have
                    // arrived before this row existed.
                    double progress = getLiveProgress();
                    if (progress > 1.0d) {
                        activity.initProgressBarIcon();
                        activity.setUpdateGoing(true);
                        activity.showDialog();
                    } else {
                        if (activity.isUpdateGoing()) {
                            activity.deleteProgressBarIcon();
                            activity.setUpdateGoing(false);
                            activity.dismissDialog();
                            if (activity.getApi().isInitialized()) {
                                bar.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.FILL_PARENT));
                            } else {
                                activity.showNoNetworkDialog();
                            }
                        }
                        double limit = (progressBar.getWidth() - 1) * progress;
                        Log.e(TAG, "current width=" + limit);
                        bar.setLayoutParams(new FrameLayout.LayoutParams((int)limit, FrameLayout.LayoutParams.FILL_PARENT));
                    }
                    break;
                case LIST_ITEM_OTHER:
                    convertView = activity.getLayoutInflater().inflate(R.layout.show_record, parent, false);
                    break;
                default:
                    break;
            }
        }
        // From here on the code runs for both fresh and recycled rows.
        ImageView videoRecordImage = (ImageView) convertView.findViewById(R.id.video_record_image);
        ProgressBar videoRecordProgressBar = (ProgressBar) convertView.findViewById(R.id.video_record_progress_bar);
        TextView videoRecordTitle = (TextView) convertView.findViewById(R.id.video_record_title);
        TextView videoRecordTime = (TextView) convertView.findViewById(R.id.video_record_time);
        TextView videoRecordDescription = (TextView) convertView.findViewById(R.id.video_record_description);
        videoRecordImage.setImageDrawable(null);
        Bitmap bitmap = videoRecord.getThumbnailSmallBitmap(cacheDir);
        if (bitmap == null) {
            videoRecordImage.setVisibility(View.GONE);
            videoRecordProgressBar.setVisibility(View.VISIBLE);
            // A null entry marks the position as requested, so rebinding while the download runs
            // queues no second download.
            if (!picturesMap.containsKey(position)) {
                picturesMap.put(position, null);
                DownloadOperation operation = new DownloadOperation(new DownloadPictureRequest(videoRecord.getThumbnailSmall(), cacheDir, position, videoRecord));
                manager.addOperation(operation);
            }
        } else {
            videoRecordImage.setImageBitmap(bitmap);
            videoRecordImage.setVisibility(View.VISIBLE);
            videoRecordProgressBar.setVisibility(View.GONE);
        }
        videoRecordTitle.setText(videoRecord.getTitle());
        if (videoRecord.getType().equals(VideoType.RECORD_SHOW)) {
            // Show rows get the brief description and leave the time view untouched; only the live
            // row fills it, with its long description.
            videoRecordDescription.setText(videoRecord.getBriefDescription());
        } else if (videoRecord.getType().equals(VideoType.RECORD_LIVE)) {
            videoRecordDescription.setText(videoRecord.getLongDescription());
            videoRecordTime.setText(videoRecord.getTime());
        } 
        return convertView;
    }

    @Override
    protected void sortVideoRecords(List<VideoRecord> newVideoRecordList) {
        // Sorts the given list in place with the shared id comparator.
        Collections.sort(newVideoRecordList, VideoRecordIdComparator.COMPARATOR);
    }

}
