/*
 * Lets a list row ask its owner to start dragging that row.
 */
package com.quaratro.guiatvandroid.helpers;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
