/*
 * Extends RVHAdapter with a dismiss callback that receives the swiped view holder rather than a
 * position.
 */
package com.quaratro.guiatvandroid.adapters;

import android.support.v7.widget.RecyclerView;

import github.nisrulz.recyclerviewhelper.RVHAdapter;

public interface GroupsBaseAdapter extends RVHAdapter {

    void onItemDismiss(RecyclerView.ViewHolder viewHolder, int direction);
}
