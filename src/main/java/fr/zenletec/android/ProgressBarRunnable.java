/*
 * Redraws a live-show progress bar on a Handler every three seconds by resizing the bar image
 * inside the progressBar image to the elapsed fraction of the current live record. When the show
 * has ended, it fills the bar. If the activity is online, it then reloads the API on an AsyncTask
 * while the activity shows its loading dialog and icon, and resumes updates afterwards. Every path
 * through run schedules the next run, either directly or from the task's onPostExecute, using a
 * five-second delay after a network failure.
 */
package fr.zenletec.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.zenletec.android.activity.BaseActivity;
import fr.zenletec.android.api.API;
import fr.zenletec.android.api.ShowRecord;
import fr.zenletec.android.storage.StorageException;

public class ProgressBarRunnable implements Runnable {

  private static final String  TAG                                 = "LCP-ProgressBarRunnable";

  private static final int      UPDATE_TIME_IN_SECONDS = 3;

  private static final int      UPDATE_XML_IN_SECONDS = 5;

  /**
   * Holds the last computed bar width in pixels between the calculation and the layout call.
   */
  private double                currentWidth                       = 0.0;

  private ImageView             bar, progressBar;

  private Handler               handler;

  private final BaseActivity activity;

  private final API api;

  public ProgressBarRunnable(ImageView bar, ImageView progressBar, Handler handler, BaseActivity activity, API api) {
    this.bar = bar;
    this.progressBar = progressBar;
    this.handler = handler;
    this.api = api;
    this.activity = activity;

  }

  @Override
  public void run() {

    long currentTime = api.getCurrentTime();

    try{
      ShowRecord live = api.getLiveRecord();
      long beginTime = live.getBeginTime().getTime();
      long endTime = live.getEndTime().getTime();

      Log.d(TAG, "Current time = " + currentTime + ", End time = " + endTime);

      // The width minus one fills the bar to the same limit the ratio calculation reaches at 1.0.
      if( currentTime > endTime){
        bar.setLayoutParams(new FrameLayout.LayoutParams(
              progressBar.getWidth() - 1, FrameLayout.LayoutParams.FILL_PARENT));
        if(activity.isOnline()){
          // The live show is over: reload the data to get the next live record
          new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void result) {
              super.onPostExecute(result);
              activity.deleteProgressBarIcon();
              activity.setUpdateGoing(false);
              activity.dismissDialog();
              // After a successful reload, the bar is emptied for the new show. If init left the
              // API uninitialized, the no-network dialog appears and a retry is scheduled in five
              // seconds.
              if(api.isInitialized()){
                bar.setLayoutParams(new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.FILL_PARENT));
                handler.postDelayed(ProgressBarRunnable.this, UPDATE_TIME_IN_SECONDS * 1000);
              }else{
                activity.showNoNetworkDialog();
                handler.postDelayed(ProgressBarRunnable.this, UPDATE_XML_IN_SECONDS * 1000);
              }
            }

            @Override
            protected void onPreExecute() {
              super.onPreExecute();
              // Clears any pending run so that no update fires while init is in progress;
              // onPostExecute posts the next one.
              handler.removeCallbacks(ProgressBarRunnable.this);
              activity.initProgressBarIcon();
              activity.setUpdateGoing(true);
              activity.showDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
              api.init();
              return null;
            }
          }.execute();
        }else{
          activity.showNoNetworkDialog();
          handler.postDelayed(this, UPDATE_XML_IN_SECONDS * 1000);
        }
      } else {
        if(currentTime >= beginTime) {
          double progressRatio = (double) (currentTime - beginTime) / (double) (endTime - beginTime);
          Log.d(TAG, "Progress ratio" + progressRatio);
          // Example: a progressBar 201 pixels wide and a ratio of 0.25 give (201-1)*0.25 = 50
          // pixels, truncated to int for the layout.
          currentWidth = (progressBar.getWidth() - 1) * progressRatio;
          bar.setLayoutParams(new FrameLayout.LayoutParams(
              (int)currentWidth, FrameLayout.LayoutParams.FILL_PARENT));
        }
        handler.postDelayed(this, UPDATE_TIME_IN_SECONDS * 1000);
      }
    } catch (StorageException e) {
      // A storage failure is retried on the normal three-second cycle.
      Log.e(TAG, "Storage is not initialaized");
      handler.postDelayed(this, UPDATE_TIME_IN_SECONDS * 1000);
    }
  }
}
