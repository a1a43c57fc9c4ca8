/*
 * Holds the API instance created in onCreate and counts started activities. The background service
 * is started with the first counted activity, and the code can tell when no activities remain.
 * Activities report to addStartedActivity and removeStoppedActivity, and LCPDownloadShowsService
 * polls isStopped to decide whether to stop itself.
 */
package fr.zenletec.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import fr.zenletec.android.activity.SplashActivity;
import fr.zenletec.android.api.API;

public class LCPApplication extends Application {

  private static final String TAG = "LCP-Application";

  private API                 api;
  
  protected int instanceCount = 0;
  private boolean firstTime = true;

  /**
   * Works only for an Application that is an LCPApplication; the cast fails otherwise.
   */
  public static API getAPI(Application application) {
    return ((LCPApplication)application).getApi();
  }

  public final API getApi() {
    return api;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "LCP Application is created");
    api = new API(this);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
  
  
  synchronized public void addStartedActivity(Activity activity) {
    if(activity != null) {
    	// A SplashActivity resets the count to 1 instead of incrementing it. As a result, the
    	// service-start intent below is sent again whenever the splash screen starts.
    	if (activity instanceof SplashActivity) {
    	  this.instanceCount = 1;
    	}else{
    		this.instanceCount++;
    	}
    	
    	// Sending the start intent only at a count of 1 ties the service start to the first
    	// counted activity.
    	if (this.instanceCount == 1) {
    		Intent intent = new Intent();
    		intent.setAction(IntentUtils.ACTION_START_SERVICE);
    		startService(intent);
    	}
    }
  	Log.e("LCPApplication", instanceCount + " activities running (+" + activity.getClass().getSimpleName()+")");
  }
  
  synchronized public void removeStoppedActivity(Activity activity) {
    if(activity != null) {
      this.instanceCount--;
    }
    Log.e("LCPApplication", instanceCount + " activities running (-" + activity.getClass().getSimpleName()+")");
  }
  
  synchronized public boolean isStopped() {
  	return (this.instanceCount == 0);
  }

  /**
   * Returns true on the first call only; every later call in the same process returns false.
   */
  public boolean isFirstTime() {
    boolean result = false;
    if (firstTime) {
      firstTime = false;
      result = true;
    }
    return result;
  }
 
}
