/*
 * Shows a VideoView with standard media controls as the whole screen and starts the URL from the
 * intent extra. Completion and error both finish the activity. The error listener returns true,
 * which tells VideoView the error was handled, so it shows no error dialog of its own.
 */
package com.draratix.android.sdk.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video an MRAID ad asks for (extra "com.draratix.android.VIDEO_URL") full screen and
 * closes when it ends or fails.
 */
public class DraraTixVideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("com.draratix.android.VIDEO_URL"));
        videoView.start();
    }
}
