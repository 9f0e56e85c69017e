/*
 * Shows one card per channel, each with a header, a toolbar menu for favorites and groups, and
 * optionally a list of the channel's TV shows. getItemViewType reports how many show slots a card
 * needs, onCreateViewHolder inflates that many slot views, and onBindViewHolder fills them,
 * skipping shows that have ended when a cap is set. populateViewholder is static so other screens
 * can fill cards the same way; its menu listeners toggle favorite and group membership through
 * ChannelHandler and save it. An id-to-position map lets notifyChannelChange refresh single cards.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaratro.guiatvandroid.ChannelActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter< ChannelAdapter.ChannelViewHolder> {
    private List<Channel> mChannelList;
    /**
     * Shows per channel id, in display order; null when the adapter is built without shows, in
     * which case every card shows only its header.
     */
    private HashMap<Integer, ArrayList<TvShow>> mShowList;
    /**
     * Channel id to adapter position, rebuilt with the list so notifyChannelChange can refresh
     * cards by id.
     */
    private HashMap<Integer, Integer> mChannelPos = new HashMap<>();
    /**
     * Cap on show rows per card; 0 means no cap and also turns off the skipping of finished shows
     * during binding.
     */
    private Integer mMaxElementsInList = 0;
    private Activity mActivity;
    private ChatHandler mChatHandler;

    public ChannelAdapter(Activity context, List<Channel> channelList) {
        mActivity = context;
        // This form has no show list, so every card gets view type 0 and its show area hidden.
        updateList(channelList);
    }

    public ChannelAdapter(Activity context, List<Channel> channelList,
                          HashMap<Integer, ArrayList<TvShow>> showList, Integer maxElementsInList) {
        mShowList = showList;
        mChannelList = channelList;

        // Builds the id-to-position map, e.g. channels [7, 3] give 7→0 and 3→1; if an id repeats,
        // its later position wins.
        int x = 0;
        for (Channel c: mChannelList) {
            mChannelPos.put(c.getId(), x++);
        }

        mActivity = context;
        mMaxElementsInList = maxElementsInList;
    }

    /**
     * Replaces the list and rebuilds the id-to-position map; it sends no change notification
     * itself.
     */
    public void updateList(List<Channel> channelList){
        mChannelList = channelList;
        mChannelPos.clear();
        int x = 0;
        for (Channel c: mChannelList) {
            mChannelPos.put(c.getId(), x++);
        }
    }

    /**
     * Ids not in the current list are ignored; each known id refreshes only its own card.
     */
    public void notifyChannelChange(ArrayList<Integer> channelIds){
        for (Integer channelId: channelIds) {
            if(mChannelPos.containsKey(channelId))
                notifyItemChanged(mChannelPos.get(channelId));
        }
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder channelViewHolder, int position) {
        Channel ci = mChannelList.get(position);
        populateViewholder(mActivity, channelViewHolder,  ci, this, mChatHandler);

        if(mShowList != null && mShowList.containsKey(ci.getId())){
            TvShow tvShow;
            Long unixTime = DateTime.unixTime();
            // x is the slot index and y the show index; they advance separately because a skipped
            // show consumes a show but not a slot.
            for (int x = 0, y = 0; x < channelViewHolder.channelList.getChildCount(); ++x) {
                // Once y runs past the channel's shows, tvShow is null and the remaining slots are
                // hidden.
                tvShow = mShowList.get(ci.getId()).size() > y?mShowList.get(ci.getId()).get(y):null;
                View tvShowView = channelViewHolder.channelList.getChildAt(x);
                if (tvShow != null) {
                    // Already finished shows are skipped and their slot is reused
                    if(mMaxElementsInList != 0 && tvShow.getEnd() <= unixTime) {
                        // With a cap of 3 and shows [ended, B, C, D], the ended show decrements x
                        // so B lands in slot 0, then C and D fill slots 1 and 2; with [ended, B]
                        // only slot 0 is filled and slot 1 is hidden.
                        x--;
                    } else {
                        tvShowView.setVisibility(View.VISIBLE);
                        // A new TvshowAdapter holder wraps the existing slot view so
                        // TvshowAdapter's own fill code can be reused.
                        TvshowAdapter.ViewHolder viewHolder = new TvshowAdapter.ViewHolder(tvShowView);
                        TvshowAdapter.populateViewholder(mActivity, viewHolder, tvShow);
                    }
                    y++;
                } else {
                    tvShowView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The view type is the number of show slots a card needs, so cards with different counts never
     * share recycled views: e.g. 5 shows with a cap of 3 gives 3, and no shows or no show list
     * gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        Integer numberOfItems = 0;
        if(mShowList != null && mShowList.containsKey(mChannelList.get(position).getId())){
            numberOfItems = mShowList.get(mChannelList.get(position).getId()).size();
            if(mMaxElementsInList != 0 && numberOfItems > mMaxElementsInList)
                numberOfItems = mMaxElementsInList;
        }
        return numberOfItems;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflateViewholder(viewGroup);

        // Type 0 hides the show list; otherwise one channel_tvshow_item is appended per slot,
        // which binding later fills or hides.
        if(viewType == 0) {
            itemView.findViewById(R.id.tvshow_list).setVisibility(View.GONE);
        }
        else {
                for(int x = 0;x < viewType; x++) {
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.channel_tvshow_item, (LinearLayout) itemView.findViewById(R.id.tvshow_list), true);
                }
        }

        return new ChannelViewHolder(itemView);
    }

    //We use this static method to allow the rest of fragments/activies to inflate the view holders.
    public static View inflateViewholder(ViewGroup viewGroup){
        return  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_cardview, viewGroup, false);
    }

    /**
     * Fills a card's header and toolbar menu; the given adapter is the one refreshed after a new
     * group is created from this card.
     */
    public static void populateViewholder(
            final Context context, final ChannelViewHolder viewHolder, final Channel channel, final RecyclerView.Adapter adapter, ChatHandler chatHandler){
        final ChannelHandler channelHandler = ChannelHandler.instance(context);

        viewHolder.channelName.setText(channel.getName());
        viewHolder.channelCategory.setText(channel.getLocaleType());
        viewHolder.channelHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header opens the channel's own screen.
                ChannelActivity.opening(context, channel.getId());
            }
        });

        channel.getLogo(context, viewHolder.channelLogo);

        Menu menu =  viewHolder.toolbar.getMenu();

        UI.channelMenuSetFavoriteButton(context, menu.findItem(R.id.action_favorite_button), channel.getId(), channelHandler);
        menu.findItem(R.id.action_favorite_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                UI.channelMenuToggleFavoriteButton(context, item, channel.getId(), channelHandler);
                // Returning false leaves the click unconsumed, as with the other menu listeners
                // here.
                return false;
            }
        });

        // Groups created after this holder was built have no menu item yet, so one is added with
        // the same group, id and order as in the holder's constructor.
        for (Group group: channelHandler.getGroups().values()) {
            MenuItem menuItem = menu.findItem(group.id);
            if(menuItem == null) {
                menu.add(R.id.submenu1, group.id, 1, group.name)
                        .setCheckable(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem = menu.findItem(group.id);
            }
            // Check state and listener are reset on every bind because holders move between
            // channels.
            menuItem.setChecked(channelHandler.isGroupChannel(group.id, channel.getId()));
            menuItem.setOnMenuItemClickListener(
                    new OnMenuItemClickListener(context, group.id, channel.getId() ));
        }


        menu.findItem(R.id.add_group_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                UI.addNewGroupDialog(
                        context, new GroupDialogCallback(context, channel.getId(), adapter));
                return false;
            }
        });
    }

    /**
     * Called by the new-group dialog: the new group receives this card's channel, groups are
     * saved, and the adapter is refreshed so cards rebind and add the missing group item.
     */
    private static class GroupDialogCallback implements UI.GroupDialogCallback {

        Context mContext;
        ChannelHandler mChannelHandler;
        Integer mChannelId;
        RecyclerView.Adapter mAdapter;

        GroupDialogCallback(Context context, Integer channelId, RecyclerView.Adapter adapter){
            mContext = context;
            mChannelHandler = ChannelHandler.instance(mContext);
            mChannelId = channelId;
            mAdapter = adapter;
        }

        @Override
        public void onCreateGroup(Integer groupId) {
            mChannelHandler.getGroup(groupId).addChannel(mChannelId);
            mChannelHandler.updateGroups(mContext);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDismissCreate() {

        }
    }

    /**
     * Toggles one channel's membership in one group from its menu item; removing asks for
     * confirmation first, while adding happens at once.
     */
    private static class OnMenuItemClickListener implements MenuItem.OnMenuItemClickListener{
        Context mContext;
        ChannelHandler mChannelHandler;
        Integer mGroupId;
        Integer mChannelId;

        OnMenuItemClickListener(Context context, Integer groupId, Integer channelId){
            mContext = context;
            mChannelHandler = ChannelHandler.instance(mContext);
            mGroupId = groupId;
            mChannelId = channelId;
        }

        private void update(MenuItem item){
            // The check mark takes toogleChannel's returned state, then the groups are saved.
            item.setChecked(mChannelHandler.getGroup(mGroupId).toogleChannel(mChannelId));
            mChannelHandler.updateGroups(mContext);
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            if(mChannelHandler.isGroupChannel(mGroupId, mChannelId)){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.action_remove_from_group));
                alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        update(item);
                    }
                });

                alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Declining only closes the dialog; membership and the check mark stay as
                        // they were.
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else{
                update(item);
            }
            return false;
        }
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        protected View view;
        protected TextView channelName;
        protected TextView channelCategory;
        protected RelativeLayout channelHeader;
        protected ImageView channelLogo;
        protected LinearLayout channelList;
        protected Toolbar toolbar;

        public ChannelViewHolder(View v) {
            super(v);
            view = v.findViewById(R.id.cardview_layout);
            channelName = (TextView) v.findViewById(R.id.channel_name);
            channelCategory = (TextView) v.findViewById(R.id.channel_category);
            channelHeader = (RelativeLayout) v.findViewById(R.id.channel_header);
            channelLogo = (ImageView) v.findViewById(R.id.channel_logo);
            channelList = (LinearLayout) v.findViewById(R.id.tvshow_list);

            toolbar = ((Toolbar) v.findViewById(R.id.channel_menu));
            // The mini_channel menu gets a checkable item for each group existing now, using the
            // group id as item id so populateViewholder can find it again.
            toolbar.inflateMenu(R.menu.mini_channel);

            Menu menu =  toolbar.getMenu();
            for (Group group : ChannelHandler.instance(toolbar.getContext()).getGroups().values()) {
                menu.add(R.id.submenu1, group.id, 1, group.name)
                        .setCheckable(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // Order 2 places this item after the group items, which use order 1.
            menu.add(
                    R.id.submenu1, R.id.add_group_button, 2, R.string.action_add_channel_to_new_group)
                    .setIcon(R.drawable.ic_add_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
}
