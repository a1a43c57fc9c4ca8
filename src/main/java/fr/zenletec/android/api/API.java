package fr.zenletec.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.R;
import fr.zenletec.android.storage.Storage;
import fr.zenletec.android.storage.StorageException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Facade over Storage. Call init() first and check isInitialized(); the other methods assume the
 * storage is ready.
 */
public class API {

	private static final String PREFERENCE_NAME = "settings";
	private static final String KEY_CONNECTION = "connection_type";

	public static File cacheDir = null;
	public static String TAG = "LCP-Api";
	private boolean initialized = false;
	private Context context;
	private final Storage storage;
	private final Timer lcpTimer = new Timer();

	/**
	 * Loads a show's episodes off the UI thread, then opens the episodes screen from onPostExecute
	 * on the UI thread.
	 */
	public class LCPLoadEpisodesAsyncTask extends
			AsyncTask<VideoRecord, Void, Void> {
		private VideoRecord videoRecord;

		private Context context;

		public LCPLoadEpisodesAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Void result) {
			context.startActivity(IntentUtils.createEpisodesIntent(videoRecord));
		}

		@Override
		protected Void doInBackground(VideoRecord... params) {
			// Whatever the number of arguments, only the first record passed is used.
			for (int i = 0; i < params.length; i++) {
				videoRecord = params[0];
			}
			try {
				// A StorageException is only logged, so onPostExecute still starts the episodes
				// activity.
				getAndLoadEpisodesForShow(videoRecord.getId());
			} catch (StorageException e) {
				Log.e(TAG, "While loading episodes for show"
						+ videoRecord.getId());
			}
			return null;
		}
	}

	/**
	 * With currentAttempt starting at 1, a failing init() runs 4 times in all: the first call plus
	 * retries at counts 1, 2 and 3.
	 */
	private final int INIT_ATTEMPTS_NUMBER = 3;
	private int currentAttempt = 1;

	/**
	 * Create the API. Initialization takes some time, so init() should be
	 * called asynchronously at startup of the application and then wait
	 * patiently for it to end.
	 * 
	 * @param context
	 *            Android's context for the initialization.
	 */
	public API(Context context) {
		this.context = context;
		storage = new Storage();
		Log.d(TAG, "Initializing LCP API");
		// The field is static, so the last API constructed sets the cache directory for every
		// instance and every build() caller.
		cacheDir = context.getCacheDir();
	}

	/**
	 * Retries call init() recursively while holding this monitor; Java locks are reentrant, so
	 * this does not deadlock.
	 */
	synchronized public void init() {
		Log.i(TAG, "locked init");
		try {
			String backendUrl = context.getString(R.string.backend_url);
			storage.init(backendUrl, cacheDir);
			initialized = true;
			// The broadcast goes out only after storage.init succeeded.
			IntentUtils.sendBroadcastIntent(context);
		} catch (StorageException e) {
			initialized = false;
			Log.w(TAG, "Storage wasn't initialized due to some errors");

			if (currentAttempt <= INIT_ATTEMPTS_NUMBER) {
				currentAttempt++;
				init();
			} else {
				// After the retries run out the counter drops to 0, not 1, so a later failing
				// init() runs 5 times.
				currentAttempt = 0;
			}
		}
		Log.i(TAG, "unlocked init");
	}

	/**
	 * Check if the API is initialized. Must be used after init() to ensure the
	 * initialization was successful. Other methods of this class must not be
	 * called when the API is not initialized.
	 * 
	 * @return true if the initialization was successful.
	 */
	synchronized public boolean isInitialized() {
		Log.i(TAG, "locked isInitialized");
		Log.i(TAG, "unlocked isInitialized");
		// Both methods lock the same object, so this blocks until a running init() returns.
		return initialized;
	}

	/**
	 * Get the most appropriate URL for a video, based on the type of
	 * connectivity (WiFi or not) and the preferences.
	 * 
	 * @param videoRecord
	 *            a VideoRecord extracted from the list obtained by one of the
	 *            getters.
	 * @return A String of the url.
	 */
	public String getAppropriateVideoUrl(VideoRecord videoRecord) {
		String videoUrl = null;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String videoHighQuality = videoRecord.getVideoHighQuality();
		String videoLowQuality = videoRecord.getVideoLowQuality();
		// The preference is stored as a string; "0" (auto) is the default. A non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		Integer connectionType = Integer.valueOf(settings.getString(
				KEY_CONNECTION, "0"));

		switch (connectionType) {
		case 0: // auto
			Log.d(TAG, "Get auto quality video url");
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Auto mode picks high quality when WiFi is switched on and low quality otherwise.
			// Each choice falls back to the other URL when its own is null.
			videoUrl = wm.isWifiEnabled() ? getHighQualityVideoUrl(
					videoLowQuality, videoHighQuality) : getLowQualityVideoUrl(
					videoLowQuality, videoHighQuality);
			break;
		case 1: // high quality
			videoUrl = getHighQualityVideoUrl(videoLowQuality,
					videoHighQuality);
			break;
		case 2: // low quality
			videoUrl = getLowQualityVideoUrl(videoLowQuality,
					videoHighQuality);
			break;
		}

		// This is null for preference values outside 0–2, or when the record has neither URL.
		return videoUrl;
	}

	/**
	 * @param videoLowQuality
	 * @param videoHighQuality
	 * @return high quality url if not null, else low quality url, or null if
	 *         both are null
	 */
	private String getHighQualityVideoUrl(String videoLowQuality,
			String videoHighQuality) {
		Log.d(TAG, "Get high quality video url");
		String videoUrl;
		if (videoHighQuality != null) {
			videoUrl = videoHighQuality;
		} else if (videoLowQuality != null) {
			videoUrl = videoLowQuality;
		} else {
			Log.e(TAG, "No video record URL to display");
			videoUrl = null;
		}
		return videoUrl;
	}

	/**
	 * @param videoLowQuality
	 * @param videoHighQuality
	 * @return low quality url if not null, else high quality url, or null if
	 *         both are null
	 */
	private String getLowQualityVideoUrl(String videoLowQuality,
			String videoHighQuality) {
		Log.d(TAG, "Get low quality video url");
		String videoUrl;
		if (videoLowQuality != null) {
			videoUrl = videoLowQuality;
		} else if (videoHighQuality != null) {
			videoUrl = videoHighQuality;
		} else {
			Log.e(TAG, "No video record URL to display");
			videoUrl = null;
		}
		return videoUrl;
	}

	/**
	 * An AsyncTask can execute only once, so every load needs a new instance from here.
	 */
	public LCPLoadEpisodesAsyncTask getLoadEpisodesAsyncTask(Context context) {
		return new LCPLoadEpisodesAsyncTask(context);
	}

	private EpisodeRecord getEpisodeRecord(int showId, int episodeId)
			throws StorageException {
		return storage.getEpisodeRecord(showId, episodeId);
	}

	public List<EpisodeRecord> getAndLoadEpisodesForShow(int showId)
			throws StorageException {
		return storage.getAndLoadEpisodesForShow(showId);
	}

	public List<EpisodeRecord> getEpisodesForShow(int showId)
			throws StorageException {
		return storage.getEpisodesForShow(showId);
	}

	public List<ReportageRecord> getReportages() throws StorageException {
		return storage.getReportages();
	}

	public ReportageRecord getReportageById(int reportageId)
			throws StorageException {
		return storage.getReportageById(reportageId);
	}

	/**
	 * Get the {@link ProgramRecord} having the given id.
	 */
	public ProgramRecord getProgramById(int showId) throws StorageException {
		return storage.getProgramById(showId);
	}

	public ShowRecord getShowById(int showId) throws StorageException {
		return storage.getShowById(showId);
	}

	/**
	 * @return all program records
	 * @throws StorageException
	 */
	public List<ProgramRecord> getPrograms() throws StorageException {
		return storage.getPrograms();
	}

	/**
	 * Get the show records with their episodes.
	 * 
	 * @return a Map of a show record associated with its episode records
	 * @throws StorageException
	 */
	public Map<ShowRecord, List<EpisodeRecord>> getShows()
			throws StorageException {
		return storage.getShows();
	}

	/**
	 * Keeps only the show keys and drops their episode lists. The order follows the iteration
	 * order of the map getShows() returns.
	 */
	public List<VideoRecord> getShowsWithoutEpisodes() throws StorageException {
		ArrayList<VideoRecord> showRecordsList = new ArrayList<VideoRecord>();
		for (Map.Entry<ShowRecord, List<EpisodeRecord>> entry : getShows()
				.entrySet()) {
			showRecordsList.add(entry.getKey());
		}
		return showRecordsList;
	}

	/**
	 * Get the live program record.
	 * 
	 * @return a ShowRecord
	 * @throws StorageException
	 */
	public ShowRecord getLiveRecord() throws StorageException {
		return storage.getLiveRecord();
	}

	/**
	 * Get a {@link VideoRecord} of a given type.
	 * 
	 * @param previosRecordId
	 * @param currentRecordId
	 * @param currentRecordType
	 * @return the record matching the given type and ids, or null for an
	 *         unknown type
	 * @throws StorageException
	 */
	public VideoRecord getVideoRecord(int previosRecordId,
			int currentRecordId, VideoType currentRecordType)
			throws StorageException {
		// Episodes are looked up by (previosRecordId, currentRecordId). Shows, programs and
		// reportages use only currentRecordId, and live uses neither. currentRecordType must not
		// be null.
		return currentRecordType.equals(VideoType.RECORD_EPISODE) ? getEpisodeRecord(
				previosRecordId, currentRecordId)
				: currentRecordType.equals(VideoType.RECORD_SHOW) ? getShowById(currentRecordId)
						: currentRecordType.equals(VideoType.RECORD_PROGRAM) ? getProgramById(currentRecordId)
								: currentRecordType
										.equals(VideoType.RECORD_REPORTAGE) ? getReportageById(currentRecordId)
										: currentRecordType
												.equals(VideoType.RECORD_LIVE) ? getLiveRecord()
												: null;
	}

	/**
	 * @return The server's current time in milliseconds since “the epoch”:
	 *         January 1, 1970.
	 */
	public long getCurrentTime() {
		// Adds the storage's server/local offset to the local clock. For example, a delta of 2000
		// with a local time of 1,000,000 gives 1,002,000.
		return storage.getTimeDelta() + System.currentTimeMillis();
	}
}
