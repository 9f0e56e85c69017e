/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView. Nothing is fetched or played:
 * the view is a dark placeholder showing the loaded video id, and its player counts the time
 * from the start position given to loadVideo.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;
    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFF212121);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    private class Player implements YouTubePlayer {

        private int startMillis;
        private long loadedAt = -1;

        @Override
        public void setShowFullscreenButton(boolean show) {
            // The placeholder has no controls.
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            startMillis = timeMillis;
            loadedAt = SystemClock.uptimeMillis();
            label.setText(videoId);
        }

        @Override
        public int getCurrentTimeMillis() {
            return loadedAt < 0 ? 0 : startMillis + (int) (SystemClock.uptimeMillis() - loadedAt);
        }
    }
}
