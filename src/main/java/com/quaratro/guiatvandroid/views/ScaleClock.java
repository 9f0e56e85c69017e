/*
 * Shows a horizontal time scale as a RecyclerView of hour-wide items that doesn't take part in
 * nested scrolling. The attached MobileGridScaleAdapter does the time and pixel conversions, and
 * scrollToPosition is redefined to take a pixel offset instead of an item index.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.quaratro.guiatvandroid.adapters.MobileGridScaleAdapter;
import com.quaratro.guiatvandroid.utils.Drawables;

public class ScaleClock extends RecyclerViewNoScroll {
    MobileGridScaleAdapter mAdapter;

    public ScaleClock(Context context){
        super(context);
        setNestedScrollingEnabled(false);
    }

    public ScaleClock(Context context, AttributeSet attrs){
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    public ScaleClock(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a MobileGridScaleAdapter, or this cast throws. A null adapter passes
        // and leaves mAdapter null.
        mAdapter = (MobileGridScaleAdapter) adapter;
        // Posting runs the first scroll after layout, when the layout manager and item sizes are
        // ready.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(0);
            }
        });
    }

    /**
     * The argument is a pixel offset. The adapter's pxOffset is added to it, dividing by the hour
     * width gives the item index, and the remainder becomes a negative offset into that item.
     * Example: pxOffset 30, px 250 and hour width 100 give item 2 at offset -80. The layout
     * manager must be a LinearLayoutManager.
     */
    @Override
    public void scrollToPosition(final int px) {
        ((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset((mAdapter.pxOffset + px) / Drawables.getScaleHourWidth(getContext()),
                -((mAdapter.pxOffset + px) % Drawables.getScaleHourWidth(getContext())));
    }

    /**
     * Returns 0 until an adapter is set, so callers get a value before setup is done.
     */
    public Long getTime(Integer x) {
        return mAdapter == null?Long.valueOf(0L):mAdapter.getTime(x);
    }

    /**
     * Same fallback as getTime: 0 until an adapter exists.
     */
    public Integer time2px(Long time) {
        return mAdapter == null?Integer.valueOf(0):mAdapter.time2px(time);
    }
}
