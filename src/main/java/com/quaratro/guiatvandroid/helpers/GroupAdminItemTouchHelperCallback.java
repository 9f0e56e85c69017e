/*
 * Swipe and drag behaviour for the group admin list, built on RVHItemTouchHelperCallback. Rows of
 * view type 1 are locked. During a swipe only the row's foreground view slides, uncovering a
 * background with trash icons, and a finished swipe is passed on to
 * GroupsBaseAdapter.onItemDismiss.
 */
package com.quaratro.guiatvandroid.helpers;

import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.adapters.GroupsBaseAdapter;

import github.nisrulz.recyclerviewhelper.RVHItemTouchHelperCallback;

public class GroupAdminItemTouchHelperCallback extends RVHItemTouchHelperCallback {

    GroupsBaseAdapter mAdapter;

    public GroupAdminItemTouchHelperCallback(GroupsBaseAdapter adapter, boolean isLongPressDragEnabled, boolean isItemViewSwipeEnabledLeft, boolean isItemViewSwipeEnabledRight) {
        super(adapter, isLongPressDragEnabled, isItemViewSwipeEnabledLeft, isItemViewSwipeEnabledRight);
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // items of view type 1 can be neither dragged nor swiped
        return viewHolder.getItemViewType() == 1 ? 0 : super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Row layouts must hold R.id.background, containing left_trash and right_trash, plus
        // R.id.foreground. The icon on the side the row uncovers is shown: dX -30 hides left_trash
        // and shows right_trash, and at dX 0 both show.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Below Honeycomb nothing is drawn for a swipe, since setTranslationX needs API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                viewHolder.itemView.findViewById(R.id.background).findViewById(R.id.left_trash).setVisibility(dX < 0 ? View.INVISIBLE : View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.background).findViewById(R.id.right_trash).setVisibility(dX > 0 ? View.INVISIBLE : View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.foreground).setTranslationX(dX);
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        super.onSwiped(viewHolder, direction);
        // The base class handles the swipe first; the adapter then gets the holder and direction
        // to dismiss the row.
        mAdapter.onItemDismiss(viewHolder, direction);
    }
}
