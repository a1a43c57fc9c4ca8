/*
 * Lists the live stream followed by the programmes from the API. A click on a programme opens its
 * details behind a loading dialog and a click on the live row starts playback; both are ignored
 * while an update runs. Its receiver forwards live-progress values to the
 * ProgrammesBodyController, and on any other broadcast it reloads the list and clears the
 * requested-thumbnail map.
 */
package fr.zenletec.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.R;
import fr.zenletec.android.Utils;
import fr.zenletec.android.api.ShowRecord;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.storage.StorageException;

import java.util.ArrayList;
import java.util.List;

public class ProgrammesActivity extends BaseActivity {
    
    private ProgrammesBodyController bodyController;
    
    @Override
    public void clearBodyControllerPicturesMap() {
        // Inherited state is cleared before the controller's map, so all thumbnails may be queued
        // again.
        super.clearBodyControllerPicturesMap();
        bodyController.clearPicturesMap();
    }
    
    @Override
    protected void onResume() {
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
        bodyController = new ProgrammesBodyController(this, findViewById(R.id.body));
        bodyController.onCreate();
        bodyController.setOnVideoRecordClickListener(new BodyController.OnVideoRecordClickListener() {
            
            @Override
            public void onClick(int position, VideoRecord currentVideoRecord) {
                if (currentVideoRecord != null) {
                    if (!isUpdateGoing()) {
                        Log.d(TAG, "VideoRecord " + currentVideoRecord.getTitle() + " is pressed");
                        // A programme stands in for its own parent here: the details intent gets
                        // the same record in both places.
                        if (currentVideoRecord.getType().equals(VideoType.RECORD_PROGRAM)) {
                            loadingDialog = Utils.createLoadingDialog(ProgrammesActivity.this);
                            loadingDialog.show();
                            startActivity(IntentUtils.createDetailsIntent(currentVideoRecord, currentVideoRecord));
                        } else if (currentVideoRecord.getType().equals(VideoType.RECORD_LIVE)) {
                            // Live rows go straight to the player with the URL the API picks for
                            // the record.
                            startActivity(IntentUtils.createPlayVideoIntent(getApi().getAppropriateVideoUrl(currentVideoRecord), currentVideoRecord.getType()));
                        } else {
                            // Any other type is only logged; no screen opens.
                            Log.e(TAG, "video record type " + currentVideoRecord.getType() + "should be show or live");
                        }
                    }
                } else {
                    Log.e(TAG, "No video record to display");
                }
            }
            
            @Override
            public void onLongClick(int position, VideoRecord currentVideoRecord) {
                Log.i(TAG, "VideoRecord " + currentVideoRecord.getTitle() + " long clicked");
            }
        });
        receiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                if (IntentUtils.ACTION_LIVE_PROGRESS.equals(intent.getAction())) {
                    bodyController.setLiveProgress(IntentUtils.getLiveProgress(intent));
                } else {
                    // Reloads first, then clears the map, so the rows drawn from the new list
                    // request their thumbnails again.
                    updateVideoRecords();
                    clearBodyControllerPicturesMap();
                }
            }
        };
        // Adds live progress to the filter inherited from BaseActivity so both kinds of broadcast
        // reach the receiver.
        filter.addAction(IntentUtils.ACTION_LIVE_PROGRESS);
    }
    
    @Override
    protected void onDestroy() {
        bodyController.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void updateVideoRecords() {
        super.updateVideoRecords();
        try {
            // Copied into a new list so that putting the live record at index 0 does not change
            // the list the API returned.
            List<VideoRecord> videoRecords = new ArrayList<VideoRecord>(getApi().getPrograms());
            ShowRecord liveRecord = getApi().getLiveRecord();
            videoRecords.add(0, liveRecord);
            bodyController.setVideoRecordList(videoRecords);
        } catch (StorageException e) {
            // The list on screen stays as it was and a no-network dialog is shown.
            Log.w(TAG, "While trying to get programmes. Probably there is no network connection");
            Utils.createNoNetworkDialog(this).show();
        }
    }

}
