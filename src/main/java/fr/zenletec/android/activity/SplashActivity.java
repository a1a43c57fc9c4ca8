/*
 * Shows a splash screen while the API is prepared, then opens LCPActivity and finishes. Each
 * onResume creates a fresh LCPSplashAsyncTask and Handler, starts the task and schedules
 * loadingDialogRunnable three seconds later. On first launch, both steps wait until the
 * first-launch dialog is dismissed. If the activity is still in front when the runnable fires, the
 * screen switches to the loading layout with a loading dialog. onPause dismisses that dialog,
 * cancels the task and removes the pending runnable, and onStart and onStop register the activity
 * with LCPApplication.
 */
package fr.zenletec.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import fr.zenletec.android.LCPApplication;
import fr.zenletec.android.R;
import fr.zenletec.android.Utils;
import fr.zenletec.android.api.API;

import java.io.File;

public class SplashActivity extends Activity {

    private static final String TAG = "LCP-SplashActivity";

    private LCPSplashAsyncTask task;

    private Handler handler;

    /**
     * In seconds; multiplied by 1000 for the millisecond delays, so 3 gives 3000 ms.
     */
    private final int SPLASH_VISIBILITY_TIME = 3;

    private AlertDialog loadingDialog;

    /**
     * Posted to the handler after the delay; it replaces the splash layout with the loading layout
     * before showing the dialog.
     */
    private Runnable loadingDialogRunnable = new Runnable() {

        @Override
        public void run() {
            setContentView(R.layout.loading_layout);
            loadingDialog = Utils.createLoadingDialog(SplashActivity.this);
            loadingDialog.show();
        }

    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Log.e(TAG, "onCreate()");
    }

    private void clearCache() {
        // Deletes only the entries directly inside the cache directory, one at a time.
        for (File f : getCacheDir().listFiles()) {
            Log.d(TAG, "Delete file " + f.getAbsolutePath());
            f.delete();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LCPApplication app = (LCPApplication) getApplication();
        app.addStartedActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new task on each resume, since an AsyncTask instance can be executed only once.
        task = new LCPSplashAsyncTask();

        handler = new Handler();

        if (((LCPApplication) getApplicationContext()).isFirstTime()) {

            new AlertDialog.Builder(SplashActivity.this)
                    .setMessage(R.string.first_launch_dialog_message)
                    .setNegativeButton(R.string.first_launch_dialog_button_dismiss,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // On first launch nothing is started until this button is
                                    // pressed.
                                    task.execute();
                                    handler.postDelayed(loadingDialogRunnable, SPLASH_VISIBILITY_TIME * 1000);
                                }
                            }).create().show();

        } else {
            task.execute();
            handler.postDelayed(loadingDialogRunnable, SPLASH_VISIBILITY_TIME * 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Cancelling keeps onPostExecute from running, so a paused splash does not open
        // LCPActivity.
        task.cancel(true);
        handler.removeCallbacks(loadingDialogRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LCPApplication app = (LCPApplication) getApplication();
        app.removeStoppedActivity(this);
    }

    private class LCPSplashAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            API api = LCPApplication.getAPI(getApplication());

            // Either init does the work or, when the API is already set up, the thread sleeps for
            // the splash time so the splash still shows.
            if (!api.isInitialized()) {
                api.init();
            } else {
                try {
                    Thread.sleep(SPLASH_VISIBILITY_TIME * 1000);
                } catch (InterruptedException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the background work ends, unless the task was cancelled.
            SplashActivity.this.startActivity(new Intent(SplashActivity.this,
                    LCPActivity.class));
            SplashActivity.this.finish();
        }

    }

}
