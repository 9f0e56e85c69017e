/*
 * Lists a fixed favorites row at adapter position 0, followed by every group from the
 * ChannelHandler, so each group's adapter position is its mItems index plus one. Tapping a row
 * opens GroupActivity with the group's id, or 0 for favorites. Dragging a group reorders mItems
 * and hands the list to the handler to save. The favorites row can neither be dragged nor be a
 * drop target. Swiping a group removes it at once and shows a dialog that cannot be dismissed:
 * "yes" saves the shorter list, "no" puts the group back at its old position.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.GroupActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.helpers.OnStartDragListener;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.utils.Drawables;

import github.nisrulz.recyclerviewhelper.RVHViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class GroupsAdapter
        extends RecyclerView.Adapter<GroupsAdapter.ItemViewHolder>
        implements GroupsBaseAdapter {

    /**
     * Groups in display order; index i is drawn at adapter position i + 1.
     */
    private final ArrayList<Group> mItems = new ArrayList<>();
    private ChannelHandler mChannelsHandler;
    private final OnStartDragListener mDragStartListener;

    /**
     * Both icons are loaded once in the constructor and shared by every row.
     */
    private final Drawable favorite;
    private final Drawable folder;

    private final Context mContext;

    public GroupsAdapter(Context context, OnStartDragListener dragStartListener) {
        mContext = context;
        mDragStartListener = dragStartListener;
        mChannelsHandler = ChannelHandler.instance(context);
        mItems.addAll(mChannelsHandler.getGroups().values());
        favorite = Drawables.getDrawable(context, R.drawable.ic_favorite_border_black_24dp);
        folder = Drawables.getDrawable(context, R.drawable.ic_folder_open_black_24dp);
    }

    @Override
    public GroupsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.group_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Stays 0 for the favorites row, so its click passes 0 as the group id.
        Integer id = 0;
        Integer nChannels;
        holder.foreground.setTranslationX(0);
        if(position == 0) {
            // First row is the favorites list, which can't be dragged
            holder.textView.setText(R.string.nav_menu_favorites);
            // Set on each bind because a recycled holder may come from a group row where the
            // handle was visible; with the handle hidden, no drag can start from row 0.
            holder.handleView.setVisibility(View.GONE);
            nChannels = mChannelsHandler.getFavorites().size();
            holder.iconView.setImageDrawable(favorite);
        }
        else {
            // Offset by one because position 0 is the favorites row.
            Group group = mItems.get(position - 1);
            id = group.id;
            holder.textView.setText(group.name);
            holder.iconView.setImageDrawable(folder);

            nChannels = group.channels.size();
            // Restored because this holder may previously have shown the favorites row.
            holder.handleView.setVisibility(View.VISIBLE);
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }
        // A count of exactly 1 uses the singular string; any other count, such as 0 or 3, uses the
        // plural format with the number.
        holder.subtitleView.setText(holder.subtitleView.getContext().getResources().getString(
            (nChannels == 1 ? R.string.one_channels : R.string.n_channels), nChannels));

        // Final copy so the click listener below can capture the id.
        final Integer groupId = id;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's context must be an Activity for this cast.
                GroupActivity.opening((Activity) holder.itemView.getContext(), groupId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for favorites, so the count is 1 even when there are no groups.
        return mItems.size() + 1;
    }

    /**
     * Unlike the single-group adapter, this always refreshes the whole list after reloading.
     */
    public void notifyChannelsChange() {
        mItems.clear();
        mItems.addAll(mChannelsHandler.getGroups().values());
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements RVHViewHolder {

        public final TextView textView;
        public final TextView subtitleView;
        public final ImageView handleView;
        public final View foreground;
        public final ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.title_text);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle_text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            foreground = itemView.findViewById(R.id.foreground);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void onItemSelected(int actionstate) {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the favorites row; onItemMove uses it to find that row. onCreateViewHolder
        // ignores the type, so both types use the same layout.
        return (position == 0) ? 1 : super.getItemViewType(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Nothing may be moved onto the favorites row
        if(getItemViewType(toPosition) == 1)
            return false;
        notifyItemMoved(fromPosition, toPosition);
        // Adapter positions are shifted by one; dragging row 2 onto row 1 swaps mItems indexes 1
        // and 0.
        Collections.swap(mItems, fromPosition - 1, toPosition - 1);
        // The whole reordered list is handed to the handler to save.
        mChannelsHandler.moveGroups(mContext, mItems);
        return true;
    }

    @Override
    public void onItemDismiss(int position, int direction) {
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder, int direction) {
        // Captured before removal; the listeners below reuse it to restore the group at the same
        // place.
        final int position = viewHolder.getAdapterPosition();
        final Group tmpItem = mItems.get(position - 1);

        // The row disappears before the user answers. Because setCancelable(false) is used, only
        // one of the two buttons can close the dialog.
        notifyItemRemoved(position);
        mItems.remove(position - 1);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext).setCancelable(false);
        alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.action_remove_group));

        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Saves mItems, which no longer holds the swiped group.
                        mChannelsHandler.updateGroups(mContext, mItems);
                    }});

        // Declining restores the removed group at its former position
        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Inserts at the same mItems index and the matching adapter position,
                        // undoing both removals.
                        mItems.add(position - 1, tmpItem);
                        notifyItemInserted(position);
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
