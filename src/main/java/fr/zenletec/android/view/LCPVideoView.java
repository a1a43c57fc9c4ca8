/*
 * Video surface that hides a given splash picture once the media player reports the video
 * prepared.
 */
package fr.zenletec.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * VideoView that hides a static picture once its video is prepared.
 */
public class LCPVideoView extends VideoView {

    public LCPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the view's prepared listener, so only the last picture passed is hidden,
     * and nothing shows it again afterwards.
     */
    public void setSplashScreen(final ImageView splashScreen) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                splashScreen.setVisibility(View.GONE);
            }
        });
    }
}
