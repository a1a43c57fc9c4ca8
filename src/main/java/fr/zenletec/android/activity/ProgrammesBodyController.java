/*
 * Fills the rows of the programmes list and drives a live progress bar. The first row type uses
 * the live layout, whose bar width follows liveProgress, and other rows use the programme layout.
 * Each row shows its cached thumbnail or queues one download per index through picturesMap and
 * manager. liveProgress is shared between setLiveProgress and row building: a value above 1.0
 * means an update is going, and a value of 1.0 or less ends it and sizes the bar. sortVideoRecords
 * orders records with VideoRecordIdComparator.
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

public class ProgrammesBodyController extends BodyController {

    private static final String TAG = "LCP-ProgrammesBodyController";
    private final File cacheDir;
    /**
     * Starts above 1.0, so a live row built before the first setLiveProgress call treats an update
     * as going.
     */
    private double liveProgress = 2.0;

    public ProgrammesBodyController(BaseActivity activity, View bodyLayout) {
        super(activity, bodyLayout);
        cacheDir = activity.getCacheDir();
    }
    
    /**
     * Synchronized with getLiveProgress on this controller. Above 1.0 the activity shows its
     * progress icon and dialog. At 1.0 or less, any running update is ended first: the icon is
     * removed, the dialog is dismissed, and the bar is reset to zero width, or the no-network
     * dialog is shown if the API is not initialized. The bar is then widened to that fraction of
     * the track: with a 201-pixel progress_bar and 0.5, the bar gets (201 - 1) * 0.5 = 100 pixels.
     */
    public synchronized void setLiveProgress(double newValue) {
    	liveProgress = newValue;
    	Log.e(TAG, "progress=" + newValue);
    	// Looked up in the activity on each call and may be absent, hence the null checks below.
    	ImageView bar = (ImageView) activity.findViewById(R.id.bar);
    	ImageView progressBar = (ImageView) activity.findViewById(R.id.progress_bar);
    	if (newValue > 1.0) {
    		activity.initProgressBarIcon();
            activity.setUpdateGoing(true);
            activity.showDialog();
    	}
    	else {
    		if (activity.isUpdateGoing()) {
    			activity.deleteProgressBarIcon();
    			activity.setUpdateGoing(false);
    			activity.dismissDialog();
    			if (activity.getApi().isInitialized()) {
    	    		if (bar != null) {
    	                bar.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
    	            }
    	    	}
    	    	else {
    	    		activity.showNoNetworkDialog();
    	    	}
    		}
    		if (bar != null && progressBar != null) {
        		double currentWidth = (progressBar.getWidth() - 1) * newValue;
        		Log.e(TAG, "current width=" + currentWidth);
        		// The int cast truncates the double width, so 99.9 becomes 99.
        		bar.setLayoutParams(new FrameLayout.LayoutParams((int) currentWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        	}
    	}
    	
    }
    
    public synchronized double getLiveProgress() {
    	return liveProgress;
    }

    @Override
    protected View getVideoRecordView(final int video_record_index, int itemViewType, View convertView, ViewGroup parent) {

        VideoRecord video_record = getVideoRecord(video_record_index);
        Log.d(BaseActivity.TAG, "index" + video_record_index + ", type " + video_record.getType());

        // Only a newly inflated row goes through the progress step below; a recycled live row
        // keeps whatever bar width it already had.
        if (convertView == null) {
        	switch (itemViewType) {
	    		case LIST_ITEM_FIRST:
	    			convertView = activity.getLayoutInflater().inflate(R.layout.live_record, parent, false);
	    			// Looked up in the row just inflated, which is not attached yet, not in the
	    			// activity.
	    			ImageView bar = (ImageView) convertView.findViewById(R.id.bar);
	    			ImageView progressBar = (ImageView) convertView.findViewById(R.id.progress_bar);
	    			// Read through the synchronized getter, sharing the lock with setLiveProgress.
	    			final double progress = getLiveProgress();
	    			if (progress > 1.0) {
	    				activity.initProgressBarIcon();
	    	            activity.setUpdateGoing(true);
	    	            activity.showDialog();
	    			}
	    			else {
	    				if (activity.isUpdateGoing()) {
	    					activity.deleteProgressBarIcon();
	    					activity.setUpdateGoing(false);
	    					activity.dismissDialog();
	    					if (activity.getApi().isInitialized()) {
	    			    		bar.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
	    			    	}
	    			    	else {
	    			    		activity.showNoNetworkDialog();
	    			    	}
	    	            }
	    				double currentWidth = (progressBar.getWidth() - 1) * progress;
	    				Log.e(TAG, "current width=" + currentWidth);
	    				bar.setLayoutParams(new FrameLayout.LayoutParams((int) currentWidth, FrameLayout.LayoutParams.MATCH_PARENT));
	    			}
	    			break;
	    			
	    		case LIST_ITEM_OTHER:
	    			convertView = activity.getLayoutInflater().inflate(R.layout.program_record, parent, false);
	    			break;
	    		
	    		default:
	    			break;
        	}
        }

        ImageView videoRecordImage = (ImageView) convertView.findViewById(R.id.video_record_image);
        ProgressBar videoRecordProgressBar = (ProgressBar) convertView.findViewById(R.id.video_record_progress_bar);
        TextView videoRecordTitle = (TextView) convertView.findViewById(R.id.video_record_title);
        TextView videoRecordTime = (TextView) convertView.findViewById(R.id.video_record_time);
        TextView videoRecordDescription = (TextView) convertView.findViewById(R.id.video_record_description);

        // Cleared first because a recycled row may still show another record's thumbnail.
        videoRecordImage.setImageDrawable(null);
        // See if it has been downloaded already
        Bitmap bitmap = video_record.getThumbnailSmallBitmap(cacheDir);
        if (bitmap == null) {
            videoRecordImage.setVisibility(View.GONE);
            videoRecordProgressBar.setVisibility(View.VISIBLE);
            // The null entry marks the index as queued, so later calls for the same row add no
            // second download while its picture is still missing.
            if (!picturesMap.containsKey(video_record_index)) {
                picturesMap.put(video_record_index, null);
                manager.addOperation(new DownloadOperation(new DownloadPictureRequest(video_record.getThumbnailSmall(),
                        cacheDir, video_record_index, video_record)));
            }
        } else {
            videoRecordImage.setImageBitmap(bitmap);
            videoRecordImage.setVisibility(View.VISIBLE);
            videoRecordProgressBar.setVisibility(View.GONE);
        }

        videoRecordTitle.setText(video_record.getTitle());
        videoRecordDescription.setText(video_record.getLongDescription());
        // Live records show their time and programme records their formatted begin time; for other
        // types the time text is not set here.
        if (video_record.getType().equals(VideoType.RECORD_LIVE)) {
        	videoRecordTime.setText(video_record.getTime());
        }
        else if (video_record.getType().equals(VideoType.RECORD_PROGRAM)) {
        	videoRecordTime.setText(video_record.getFormattedBeginTime());
        }

        return convertView;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void sortVideoRecords(List<VideoRecord> video_record_list) {
        // Sorts in place; Collections.sort is stable, so records the comparator ranks equal keep
        // their relative order.
        Collections.sort(video_record_list, VideoRecordIdComparator.COMPARATOR);
    }
}
