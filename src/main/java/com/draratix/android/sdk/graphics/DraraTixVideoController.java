/*
 * Builds a translucent bar with a time label on the left and a close button on the right. The
 * caller places the bar with getVideoControllerLayout, which pins it to the parent's bottom edge.
 * The caller then wires the button with setCloseButtonOnClickListener and calls
 * updateDurationWidget as playback moves on.
 */
package com.draratix.android.sdk.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.utility.Utils;

import java.util.Locale;

/**
 * The bar under a VAST video: the time left and, if the offer allows it, a close button.
 */
public class DraraTixVideoController extends RelativeLayout {

    private final TextView remaining;
    private final Button close;

    public DraraTixVideoController(Context context, boolean showCloseButton) {
        super(context);
        // A RelativeLayout rule such as ABOVE can only refer to a view that has an id, so the bar
        // gets one when it is built.
        setId(Utils.generateViewIdCompat());
        // This is an ARGB value: black at alpha 0x99 (153 of 255), so what lies behind shows
        // through.
        setBackgroundColor(0x99000000);
        remaining = new TextView(context);
        remaining.setTextColor(Color.WHITE);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(CENTER_VERTICAL);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(remaining, left);
        close = new Button(context);
        close.setText("Close");
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(close, right);
        // The flag is applied only after both views are added, because it acts on the button that
        // now exists.
        showCloseButton(showCloseButton);
    }

    /**
     * Fills the width, wraps the height and aligns to the bottom. These rules only take effect
     * when the parent is a RelativeLayout.
     */
    public static LayoutParams getVideoControllerLayout(Activity activity) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        return params;
    }

    public void setCloseButtonOnClickListener(View.OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    /**
     * GONE, rather than INVISIBLE, means a hidden button takes no space in the bar.
     */
    public void showCloseButton(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * @param remainingMs the time left of the video, shown as m:ss
     */
    public void updateDurationWidget(int remainingMs) {
        // Clamping before the division turns a negative remaining time into 0:00. Integer division
        // drops the partial second: 61999 ms becomes 61 s, shown as "1:01", and 999 ms shows as
        // "0:00".
        int seconds = Math.max(0, remainingMs) / 1000;
        remaining.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
