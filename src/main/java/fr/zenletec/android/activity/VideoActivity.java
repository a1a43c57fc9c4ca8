/*
 * Plays one video whose URL and type come from the launching intent, and hands a static picture to
 * the video view as a splash. A missing URL shows a toast and finishes. Otherwise the view gets
 * the path plus an error listener that reloads the same URL after a failure and finishes after
 * repeated errors. Only non-live videos get a MediaController. onStart and onStop register and
 * unregister the activity with LCPApplication.
 */
package fr.zenletec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;

import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.LCPApplication;
import fr.zenletec.android.R;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.view.LCPVideoView;

/**
 * This activity plays a video from a specified URI.
 */
public class VideoActivity extends Activity {

    private static final String TAG = "LCP-VideoActivity";

    private LCPVideoView mVideoView;

    /**
     * Replaced in onCreate by the URL from the intent, which may be null.
     */
    private String videoRecordUrl = "rtsp://stream.the.sk/live/joj/joj-hm.3gp";

    private VideoType videoRecordType;
    /* Retries playback a few times before giving up. */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        // Counts attempts from 1: errors arriving at tryCount 1, 2 and 3 reload the video and
        // raise the count to 4, and the next error shows the toast and finishes.
        private int tryCount = 1;

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error occured: (" + what + ", " + extra + ")");
            if(tryCount > 3) {
                // Reset to 0, not 1, before finishing.
                tryCount = 0;
                /* Tell the user the video cannot be played. */
				Toast.makeText(VideoActivity.this,getResources().getString(R.string.title_cannot_play_video) , Toast.LENGTH_LONG).show();
				/* Finish VideoView. */
				finish();
                // Returning false reports the error as unhandled, so MediaPlayer then calls the
                // completion listener, if one is set.
                return false;
            } else {
            	/* Try to play again. */
                mVideoView.setVideoPath(videoRecordUrl);
                tryCount++;
                // Returning true tells MediaPlayer the error was handled.
                return true;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.video_view);
        mVideoView = (LCPVideoView) findViewById(R.id.surface_view);
        /* Initialize Imageview. */
		ImageView splashImageView = (ImageView)findViewById(R.id.static_picture);
		splashImageView.setImageResource(R.drawable.static_picture);

		videoRecordUrl = getVideoRecordUrl(getIntent());
        videoRecordType = getVideoType(getIntent());
        
        Log.d(TAG, "Video record url is : " + videoRecordUrl);
        
        if (videoRecordUrl == null) {
            Toast.makeText(this, getResources().getString(R.string.title_no_video_record_available), Toast.LENGTH_LONG).show();
            finish();
        } else {
            mVideoView.setVideoPath(videoRecordUrl);
            mVideoView.setOnErrorListener(mOnErrorListener);

            // Live streams get no MediaController, so they have no seek or pause controls.
            if (! videoRecordType.equals(VideoType.RECORD_LIVE)) {
                MediaController mediaController = new MediaController(this);
                mVideoView.setMediaController(mediaController);
            }
            
            mVideoView.requestFocus();
            /* For hiding splash screen. */
            mVideoView.setSplashScreen(splashImageView);
        }

    }

    private String getVideoRecordUrl(Intent intent) {
        return  IntentUtils.getVideoRecordUrl(intent);
    }

    private VideoType getVideoType(Intent intent) {
        return IntentUtils.getVideoRecordType(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent();
        intent.setAction(IntentUtils.ACTION_START_SERVICE);

        // Registration here is paired with removal in onStop.
        LCPApplication app = (LCPApplication)getApplication();
        app.addStartedActivity(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        LCPApplication app = (LCPApplication) getApplication();
        app.removeStoppedActivity(this);
    }

}
