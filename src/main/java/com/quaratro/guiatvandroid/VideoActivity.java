/*
 * Plays a YouTube video full screen. It starts from the "videoId" and "currentTime" extras of each
 * incoming intent, loading the video at that offset. On back, it returns the same video id and the
 * player's current position as the activity result, so a caller can resume from there.
 */
package com.quaratro.guiatvandroid;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoActivity extends YouTubeBaseActivity{

    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    String videoId;
    Integer currentTime;

    YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature and full-screen flags come before super.onCreate and setContentView,
        // because requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        onNewIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        videoId = intent.getStringExtra("videoId");
        // The offset defaults to 0, and loadVideo takes it as the start time in milliseconds.
        currentTime = intent.getIntExtra("currentTime", 0);

        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube);

        // The player view is initialised again for every intent. Until onInitializationSuccess
        // runs, youTubePlayer stays null, and it also stays null if initialisation fails.
        youTubePlayerView.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

                VideoActivity.this.youTubePlayer = youTubePlayer;
                VideoActivity.this.youTubePlayer.setShowFullscreenButton(false);
                VideoActivity.this.youTubePlayer.loadVideo(videoId, currentTime);
                Log.v("currentTime seek", ""+currentTime);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("videoId", videoId);
        // The result uses the same extra keys this activity reads, so the returned intent can be
        // fed back to resume. Without a player the position is 0.
        intent.putExtra("currentTime", youTubePlayer != null ? youTubePlayer.getCurrentTimeMillis() : 0);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
