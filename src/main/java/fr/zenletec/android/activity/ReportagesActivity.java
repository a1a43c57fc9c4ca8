/*
 * Shows the reportages list and routes clicks on records to a details screen or a context dialog.
 * onCreate builds a ReportagesBodyController over the body layout and installs the click listener.
 * Lifecycle calls and picture-map clearing are then forwarded to that controller, so they depend
 * on onCreate having run. updateVideoRecords fetches reportages from the API into a new list for
 * the controller, and shows a no-network dialog when storage fails.
 */
package fr.zenletec.android.activity;

import android.os.Bundle;
import android.util.Log;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.R;
import fr.zenletec.android.Utils;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.storage.StorageException;

import java.util.ArrayList;

public class ReportagesActivity extends BaseActivity {

    private BodyController bodyController;

    @Override
    protected void onPause() {
        // The controller is paused before super.onPause and, in onResume, resumed after
        // super.onResume.
        bodyController.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bodyController.onResume();
    }

    @Override
    public void clearBodyControllerPicturesMap() {
        super.clearBodyControllerPicturesMap();
        bodyController.clearPicturesMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load body
        inflateBody(R.layout.body_home);
        // bodyController stays null until here, and onPause, onResume and onDestroy dereference
        // it.
        bodyController = new ReportagesBodyController(this, findViewById(R.id.body));
        bodyController.onCreate();

        // Hand over the actions that should be done on certain VideoRecord clicks
        bodyController.setOnVideoRecordClickListener(new BodyController.OnVideoRecordClickListener() {
            @Override
            public void onClick(int id, VideoRecord video_record) {
                // A null record only logs an error; no dialog is shown and no activity is started.
                if (video_record != null) {
                    Log.d(TAG, "VideoRecord " + video_record.getTitle() + " is pressed");

                    // Show loading
                    loadingDialog = Utils.createLoadingDialog(ReportagesActivity.this);
                    loadingDialog.show();
                    
                    // Start details
                    ReportagesActivity.this.startActivity(
                            IntentUtils.createDetailsIntent(video_record, video_record));

                } else {
                    Log.e(TAG, "No video record to display");
                }
            }

            @Override
            public void onLongClick(int id, VideoRecord video_record) {
                // Unlike onClick, this does not check the record for null.
                Log.i(TAG, "VideoRecord " + video_record.getTitle() + " long clicked");
                Utils.createContextDialog(ReportagesActivity.this, ReportagesActivity.this.getApi(), video_record, video_record).show();
            }

        });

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
            // Copied into a fresh ArrayList before it goes to the controller.
            ArrayList<VideoRecord> reportages = new ArrayList<VideoRecord>(
                    getApi().getReportages());
            bodyController.setVideoRecordList(reportages);
        } catch (StorageException e) {
            Log.w(TAG, "While trying get all reportages. "
                    + "Probably there is no network connection");

            Utils.createNoNetworkDialog(this).show();
        }
    }

}
