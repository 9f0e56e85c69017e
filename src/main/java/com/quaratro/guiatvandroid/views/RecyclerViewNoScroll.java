/*
 * Touch input never scrolls it, while scrollToPosition and other calls from code still do, since
 * only the two touch methods are overridden.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView that the user can't scroll by touch; the code scrolls it.
 */
public class RecyclerViewNoScroll extends RecyclerView {

    public RecyclerViewNoScroll(Context context) {
        super(context);
    }

    public RecyclerViewNoScroll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewNoScroll(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Never takes a gesture from its children, so they still get their touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Reports its own touches as unhandled.
        return false;
    }
}
