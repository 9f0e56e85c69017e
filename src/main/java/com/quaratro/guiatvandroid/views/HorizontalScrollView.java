/*
 * Extends the platform HorizontalScrollView, named in full because this class shares its name, so
 * any number of listeners can follow each scroll. Listeners run in the order added, after the
 * superclass has handled the change; none can be removed.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A HorizontalScrollView that tells its listeners of each scroll.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public interface OnScrollChangeListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, oldl and oldt the previous
         * ones.
         */
        void onScrollChange(int l, int t, int oldl, int oldt);
    }

    private final ArrayList<OnScrollChangeListener> listeners = new ArrayList<>();

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnScrollChangeListener(OnScrollChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangeListener listener : listeners) {
            listener.onScrollChange(l, t, oldl, oldt);
        }
    }
}
