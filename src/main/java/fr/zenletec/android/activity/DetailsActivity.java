/*
 * Shows one video record in detail: it looks up the record named by the launching intent, fills
 * the title, date line and short description, loads the long description into a web view through
 * an HTML template, and keeps trying to show the small thumbnail from a background thread.
 * onCreate looks up the record and builds the thread, handler and retry runnable. onResume starts
 * the runnable, wires the watch button and fills the views. onPause removes the pending runnable
 * and onDestroy ends the thread.
 */
package fr.zenletec.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.R;
import fr.zenletec.android.api.ProgramRecord;
import fr.zenletec.android.api.ReportageRecord;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.domain.Picture;
import fr.zenletec.android.storage.StorageException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Details activity for a video record. Displays its running time, picture and
 * description.
 * 
 */
public class DetailsActivity extends BaseActivity {
	private static final String DEFAULT_MIME_TYPE_TEXT_HTML = "text/html";
	private static final String DEFAULT_ENCODING_UTF8 = "utf-8";
	private static final String BASE_URL = "file:///android_asset/";
	private static final String DESCRIPTION_TEMPLATE_PORTRAIT = "descriptionTemplate.html";
	/**
	 * Retry delay in seconds; it is multiplied by 1000 where it is posted, so 3 gives 3000 ms.
	 */
	private static final int UPDATE_DETAILS_PICTURE_TIME = 3;

	/**
	 * Holds the filled template; refreshWebViewContent must set it before reloadWebView reads it.
	 */
	private String webViewContent;
	private WebView detailsLongDescription;
	/**
	 * Bound to the looper of the thread below, so posted runnables run off the UI thread.
	 */
	private Handler detailsHandler;
	private Runnable detailsRunnable;
	private HandlerThread thread;
	/**
	 * Set once in onCreate; onResume and the runnable use it without a null check.
	 */
	private VideoRecord currentVideoRecord;
	private VideoRecord previousVideoRecord;
	
	@Override
	protected void onPause() {
		// Drops the pending retry so polling stops while paused; onResume posts it again.
		detailsHandler.removeCallbacks(detailsRunnable);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Quitting the looper ends the background thread and discards any runnables still queued
		// on it.
		thread.getLooper().quit();
		super.onDestroy();
	}
	
	private VideoRecord getCurrentVideoRecord(Intent intent) {
		int videoRecordId = IntentUtils.getDetailsVideoRecordId(intent);
		VideoType videoRecordType = IntentUtils.getDetailsVideoRecordType(intent);
		int previousVideoRecordId = IntentUtils.getPreviousVideoRecordId(intent);
		VideoRecord videoRecord = null;
		try {
			// A StorageException is only logged, so this method returns null rather than throwing.
			videoRecord = getApi().getVideoRecord(previousVideoRecordId, videoRecordId, videoRecordType);
			if (videoRecord == null) {
				Log.w(TAG, "Video record is null. PreviousVideoRecord id from intent = " + previousVideoRecordId + "Current videoRecord id = " + videoRecordId);
			}
		} catch (StorageException e) {
			Log.e(TAG, "getCurrentVideoRecord: cannot get videoRecord from storage");
		}
		
		return videoRecord;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Details activity created");
		inflateBody(R.layout.body_details);
		final ImageView detailsImage = (ImageView) findViewById(R.id.details_image);
		final ProgressBar detailsProgressBar = (ProgressBar) findViewById(R.id.video_record_progress_bar);

		// Looked up before the thread is built; onDestroy still runs after the finish() below and
		// quits that thread, so the thread must exist even when the record is missing.
		currentVideoRecord = getCurrentVideoRecord(getIntent());
		
		// Start separate thread to work with images
		thread = new HandlerThread("detailsThread");
		thread.start();
		detailsHandler = new Handler(thread.getLooper());
		detailsRunnable = new Runnable() {
			@Override
			public void run() {
				// A null bitmap means no thumbnail is available yet from the cache directory.
				final Bitmap bitmap = currentVideoRecord.getThumbnailSmallBitmap(getCacheDir());

				// If there is no bitmap for this video record
				if (bitmap == null) {
					// Views may only be touched on the UI thread, but this runnable runs on
					// detailsThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							detailsProgressBar.setVisibility(View.VISIBLE);
							detailsImage.setVisibility(View.GONE);
						}
					});
					// Try again in 3 seconds
					detailsHandler.postDelayed(this,
							UPDATE_DETAILS_PICTURE_TIME * 1000);
					// The thumbnail is saved after the retry is scheduled. For example, the first
					// run finds no bitmap, saves the picture and schedules another run; 3000 ms
					// later that run can load the saved bitmap and show it.
					Picture pic = currentVideoRecord.getThumbnailSmall();
					pic.saveImage(getCacheDir());
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							detailsProgressBar.setVisibility(View.GONE);
							detailsImage.setVisibility(View.VISIBLE);
							detailsImage.setImageBitmap(bitmap);
						}
					});
				}
			}
		};

		// Without its record the screen has nothing to show: it closes before it starts.
		if (currentVideoRecord == null) {
			finish();
		}
	}

	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Starts attempt to display details image
		detailsHandler.postDelayed(detailsRunnable, 0);

		// Watch button
		final Button watchButton = (Button) findViewById(R.id.details_button_watch);
		watchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URL is asked of the API at click time, not when the activity resumes.
				startActivity(IntentUtils.createPlayVideoIntent(getApi().getAppropriateVideoUrl(currentVideoRecord), currentVideoRecord.getType()));
			}
		});

		// Details title
		TextView detailsTitle = (TextView) findViewById(R.id.details_title);
		detailsTitle.setText(currentVideoRecord.getTitle());

		// Details date and time for reportage, program and episode records
		TextView detailsDateAndTime = (TextView) findViewById(R.id.details_date_and_time);
		// The type decides the subclass cast, so a record's type must match its class or the cast
		// fails.
		if (currentVideoRecord.getType().equals(VideoType.RECORD_REPORTAGE)) {
			ReportageRecord reportageRecord = (ReportageRecord) currentVideoRecord;
			detailsDateAndTime.setText(reportageRecord
					.getDisplayDate());
		} else if (currentVideoRecord.getType().equals(VideoType.RECORD_PROGRAM)) {
			ProgramRecord programRecord = (ProgramRecord) currentVideoRecord;
			detailsDateAndTime.setText(programRecord
					.getFormattedBeginTime());
			// A program with neither quality of video has nothing to play, so the watch button is
			// hidden.
			if (programRecord.getVideoHighQuality() == null && programRecord.getVideoLowQuality() == null) {
				watchButton.setVisibility(View.GONE);
			}
		}  else if (currentVideoRecord.getType().equals(VideoType.RECORD_EPISODE)) {
			detailsDateAndTime.setText(currentVideoRecord.getFormattedPublicationDate());
		}

		// Details sub title
		TextView detailsSubTitle = (TextView) findViewById(R.id.details_subtitle);
		detailsSubTitle.setText(currentVideoRecord.getBriefDescription());

		// Show has no duration, hence everything except title must be invisible
		if (currentVideoRecord.getType().equals(VideoType.RECORD_SHOW)) {
			watchButton.setVisibility(View.GONE);
			detailsDateAndTime.setVisibility(View.GONE);
			detailsSubTitle.setVisibility(View.GONE);
		}

		detailsLongDescription = (WebView) findViewById(R.id.details_long_description);

		// If the template cannot be opened or read, the method returns whatever was read before
		// the failure.
		String descriptionTemplate = readTemplate(DESCRIPTION_TEMPLATE_PORTRAIT);
		refreshWebViewContent(descriptionTemplate, currentVideoRecord.getLongDescription());
		reloadWebView();
		Log.d("XXX", "onResume finish");
	}

	/**
	 * Reads an HTML template from asset directory.
	 * 
	 * @param templateUrl
	 *            : url of the selected template.
	 * @return an html template as string.
	 */
	private String readTemplate(String templateUrl) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(
					templateUrl)));
			String line;
			while ((line = in.readLine()) != null)
				stringBuilder.append(line);
			in.close();
		} catch (FileNotFoundException e) {
			String error = "Template not found: " + e.getMessage();
			Log.e(TAG, error);
		} catch (IOException e) {
			String error = "Cannot read template: " + e.getMessage();
			Log.e(TAG, error);
		}
		return stringBuilder.toString();
	}

	/**
	 * Adds the good details in the description template.
	 * 
	 * @param detailsText
	 *            : details to be in the template
	 */
	private void refreshWebViewContent(String template, Spanned detailsText) {
		// The template is a format string: the long description's HTML replaces its placeholder,
		// and any literal percent sign in it must be written as %%.
		webViewContent = String.format(template, Html.toHtml(detailsText));
	}

	/**
	 * Loads properly the webview content.
	 */
	private void reloadWebView() {
		// The old page is cleared first; the asset base URL lets the template refer to files in
		// the assets folder by relative path.
		detailsLongDescription.clearView();
		if (currentVideoRecord != null) {
			detailsLongDescription.loadDataWithBaseURL(BASE_URL, webViewContent,
					DEFAULT_MIME_TYPE_TEXT_HTML, DEFAULT_ENCODING_UTF8, null);			
		}
	}
	
}
