/*
 * Builds and reads the Intents the app uses to move between screens and to broadcast download and
 * live-progress events. All screen actions and every extra key are private, so senders and
 * receivers must go through the matching create, send and get methods here. Screen intents are
 * implicit and carry only an action; the details and episodes intents add the id and VideoType of
 * the selected record and of the record it came from. createPlayVideoIntent pairs with
 * getVideoRecordUrl and getVideoRecordType, and sendLiveProgress pairs with getLiveProgress.
 */
package fr.zenletec.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;

public class IntentUtils {

  private static final String TAG = "LCP-IntentUtils";


  /*
   * Trigerred in order to display the UI
   */
  private static final String ACTION_MENU_SHOWS                         = "fr.zenletec.android.SHOW_SHOWS";

  private static final String ACTION_SHOW_PROGRAMMES                    = "fr.zenletec.android.SHOW_PROGRAMMES";

  private static final String ACTION_SHOW_DETAILS                       = "fr.zenletec.android.SHOW_DETAILS";

  private static final String ACTION_SHOW_PRESSED                       = "fr.zenletec.android.SHOW_PRESSED";

  private static final String ACTION_PLAY_VIDEO                         = "fr.zenletec.android.PLAY_VIDEO";

  private static final String ACTION_SHOW_SETTINGS                      = "fr.zenletec.android.SHOW_SETTINGS";

  private static final String ACTION_SHOW_REPORTAGES                    = "fr.zenletec.android.SHOW_REPORTAGES";

  /*
   * Service and broadcast intents
   */

  public static final String ACTION_START_DOWNLOAD_EPISODES_SERVICE = "fr.zenletec.android.START_DOWNLOAD_EPISODES_SERVICE";

  /**
   * Public because LCPApplication builds its service-start intent with this action directly.
   */
  public static final String ACTION_START_SERVICE                   = "fr.zenletec.android.START_SERVICE";

  public static final String ACTION_ALL_VIDEOS_DOWNLOADED         = "fr.zenletec.android.VIDEOS_DOWNLOADED";

  public static final String ACTION_EPISODES_DOWNLOADED           = "fr.zenletec.android.EPISODES_DOWNLOADED";

  public static final String ACTION_LIVE_PROGRESS           = "fr.zenletec.android.LIVE_PROGRESS";

  private static final String EXTRA_VIDEO_URL                           = "video_url";

  private static final String EXTRA_VIDEO_RECORD_TYPE                   = "video_record_type";

  private static final String EXTRA_PREVIOUS_VIDEO_RECORD_TYPE          = "previous_video_record_type";

  private static final String EXTRA_DETAILS_VIDEO_RECORD_ID             = "details_video_record_id";

  private static final String EXTRA_PREVIOS_VIDEO_RECORD_ID              = "previous_video_record_id";

  private static final String EXTRA_DETAILS_VIDEO_RECORD_TYPE            = "details_video_record_type";

  private static final String EXTRA_LIVE_PROGRESS_VALUE                            = "live_progress";

  /**
   * The VideoType is stored as a Serializable extra, which is why the readers cast
   * getSerializableExtra back to VideoType.
   */
  public static Intent createPlayVideoIntent(String videoUrl, VideoType type) {
    Intent i = new Intent();
    i.setAction(ACTION_PLAY_VIDEO);
    i.putExtra(EXTRA_VIDEO_URL, videoUrl);
    i.putExtra(EXTRA_VIDEO_RECORD_TYPE, type);
    Log.d(TAG, "Created intent with url : " + videoUrl);
    return i;
  }

  public static String getVideoRecordUrl(Intent intent) {
    return intent.getStringExtra(EXTRA_VIDEO_URL);
  }

  public static VideoType getVideoRecordType(Intent intent) {
    return (VideoType) intent.getSerializableExtra(EXTRA_VIDEO_RECORD_TYPE);
  }

  public static double getLiveProgress(Intent intent) {
    // Returns -1 when the extra is absent, the same value LCPDownloadShowsService sends as
    // NEW_LIVE_PROGRESS; other values are the elapsed ratio of the live show, or 2 once it has
    // ended.
    return intent.getDoubleExtra(EXTRA_LIVE_PROGRESS_VALUE, -1);
  }

  public static Intent createProgrammesIntent() {
    Intent i = new Intent();
    i.setAction(ACTION_SHOW_PROGRAMMES);
    return i;
  }

  public static void sendBroadcastIntent(Context applicationContext) {
    Intent intent = new Intent(ACTION_ALL_VIDEOS_DOWNLOADED);
    applicationContext.sendBroadcast(intent);
  }

  /**
   * Both records are dereferenced immediately, so neither may be null. The previous record's
   * values go under the same keys createEpisodesIntent uses, so getPreviousVideoRecordId and
   * getPreviousVideoRecordType read either intent.
   */
  public static Intent createDetailsIntent(VideoRecord previousVideoRecord ,VideoRecord videoRecord) {
    Intent intent = new Intent();
    intent.setAction(ACTION_SHOW_DETAILS);
    intent.putExtra(EXTRA_PREVIOS_VIDEO_RECORD_ID, previousVideoRecord.getId());
    intent.putExtra(EXTRA_PREVIOUS_VIDEO_RECORD_TYPE, previousVideoRecord.getType());
    intent.putExtra(EXTRA_DETAILS_VIDEO_RECORD_ID, videoRecord.getId());
    intent.putExtra(EXTRA_DETAILS_VIDEO_RECORD_TYPE, videoRecord.getType());
    return intent;
  }

  public static Intent createSettingsIntent() {
    Intent i = new Intent();
    i.setAction(ACTION_SHOW_SETTINGS);
    return i;
  }

  public static Intent createShowsIntent() {
    Intent i = new Intent();
    // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing instance of
    // the target in the task and hand this intent to that instance, instead of stacking another
    // copy.
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.setAction(ACTION_MENU_SHOWS);
    return i;
  }

  /**
   * Only the previous-record keys are filled, so getDetailsVideoRecordId on this intent would read
   * 0 from an absent key.
   */
  public static Intent createEpisodesIntent(VideoRecord videoRecord) {
    Intent intent = new Intent();
    intent.setAction(ACTION_SHOW_PRESSED);
    intent.putExtra(EXTRA_PREVIOS_VIDEO_RECORD_ID, videoRecord.getId());
    intent.putExtra(EXTRA_PREVIOUS_VIDEO_RECORD_TYPE, videoRecord.getType());
    return intent;
  }

  public static Intent createReportagesIntent() {
    Intent i = new Intent();
    i.setAction(ACTION_SHOW_REPORTAGES);
    return i;
  }

  public static int getDetailsVideoRecordId(Intent intent) {
    // getExtras() is null when the intent carries no extras at all. Bundle.getInt yields 0 for a
    // missing key.
    return intent.getExtras().getInt(EXTRA_DETAILS_VIDEO_RECORD_ID);
  }

  public static VideoType getDetailsVideoRecordType(Intent intent) {
    return (VideoType) intent.getSerializableExtra(EXTRA_DETAILS_VIDEO_RECORD_TYPE);
  }

  public static int getPreviousVideoRecordId(Intent intent) {
    return intent.getExtras().getInt(EXTRA_PREVIOS_VIDEO_RECORD_ID);
  }

  public static VideoType getPreviousVideoRecordType(Intent intent) {
    // Checked first so that an intent without the key, such as one from createProgrammesIntent,
    // yields null explicitly.
    if(intent.hasExtra(EXTRA_PREVIOUS_VIDEO_RECORD_TYPE)) {
      return (VideoType) intent.getSerializableExtra(EXTRA_PREVIOUS_VIDEO_RECORD_TYPE);
    } else {
      return null;
    }
  }

  public static void sendDownloadedEpisodesBroadcastIntent(Context applicationContext) {
    Intent intent = new Intent(ACTION_EPISODES_DOWNLOADED);
    applicationContext.sendBroadcast(intent);
  }

  /**
   * The progress travels as a double extra, which getLiveProgress reads back.
   */
  public static void sendLiveProgress(Context applicationContext, double progress) {
    Intent intent = new Intent(ACTION_LIVE_PROGRESS);
    intent.putExtra(EXTRA_LIVE_PROGRESS_VALUE, progress);
    applicationContext.sendBroadcast(intent);
  }
}
