package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The "Learn more" button over a VAST video, leading to its click-through.
 */
public class DraraTixLearnMoreController extends RelativeLayout {

    public DraraTixLearnMoreController(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setText("Learn more");
        addView(label);
    }
}
