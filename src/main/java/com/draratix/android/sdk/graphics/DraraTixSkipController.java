package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The skip button of a VAST video: it counts down to the skip offset, then reads "Skip" and
 * tells its listener once. It stays hidden until the offset is reached unless forced.
 */
public class DraraTixSkipController extends RelativeLayout {

    public interface Listener {
        void onSkipOffsetReached();
    }

    private final int skipOffset;
    private final TextView label;
    private Listener listener;
    private boolean reached;

    /**
     * @param skipOffset milliseconds into the video
     */
    public DraraTixSkipController(Context context, int skipOffset) {
        super(context);
        this.skipOffset = skipOffset;
        setBackgroundColor(0x99000000);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        addView(label);
    }

    public void setOnSkipOffsetReachedListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility == VISIBLE && !reached ? INVISIBLE : visibility);
    }

    public void forceVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void updateDurationWidget(int positionMs, int remainingMs) {
        if (reached) {
            return;
        }
        if (positionMs >= skipOffset) {
            reached = true;
            label.setText("Skip");
            forceVisibility(VISIBLE);
            if (listener != null) {
                listener.onSkipOffsetReached();
            }
        } else {
            label.setText("Skip in " + ((skipOffset - positionMs + 999) / 1000));
        }
    }
}
