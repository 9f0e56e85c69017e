/*
 * Shows the channels of one group, or the favorites list when the id is 0, as a list the user can
 * reorder by dragging and shrink by swiping. The constructor copies the channels from the shared
 * ChannelHandler into a local list. Each move or dismissal is then applied at the same index both
 * to that copy and to the handler-side list, which is either the favorites list or mGroup. The
 * handler is then asked to save the change. notifyChannelsChange reloads the copy from the handler
 * and redraws only when the channel ids or their order differ.
 */
package com.quaratro.guiatvandroid.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.helpers.OnStartDragListener;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Group;

import github.nisrulz.recyclerviewhelper.RVHViewHolder;

import java.util.ArrayList;
import java.util.Collections;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ItemViewHolder>
                          implements GroupsBaseAdapter {
    /**
     * Local display copy whose indexes must match the handler's favorites list or mGroup, since
     * every edit uses the same index on both.
     */
    private ArrayList<Channel> channels;

    /**
     * An id of 0 marks the favorites pseudo-group, and that id decides which handler list receives
     * edits.
     */
    private Group mGroup;
    private ChannelHandler mChannelHandler;
    private final OnStartDragListener mDragStartListener;
    private final Context mContext;

    public GroupAdapter(Context context, final Integer id, OnStartDragListener dragStartListener) {
        mContext = context;
        mDragStartListener = dragStartListener;
        mChannelHandler = ChannelHandler.instance(context);
        // The id must be non-null; equals compares the boxed value with 0.
        if(! id.equals(0)) {
            mGroup = mChannelHandler.getGroup(id);
            // The list takes the iteration order of the map returned by the handler.
            channels = new ArrayList<>(mChannelHandler.getGroupChannels(id).values());
        }
        else {
            // Id 0 stands for the favorites list
            mGroup = new Group(context.getString(R.string.nav_menu_favorites));
            // Set explicitly so the later checks on mGroup.id send edits to the favorites list.
            mGroup.id = 0;
            channels = new ArrayList<>(mChannelHandler.getFavoriteChannels().values());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_channel_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Channel channel = channels.get(position);
        // Clears any horizontal offset left on the foreground by an earlier use of this recycled
        // row.
        holder.foreground.setTranslationX(0);
        holder.channelName.setText(channel.getName());
        holder.channelCategory.setText(channel.getLocaleType());
        channel.getLogo(holder.channelLogo.getContext(), holder.channelLogo);
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts as soon as the handle is pressed; returning false leaves the
                // event to other listeners.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The swap is done on the local copy and then on the matching handler list to keep their
        // indexes aligned; moving row 2 to 3 swaps indexes 2 and 3 in both.
        Collections.swap(channels, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if(mGroup.id.equals(0)) {
            Collections.swap(mChannelHandler.getFavorites(), fromPosition, toPosition);
            mChannelHandler.moveFavorites(mContext);
        }
        else {
            mGroup.swap(fromPosition, toPosition);
            mChannelHandler.moveGroups(mContext);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position, int direction) {
        // The same index is removed from the handler list below; removing the view row first and
        // the data second would otherwise leave the two lists at different sizes.
        channels.remove(position);
        notifyItemRemoved(position);

        if(mGroup.id.equals(0)) {
            mChannelHandler.getFavorites().remove(position);
            mChannelHandler.updateFavorites(mContext);
        }
        else {
            mGroup.remove(position);
            mChannelHandler.updateGroups(mContext);
        }
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements RVHViewHolder {

        protected TextView channelName;
        protected TextView channelCategory;
        protected ImageView channelLogo;
        protected ImageView handleView;
        protected View foreground;

        public ItemViewHolder(View v) {
            super(v);
            channelName = (TextView) v.findViewById(R.id.channel_name);
            channelCategory = (TextView) v.findViewById(R.id.channel_category);
            channelLogo = (ImageView) v.findViewById(R.id.channel_logo);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            foreground = v.findViewById(R.id.foreground);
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

    public void notifyChannelsChange() {
        // Snapshot of the old order, taken before the list is cleared and refilled in place.
        ArrayList<Channel> aux = new ArrayList<>(channels);
        channels.clear();
        channels.addAll(! mGroup.id.equals(0) ? mChannelHandler.getGroupChannels(mGroup.id).values()
                                              : mChannelHandler.getFavoriteChannels().values());

        // Only refresh when the size or the channel order has changed
        Boolean update = aux.size() != channels.size();
        if (!update) {
            for (int x = 0; x < aux.size(); x++) {
                if (!aux.get(x).getId().equals(channels.get(x).getId())) {
                    update = true;
                    break;
                }
            }
        }
        if (update) {
            notifyDataSetChanged();
        }
    }
}
