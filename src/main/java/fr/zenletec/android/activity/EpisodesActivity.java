/*
 * Shows one show followed by its episodes, and keeps the episode store filled from a background
 * thread. onCreate resolves the show from the launching intent, starts a private HandlerThread,
 * and builds a callback that downloads the show's episodes when storage holds none and broadcasts
 * that they arrived. onResume schedules that callback and onPause removes it, so it repeats every
 * five seconds only while the screen is resumed. updateVideoRecords hands the show-plus-episodes
 * list to the EpisodesBodyController, whose clicks open details or, for episodes on long press, a
 * context dialog.
 */
package fr.zenletec.android.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.R;
import fr.zenletec.android.Utils;
import fr.zenletec.android.api.EpisodeRecord;
import fr.zenletec.android.api.ShowRecord;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.storage.StorageException;

import java.util.ArrayList;
import java.util.List;

public class EpisodesActivity extends BaseActivity {
    
    /**
     * Last episode list read from storage by updateVideoRecords; it may be null when storage
     * returns none.
     */
    private List<EpisodeRecord> episodesList = new ArrayList<EpisodeRecord>();
    private BodyController bodyController;
    private HandlerThread thread;
    /**
     * Bound to the background thread's looper, so the episodes callback runs off the UI thread and
     * its storage and network calls do not block the screen.
     */
    private Handler episodesHandler;
    private Runnable episodesCallback; 
    private VideoRecord previousVideoRecord;
    /**
     * Seconds between two runs of the episodes callback; multiplied by 1000 for the handler's
     * millisecond delay, which gives 5000 ms.
     */
    private static final int UPDATE_EPISODES_TIME = 5;
    
    @Override
    protected void onDestroy() {
        // Stops the background looper so the thread can end; messages still queued on it are
        // dropped.
        thread.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void clearBodyControllerPicturesMap() {
        bodyController.clearPicturesMap();
    }
    
    /**
     * Looks up the show named by the intent's previous-record id and returns null when storage
     * throws, which makes onCreate finish the activity.
     */
    private ShowRecord getPreviousShowRecord(Intent intent) {
        ShowRecord result = null;
        try {
            result = getApi().getShowById(IntentUtils.getPreviousVideoRecordId(intent));
        } catch (StorageException exception) {
            Log.d(TAG, "Cannot get videoRecord form storage");
        }
        return result;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previousVideoRecord = getPreviousShowRecord(getIntent());
        thread = new HandlerThread("thread");
        thread.start();
        episodesHandler = new Handler(thread.getLooper());
        episodesCallback = new Runnable() {
            
            @Override
            public void run() {
                List<EpisodeRecord> downloadedEpisodes = null;
                try {
                    // A download happens only when storage has no episodes for the show; once any
                    // are saved, later runs just read them.
                    List<EpisodeRecord> savedEpisodesList = getApi().getEpisodesForShow(previousVideoRecord.getId());
                    if ((savedEpisodesList == null) || (savedEpisodesList.isEmpty())) {
                        downloadedEpisodes = getApi().getAndLoadEpisodesForShow(previousVideoRecord.getId());
                        if ((downloadedEpisodes != null) && (!downloadedEpisodes.isEmpty())) {
                            // The broadcast goes out only when the download brought at least one
                            // episode, so listeners for ACTION_EPISODES_DOWNLOADED are not woken
                            // for nothing.
                            IntentUtils.sendDownloadedEpisodesBroadcastIntent(getApplicationContext());
                        }
                    }
                } catch (StorageException e) {
                    Log.e(TAG, "Cannot get episodes from storage. Storage is not initialized");
                }
                // Re-posts itself whatever happened above, so the check repeats every five seconds
                // until onPause removes the callback.
                episodesHandler.postDelayed(this, UPDATE_EPISODES_TIME * 1000);
            }
        };
        Log.d(TAG, "Episodes activity created");
        inflateBody(R.layout.body_home);
        bodyController = new EpisodesBodyController(this, findViewById(R.id.body));
        bodyController.onCreate();
        bodyController.setOnVideoRecordClickListener(new BodyController.OnVideoRecordClickListener() {
            
            @Override
            public void onClick(int position, VideoRecord currentVideoRecord) {
                if (currentVideoRecord != null) {
                    Log.d(TAG, "CurrentVideoRecord with id " + currentVideoRecord.getId() + " is pressed");
                    Log.d(TAG, "Previous video record with id " + previousVideoRecord.getId() + " is sent");
                    loadingDialog = Utils.createLoadingDialog(EpisodesActivity.this);
                    loadingDialog.show();
                    // The details screen gets both the show and the clicked record, so clicking
                    // the show row passes the show twice.
                    startActivity(IntentUtils.createDetailsIntent(previousVideoRecord, currentVideoRecord));
                } else {
                    Log.e(TAG, "No video record to display");
                }
            }
            
            @Override
            public void onLongClick(int position, VideoRecord currentVideoRecord) {
                Log.i(TAG, "VideoRecord " + currentVideoRecord.getTitle() + " long clicked");
                // Only episode rows open the context dialog; a long press on the show row does
                // nothing beyond the log.
                if (currentVideoRecord.getType().equals(VideoType.RECORD_EPISODE)) {
                    Utils.createContextDialog(EpisodesActivity.this, getApi(), currentVideoRecord, previousVideoRecord).show();
                }
            }
        });
        // Replaces the inherited filter so this screen listens for the episodes-downloaded
        // broadcast that the callback above sends.
        filter = new IntentFilter(IntentUtils.ACTION_EPISODES_DOWNLOADED);
        // Without its show the screen has nothing to list: it closes before it starts.
        if (previousVideoRecord == null) {
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // After each resume the first check waits the full five seconds rather than running at
        // once.
        episodesHandler.postDelayed(episodesCallback, UPDATE_EPISODES_TIME * 1000);
        bodyController.onResume();
        Log.d(TAG, "Activity resumed");
    }
    
    @Override
    protected void onPause() {
        bodyController.onPause();
        episodesHandler.removeCallbacks(episodesCallback);
        super.onPause();
    }
    
    @Override
    public void updateVideoRecords() {
        super.updateVideoRecords();
        List<VideoRecord> videoRecords = new ArrayList<VideoRecord>();
        Log.d(TAG, "Try updating episodes for show [id=" + previousVideoRecord.getId() + ", title=" + previousVideoRecord.getTitle() + "]");
        try {
            episodesList = getApi().getEpisodesForShow(previousVideoRecord.getId());
            if ((episodesList != null) && (!episodesList.isEmpty())) {
                videoRecords.addAll(episodesList);
            }
            // The show goes in at index 0 whether or not episodes exist: with three episodes the
            // list has four entries, and with none it holds only the show.
            videoRecords.add(0, previousVideoRecord);
            bodyController.setVideoRecordList(videoRecords);
        } catch (StorageException e) {
            Log.e(TAG, "While trying to get episodes for show with id = " + previousVideoRecord.getId());
            // On a storage failure the list on screen is left as it was and a no-network dialog
            // opens.
            Utils.createNoNetworkDialog(this).show();
        }
    }
    
}
