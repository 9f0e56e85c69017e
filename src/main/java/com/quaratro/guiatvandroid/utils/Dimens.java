package com.quaratro.guiatvandroid.utils;

import android.content.Context;

public class Dimens {

    /** Pixels per dp on this screen: 1 on mdpi, 2 on xhdpi. */
    public static float screenDensitiy(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * screenDensitiy(context));
    }

    public static int px2dp(Context context, int px) {
        return Math.round(px / screenDensitiy(context));
    }
}
