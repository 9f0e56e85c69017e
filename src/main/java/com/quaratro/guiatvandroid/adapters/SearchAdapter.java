/*
 * Puts a block of channels matching a text query in front of the day-grouped show list. After the
 * parent builds its header and show maps, init(String) shifts every parent position by the size of
 * the channel block. It then places a "Canales" header at 0 and channel rows at 1..n. mChannelPos
 * lets single channel rows be refreshed by channel id. Binding, view type and holder creation send
 * channel positions to ChannelAdapter and all other positions to the parent.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchAdapter extends OtherEmissionsAdapter {

    List<Channel> mChannelList = new ArrayList<>();
    /**
     * Maps a channel id to its adapter position. Positions start at 1 because position 0 is the
     * channels header.
     */
    private HashMap<Integer, Integer> mChannelPos = new HashMap<>();
    ChatHandler mChatHandler;
    /**
     * Kept apart from SECTION_TYPE (0) and the parent's show type (1).
     */
    Integer CHANNEL_TYPE = 2;

    /**
     * Holds the channel count plus one for the header, or 0 when no channels matched. Positions
     * above 0 and below this value are channel rows.
     */
    Integer mChannelsSize = 0;

    public SearchAdapter(Context context, List<TvShow> tvshowList, String channelQuery) {
        super(context, tvshowList);
        init(channelQuery);
    }

    private void init(String channelQuery) {
        // channelQuery must be non-null. An empty query keeps the current channel list and
        // positions, so the existing channel block is shifted in again.
        if (!channelQuery.equals("")) {
            mChannelList.clear();
            mChannelList.addAll(mChannelHandler.getAll(channelQuery).values());
            mChannelPos.clear();
            int x = 1;
            for (Channel c : mChannelList) {
                mChannelPos.put(c.getId(), x++);
            }
        }
        mChannelsSize = mChannelList.size();
        if (mChannelsSize > 0) {
            // The extra row is the header. For example, three channels give 4, so the header sits
            // at 0, channels at 1–3, and a parent header that was at 0 moves to 4.
            mChannelsSize++;
            Map<Integer, String> headers =  new LinkedHashMap<>();
            Map<Integer, Integer> positioned =  new LinkedHashMap<>();
            headers.put(0, "Canales");
            for (Map.Entry<Integer, String> header:mHeaders.entrySet()) {
                headers.put(header.getKey() + mChannelsSize, header.getValue());
            }
            // New maps are built and swapped in because every existing key moves by mChannelsSize.
            mHeaders = new LinkedHashMap<>(headers);
            for (int x = 1; x <= mChannelsSize; x++) {
                positioned.put(x, x - 1);
            }
            for (Map.Entry<Integer, Integer> header:mPositioned.entrySet()) {
                positioned.put(header.getKey() + mChannelsSize, header.getValue());
            }
            mPositioned = new LinkedHashMap<>(positioned);
        }
    }

    public void addAll(List<TvShow> tvshowList, String channelQuery) {
        // The order matters. The parent's init rebuilds its maps starting from position 0, and
        // only afterwards does init(String) shift them past the channel block.
        super.init(tvshowList);
        init(channelQuery);
        notifyDataSetChanged();
    }

    public void notifyChannelChange(ArrayList<Integer> channelIds) {
        for (Integer channelId:channelIds) {
            if (mChannelPos.containsKey(channelId)) {
                // Only channels shown for the current query are refreshed. Other ids are ignored.
                notifyItemChanged(mChannelPos.get(channelId));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0, the channels header, falls through to the parent, which finds it in the
        // shifted mHeaders.
        if (position > 0 && position < mChannelsSize){
            ChannelAdapter.populateViewholder(mContext, (ChannelAdapter.ChannelViewHolder) holder, mChannelList.get(position-1), this, mChatHandler);
        }
        else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == CHANNEL_TYPE ? new ChannelAdapter.ChannelViewHolder(ChannelAdapter.inflateViewholder(parent))
                : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return (position > 0 && position < mChannelsSize) ? CHANNEL_TYPE : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Counts channel rows plus the parent's shows and headers. The channels header is already
        // counted in mHeaders.
        return super.getItemCount() + mChannelList.size();
    }

    private class OnMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

        Context mContext;
        ChannelHandler mChannelHandler;
        Integer mGroupId;
        Integer mChannelId;

        OnMenuItemClickListener(Context context, Integer groupId, Integer channelId) {
            mContext = context;
            mChannelHandler = ChannelHandler.instance(mContext);
            mGroupId = groupId;
            mChannelId = channelId;
        }

        private void update(MenuItem item) {
            // The check mark follows toogleChannel's result, and the changed groups are then
            // passed to updateGroups.
            item.setChecked(mChannelHandler.getGroup(mGroupId).toogleChannel(mChannelId));
            mChannelHandler.updateGroups(mContext);
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // Removing a channel that is already in the group asks for a yes/no confirmation
            // first, while adding happens at once. Returning false leaves the click unconsumed.
            if (mChannelHandler.isGroupChannel(mGroupId, mChannelId)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.action_remove_from_group));
                alertDialogBuilder
                        .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                update(item);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
            else {
                update(item);
            }
            return false;
        }
    }

    private class GroupDialogCallback implements UI.GroupDialogCallback {

        Context mContext;
        ChannelHandler mChannelHandler;
        Integer mChannelId;

        GroupDialogCallback(Context context, Integer channelId) {
            mContext = context;
            mChannelHandler = ChannelHandler.instance(mContext);
            mChannelId = channelId;
        }

        @Override
        public void onDismissCreate() {
        }

        @Override
        public void onCreateGroup(Integer groupId) {
            // Once a group is created from the dialog, the channel joins it, the groups are
            // updated and every row is redrawn.
            mChannelHandler.getGroup(groupId).addChannel(mChannelId);
            mChannelHandler.updateGroups(mContext);
            SearchAdapter.this.notifyDataSetChanged();
        }
    }

}
