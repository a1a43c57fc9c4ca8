/*
 * Home screen listing the live stream first and then the shows without episodes. A click on a show
 * starts an asynchronous episode load behind a cancellable loading dialog, and a click on the live
 * row starts playback; clicks are ignored while an update runs. Its broadcast receiver passes
 * live-progress values to the HomeBodyController and treats any other action as a reason to reload
 * the list and forget which thumbnails were requested.
 */
package fr.zenletec.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.R;
import fr.zenletec.android.Utils;
import fr.zenletec.android.api.API;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.storage.StorageException;

import java.util.List;

public class LCPActivity extends BaseActivity {

    private static final String TAG = "LCPActivity";
    private HomeBodyController bodyController;
    
    /**
     * Clears the inherited state first, then the controller's map, so every thumbnail may be
     * requested again.
     */
    @Override
    public void clearBodyControllerPicturesMap() {
        super.clearBodyControllerPicturesMap();
        bodyController.clearPicturesMap();
    }
    
    @Override
    protected void onResume() {
        Log.d(TAG, "on resume 1");
        super.onResume();
        bodyController.onResume();
    }
    
    @Override
    protected void onPause() {
        bodyController.onPause();
        super.onPause();
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateBody(R.layout.body_home);
        bodyController = new HomeBodyController(this, findViewById(R.id.body));
        bodyController.onCreate();
        bodyController.setOnVideoRecordClickListener(new BodyController.OnVideoRecordClickListener() {
            
            @Override
            public void onClick(int position, VideoRecord currentVideoRecord) {
                if (currentVideoRecord != null) {
                    // While an update is running, clicks are dropped without feedback.
                    if (!isUpdateGoing()) {
                        Log.d(TAG, "VideoRecord " + currentVideoRecord.getTitle() + " is pressed");
                        if (currentVideoRecord.getType().equals(VideoType.RECORD_SHOW)) {
                            final API.LCPLoadEpisodesAsyncTask task = getApi().getLoadEpisodesAsyncTask(LCPActivity.this);
                            loadingDialog = Utils.createLoadingDialog(LCPActivity.this);
                            loadingDialog.show();
                            task.execute(currentVideoRecord);
                            // Cancelling the dialog cancels the task with interruption allowed, so
                            // a load in progress can stop.
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    task.cancel(true);
                                }
                            });
                        } else if (currentVideoRecord.getType().equals(VideoType.RECORD_LIVE)) {
                            // Live rows go straight to the player with the URL the API picks for
                            // this record.
                            startActivity(IntentUtils.createPlayVideoIntent(getApi().getAppropriateVideoUrl(currentVideoRecord), currentVideoRecord.getType()));
                        } else {
                            Log.e(TAG, "video record type " + currentVideoRecord.getType() + "should be show or live");
                        }
                    }
                } else {
                    Log.e(TAG, "No video record to display");
                }
                filter.addAction(IntentUtils.ACTION_LIVE_PROGRESS);
            }
            
            @Override
            public void onLongClick(int position, VideoRecord currentVideoRecord) {
                Log.i(TAG, "VideoRecord " + currentVideoRecord.getTitle() + " long clicked");
            }
        });
        receiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Live-progress broadcasts only move the bar; every other action the filter admits
                // refreshes the list.
                if (IntentUtils.ACTION_LIVE_PROGRESS.equals(intent.getAction())) {
                    bodyController.setLiveProgress(IntentUtils.getLiveProgress(intent));
                } else {
                    updateVideoRecords();
                    // Clearing after the reload lets the new rows queue their thumbnails again.
                    clearBodyControllerPicturesMap();
                }
            }
        };
        // Adds live progress to the filter inherited from BaseActivity, so the receiver gets both
        // kinds of broadcast.
        filter.addAction(IntentUtils.ACTION_LIVE_PROGRESS);
        Log.d(TAG, "on create");
    } 
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        bodyController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void updateVideoRecords() {
        super.updateVideoRecords();
        try {
            List<VideoRecord> videoRecords = getApi().getShowsWithoutEpisodes();
            // Inserting at index 0 needs the list returned by the API to be mutable.
            videoRecords.add(0, getApi().getLiveRecord());
            bodyController.setVideoRecordList(videoRecords);
        } catch (StorageException e) {
            // On a storage failure the current list stays and a no-network dialog opens.
            Utils.createNoNetworkDialog(this).show();
        }
    }
}
