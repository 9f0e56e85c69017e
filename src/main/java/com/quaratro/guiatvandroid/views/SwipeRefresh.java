/*
 * Pull-to-refresh layout that sets its progress spinner to a single teal color in both
 * constructors, so every screen using it shows the same indicator.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.quaratro.guiatvandroid.R;

public class SwipeRefresh extends SwipeRefreshLayout {

    public SwipeRefresh(Context context) {
        super(context);
        setColorSchemeResources(R.color.material_teal_500);
    }

    public SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.material_teal_500);
    }

}
