package fr.zenletec.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.LCPApplication;
import fr.zenletec.android.R;
import fr.zenletec.android.Utils;
import fr.zenletec.android.api.API;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.storage.StorageException;

/**
 * Base activity used for each activity of the application. Provide a common
 * header and handles application settings
 * 
 */
public abstract class BaseActivity extends Activity {
	protected static final String TAG = "LCPBaseActivity";
	protected AlertDialog noNetworkDialog;
	/**
	 * Reset to false in onPause, so the no-network dialog appears at most once per resumed period,
	 * however often showNoNetworkDialog is called.
	 */
	private boolean wasNoNetworkDialogPreviouslyShown = false;
	private boolean isUpdateGoing = false;
	private boolean isInitProgressBar = false;
	protected AlertDialog loadingDialog = null;
	
	/**
	 * Check if it is possible to download media
	 * @return TRUE if device is online, else FALSE.
	 */
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean online;
        // A null active network means no default network exists, which is treated as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        
        if (networkInfo == null) {
        	Log.d(TAG, "Network info is null");
        	online = false;
        } else {
        	Log.d(TAG, "Network status is "+ networkInfo.isConnectedOrConnecting());
        	// Connecting counts as online, so a caller may start a download before the link is
        	// fully up.
        	online = networkInfo.isConnectedOrConnecting();
        }

        return online;
    }
	
	/**
	 * Handle no network, displays a dialog notifying the user
	 */
    public void showNoNetworkDialog() {
    	if (noNetworkDialog == null) {
    		noNetworkDialog = Utils.createNoNetworkDialog(BaseActivity.this);
    	}

    	// Repeated calls while the flag is set do nothing, so the same dialog is not shown again
    	// until onPause clears the flag.
    	if (!wasNoNetworkDialogPreviouslyShown) {
        	noNetworkDialog.show();
        	wasNoNetworkDialogPreviouslyShown = true;
    	}
    }
    
    /**
     * Close the no network dialog if needed
     */
    public void dismissNoNetworkDialog() {
    	if (noNetworkDialog != null) {
    		if (noNetworkDialog.isShowing()) {
    			noNetworkDialog.dismiss();
    		}
    	}
    }
    
    /**
     * Clean up everything
     */
    @Override
    protected void onDestroy() {
    	// Only the reference is dropped here; dismissing the loading dialog is done in onPause.
    	if (loadingDialog != null) {
    		loadingDialog = null;
    	}
    	
    	isUpdateGoing = false;
    	Log.e(TAG, "onDestroy");
    	super.onDestroy();
    }
    
    /**
     * Update of video records in progress?
     * @return TRUE if update in progress, else FALSE.
     */
    public boolean isUpdateGoing() {
    	return isUpdateGoing;
    }
    
    /**
     * Default implementation only logs. Subclasses can override it to clear bitmap pictures 
     */
    public void clearBodyControllerPicturesMap() {
    	Log.e(TAG, getClass().getSimpleName() + ": clearBodyControllerPicturesMap()");
    }
    
    /**
     * Update video records in progress?
     * @param isUpdateGoing - TRUE if update in progress, else FALSE. 
     */
    public void setUpdateGoing(boolean isUpdateGoing) {
    	this.isUpdateGoing = isUpdateGoing;
    }
    
    public boolean isProgressBarInitialized() {
    	return isInitProgressBar;
    }
    
    public void setIsInitProgressBar(boolean isInit) {
    	isInitProgressBar = isInit;
    }
    
    /**
     * Show loading dialog
     */
    public void showDialog() {
    	if (loadingDialog == null) {
			loadingDialog = Utils.createLoadingDialog(BaseActivity.this);
		}
		loadingDialog.show();
    }
    
    /**
     * Dismiss loading dialog
     */
    public void dismissDialog() {
    	if (loadingDialog != null) loadingDialog.dismiss();
    }
    
    /**
     * Dismiss the dialogs and stop listening for downloaded videos
     */
    @Override
    protected void onPause() {
    	// Dialogs are dismissed before the activity leaves the foreground; this also closes the
    	// loading dialog shown when a menu item starts another activity.
    	if (loadingDialog != null) {
    		if (loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    		}
    	}
    	if (noNetworkDialog != null) {
    		if (noNetworkDialog.isShowing()) {
    			noNetworkDialog.dismiss();
    		}
    	}
    	// Lets the next resume show the no-network dialog again.
    	wasNoNetworkDialogPreviouslyShown = false;
    	// Paired with registerReceiver in onResume. Subclasses overriding onPause or onResume must
    	// call super so that every unregister matches a register.
    	unregisterReceiver(receiver);
		super.onPause();
    }
    
    /**
     * Runs on the main thread when a matching broadcast arrives and refreshes the records through
     * the same hooks that onStart calls.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
        	updateVideoRecords();
        	clearBodyControllerPicturesMap();
        }};
	/**
	 * The action string must match the one used by the sender of the broadcast, or the receiver
	 * never fires.
	 */
	IntentFilter filter = new IntentFilter(IntentUtils.ACTION_ALL_VIDEOS_DOWNLOADED);
    
    @Override
    protected void onResume() {
    	super.onResume();
    	registerReceiver(receiver, filter);
    }
    
	/**
	 * Get the api from the application
	 * @return the api
	 */
	protected API getApi() {
		return LCPApplication.getAPI(getApplication());
	}
	
	/**
	 * Inflate body with given layout
	 * @param layoutId the id of the layout to inflate
	 */
	public void inflateBody(int layoutId) {
		// Requires R.layout.base to be set as the content view first, so subclasses call this only
		// after super.onCreate.
		getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.body));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base);

		// Header
		getLayoutInflater().inflate(R.layout.header, (ViewGroup) findViewById(R.id.header));
		// Must follow the header inflation, because updateHeader looks up the logo and title views
		// inside the header.
		updateHeader();

		// Info button
		ImageButton infoButton = (ImageButton) findViewById(R.id.info_button);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(IntentUtils.createSettingsIntent());
			}
		});
	}
	
	/**
	 * Initialize progress bar icon
	 */
	public void initProgressBarIcon() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar_icon);
		progressBar.setVisibility(View.VISIBLE);
		isInitProgressBar = true;
	}
	
	/**
	 * Delete progress bar icon
	 */
	public void deleteProgressBarIcon() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar_icon);
		progressBar.setVisibility(View.GONE);
		isInitProgressBar = false;
	}

	/**
	 * Create menu items when user presses menu button
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Define what happens for each menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		Intent intent;
		switch (item.getItemId()) {
			case R.id.menu_item_direct:
				try {
					// The live record is looked up twice. If storage throws, nothing starts, but
					// the item still counts as handled.
					startActivity(IntentUtils.createPlayVideoIntent(
							getApi().getAppropriateVideoUrl(getApi().getLiveRecord()), getApi().getLiveRecord().getType()));
				} catch (StorageException e) {
					Log.w(TAG, "No live record to display: ");
				}
				result = true;
				break;

			case R.id.menu_item_programmes:
				// The dialog stays up while the next activity starts; this activity's onPause
				// dismisses it.
				loadingDialog = Utils.createLoadingDialog(BaseActivity.this);
				loadingDialog.show();
				startActivity(IntentUtils.createProgrammesIntent());
				result = true;
				break;

			case R.id.menu_item_reportages:
				loadingDialog = Utils.createLoadingDialog(BaseActivity.this);
				loadingDialog.show();
				intent = IntentUtils.createReportagesIntent();
				startActivity(intent);
				result = true;
				break;

			case R.id.menu_item_video:
				loadingDialog = Utils.createLoadingDialog(BaseActivity.this);
				loadingDialog.show();

				intent = IntentUtils.createShowsIntent();
				startActivity(intent);
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * Update header depending on activity
	 */
	protected final void updateHeader() {
		ImageView headerImageView = (ImageView) findViewById(R.id.logo);
		TextView headerTextView = (TextView) findViewById(R.id.navbar_video_record_title);
		VideoRecord videoRecord = null;

		// Display video record title if had to display details
		// else display logo
		if (IntentUtils.getPreviousVideoRecordType(getIntent()) != null) {
			try {
				Log.d(TAG, "Previous video id = " +IntentUtils.getPreviousVideoRecordId(getIntent()));
				Log.d(TAG, "Previous video title = " +IntentUtils.getPreviousVideoRecordType(getIntent()));
				VideoType videoType = IntentUtils.getPreviousVideoRecordType(getIntent());
				int videoId = IntentUtils.getPreviousVideoRecordId(getIntent());
				
				if (videoType.equals(VideoType.RECORD_PROGRAM)) {
					videoRecord = getApi().getProgramById(videoId);
				} else if (videoType.equals(VideoType.RECORD_REPORTAGE)) {
					videoRecord = getApi().getReportageById(videoId);
				} else if (videoType.equals(VideoType.RECORD_SHOW)) {
					videoRecord = getApi().getShowById(videoId);
				} else {
					// Any type other than program, reportage or show falls back to the live
					// record.
					videoRecord = getApi().getLiveRecord();
				}
				
				if (videoRecord != null) {
					headerTextView.setText(videoRecord.getTitle());
				}
				// The logo is cleared even when no record was found, so the header can end up
				// blank. A storage failure leaves both views unchanged.
				headerImageView.setImageDrawable(null);
			} catch (StorageException e) {
				Log.d(TAG, "Update header: Cannot get video record from storage");
			}
		} else {
			headerImageView.setImageResource(R.drawable.navbar_logo);
		}
	}
	
	/**
	 * Default implementation only logs. Subclasses can override this method if needed.
	 */
	public void updateVideoRecords() {
		Log.e(TAG, getClass().getSimpleName() + ": updateVideoRecords()");
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Records are refreshed each time the activity becomes visible, in addition to the
	    // download broadcast.
	    updateVideoRecords();
	    clearBodyControllerPicturesMap();
	    ((LCPApplication) getApplication()).addStartedActivity(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		((LCPApplication) getApplication()).removeStoppedActivity(this);
	}
}
