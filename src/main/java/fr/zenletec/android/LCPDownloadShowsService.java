/*
 * Runs a check every five seconds on its own HandlerThread. Until the API is initialized, it calls
 * api.init() whenever a network is available. Afterwards, it turns the current live show's begin
 * and end times into progress broadcasts through IntentUtils.sendLiveProgress, and it
 * re-initializes the API once the show has ended. Each pass reposts itself, unless LCPApplication
 * reports no started activities, in which case the service stops itself. onDestroy removes any
 * pending pass and quits the looper.
 */
package fr.zenletec.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import fr.zenletec.android.api.API;
import fr.zenletec.android.api.ShowRecord;
import fr.zenletec.android.storage.StorageException;

public class LCPDownloadShowsService extends Service {

  private static final String  TAG                                 = "LCP-CheckNetworkService";

  private static final int      NETWORK_CHECK_TIME_IN_SECONDS = 5;

  /**
   * These sentinel values lie outside the elapsed ratio: 2 marks the live show as over, and -1 is
   * sent after the reload.
   */
  private static final int LIVE_OVER_PROGRESS = 2;
  private static final int NEW_LIVE_PROGRESS = -1;


  private Handler handler;
  private HandlerThread thread;
  private Runnable callback;

  public LCPDownloadShowsService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    Log.e(TAG,"onDestroy1");
    // The pending pass is removed before the looper quits, so no further check is queued against
    // the thread.
    handler.removeCallbacks(callback);
    thread.getLooper().quit();
    Log.e(TAG,"onDestroy2");
    super.onDestroy();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    final API api = LCPApplication.getAPI(getApplication());

    // A dedicated thread keeps api.init() and the storage reads off the main thread.
    thread = new HandlerThread("service");
    thread.start();
    handler = new Handler(thread.getLooper());

    callback = new Runnable() {

      @Override
      public void run() {
        Log.d(TAG, "Checking network connectivity");
        if(!api.isInitialized()) {
          if(isOnline()) {
            api.init();
          }
        }else {
          long currentTime = api.getCurrentTime();

          try {
            ShowRecord live = api.getLiveRecord();
            long beginTime = live.getBeginTime().getTime();
            long endTime = live.getEndTime().getTime();
            Log.d(TAG, "Current time = " + currentTime + ", End time = " + endTime);

            // Once the show is over, the broadcasts bracket the reload: 2 is sent before
            // api.init() and -1 after it. When offline, nothing is sent and the next pass retries.
            if( currentTime > endTime){
              if(isOnline()){
                IntentUtils.sendLiveProgress(getApplicationContext(), LIVE_OVER_PROGRESS);
                api.init();
                IntentUtils.sendLiveProgress(getApplicationContext(),NEW_LIVE_PROGRESS);
              }
            } else {
              // Before the show starts, nothing is sent. Example: begin 1000, end 5000 and current
              // 2000 give (2000-1000)/(5000-1000) = 0.25.
              if(currentTime >= beginTime) {
                double progressRatio = (double) (currentTime - beginTime) / (double) (endTime - beginTime);
                Log.d(TAG, "Progress ratio" + progressRatio);
                IntentUtils.sendLiveProgress(getApplicationContext(),progressRatio);
              }
            }
          } catch (StorageException e) {
            Log.e(TAG, "Storage is not initialaized");
          }
        }
        // Reposting only while activities remain is what ends the loop; stopSelf then leads to
        // onDestroy.
        if(((LCPApplication)getApplication()).isStopped()) {
          stopSelf();
        } else {
          handler.postDelayed(this,NETWORK_CHECK_TIME_IN_SECONDS * 1000);
        }
      }
    };

    handler.postDelayed(callback,NETWORK_CHECK_TIME_IN_SECONDS * 1000);

  }

  private boolean isOnline(){
    ConnectivityManager cm = (ConnectivityManager)
        getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if(info == null) {
      Log.d(TAG, "Network info is null");
      return false;
    }else {
      Log.d(TAG, "Network status is " + info.isConnectedOrConnecting());
      return info.isConnectedOrConnecting();
    }
  }


}
