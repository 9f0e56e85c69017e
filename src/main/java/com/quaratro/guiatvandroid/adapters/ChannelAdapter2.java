/*
 * Flattens a list of channels and their TV shows into one RecyclerView position space, with a
 * header row per channel followed by its show rows or by a single placeholder row when the channel
 * has no show list. The three HashMaps index that space: a position in mChannels is a header, one
 * in mShows is a show, and any other position below nElements is a placeholder. fill rebuilds the
 * maps and nElements together, and getItemViewType, onCreateViewHolder and onBindViewHolder all
 * read them by position. Header rows carry a toolbar menu that toggles the channel's favourite
 * state and its group memberships through ChannelHandler.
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
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectedItemsAdapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they are
     * boxed Integers, so they are compared with equals.
     */
    public static Integer TYPE_HEADER = 0;
    public static Integer TYPE_TVSHOW = 1;
    public static Integer TYPE_NOEMISSION = 2;

    /**
     * Total row count reported by getItemCount, and the next free position while the maps are
     * being built.
     */
    private Integer nElements = 0;
    /**
     * Channel id to the position of that channel's header row, so notifyHeaderChange can refresh
     * one header without a full rebind.
     */
    private HashMap<Integer, Integer> mChannelsPos = new HashMap<>();
    /**
     * Position to channel for header rows, and in mShows position to show; the key sets cannot
     * overlap within one build because each position comes from a single nElements++.
     */
    private HashMap<Integer, Channel> mChannels = new HashMap<>();
    private HashMap<Integer, TvShow> mShows = new HashMap<>();

    public ChannelAdapter2() {}

    public ChannelAdapter2(Activity context, List<Channel> channelList) {

    }

    /**
     * Lays rows out exactly as fill does, but without notifying. Example with maxElementsInList 2:
     * channel A with shows s1, s2, s3 and channel B with no entry in showList give A at 0, s1 at
     * 1, s2 at 2, B at 3 and a placeholder at 4, so nElements ends at 5.
     */
    public ChannelAdapter2(final Activity context, List<Channel> channelList, HashMap<Integer, ArrayList<TvShow>> showList, Integer maxElementsInList) {
        selectedItems.clear();
        for (Channel c : channelList) {
            mChannelsPos.put(c.getId(), nElements);
            mChannels.put(nElements++, c);
            // A channel whose id maps to an empty list gets only its header row and no
            // placeholder.
            if (showList.containsKey(c.getId())) {
                Integer nItems = 0;
                for (TvShow s : showList.get(c.getId())) {
                    mShows.put(nElements++, s);
                    nItems++;
                    // A limit of zero or less means no cap; otherwise the loop stops once exactly
                    // maxElementsInList shows have been placed.
                    if (maxElementsInList > 0 && nItems.equals(maxElementsInList)) {
                        break;
                    }
                }
            } else {
                // Reserves one position that is in neither map, which getItemViewType reports as
                // TYPE_NOEMISSION.
                nElements++;
            }
        }
    }

    /**
     * Resets the counter and all three maps first so positions from an earlier layout cannot
     * survive into the new one, then rebuilds the layout the same way as the four-argument
     * constructor.
     */
    public void fill(final Activity context, List<Channel> channelList, HashMap<Integer, ArrayList<TvShow>> showList, Integer maxElementsInList) {
        this.nElements = 0;
        this.mShows.clear();
        this.mChannels.clear();
        this.mChannelsPos.clear();
        selectedItems.clear();
        for (Channel c : channelList) {
            mChannelsPos.put(c.getId(), nElements);
            mChannels.put(nElements++, c);
            if (showList.containsKey(c.getId())) {
                Integer nItems = 0;
                for (TvShow s : showList.get(c.getId())) {
                    mShows.put(nElements++, s);
                    nItems++;
                    if (maxElementsInList > 0 && nItems.equals(maxElementsInList)) {
                        break;
                    }
                }
            } else {
                nElements++;
            }
        }
        // Any position may have shifted, so a whole data-set change is signalled rather than item
        // ranges.
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the header rows of the given channel ids; ids absent from the current layout
     * are skipped.
     */
    public void notifyHeaderChange(ArrayList<Integer> channelIds) {
        for (Integer channelId: channelIds) {
            if (mChannelsPos.containsKey(channelId) && mChannels.containsKey(mChannelsPos.get(channelId))) {
                notifyItemChanged(mChannelsPos.get(channelId));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Placeholder rows match neither branch and are left unbound, as their layout is static.
        if (TYPE_HEADER.equals(getItemViewType(position))) {
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            final Channel channel = mChannels.get(position);
            final ChannelHandler channelHandler = ChannelHandler.instance(context);
            viewHolder.channelName.setText(channel.getName());
            viewHolder.channelCategory.setText(channel.getLocaleType());
            // Listeners are set on every bind because holders are recycled across channels and
            // each closure captures this row's channel.
            viewHolder.channelHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelActivity.opening(context, channel.getId());
                }
            });
            channel.getLogo(context, viewHolder.channelLogo);
            // The holder's menu was built once at creation, so its favourite item and group items
            // are refreshed here for the channel now bound.
            Menu menu = viewHolder.toolbar.getMenu();
            UI.channelMenuSetFavoriteButton(context, menu.findItem(R.id.action_favorite_button), channel.getId(), channelHandler);
            menu.findItem(R.id.action_favorite_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    UI.channelMenuToggleFavoriteButton(context, item, channel.getId(), channelHandler);
                    return false;
                }
            });
            // Groups created after this holder was inflated have no menu item yet, so one is added
            // on demand with the group id as item id; each item's checked state then mirrors
            // whether the channel belongs to that group.
            for (Group group: channelHandler.getGroups().values()) {
                MenuItem menuItem = menu.findItem(group.id);
                if (menuItem == null) {
                    menu.add(R.id.submenu1, group.id, 1, group.name).setCheckable(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menuItem = menu.findItem(group.id);
                }
                menuItem.setChecked(channelHandler.isGroupChannel(group.id, channel.getId()));
                menuItem.setOnMenuItemClickListener(new OnMenuItemClickListener(context, group.id, channel.getId()));
            }
            // Opens the new-group dialog; when a group is created, GroupDialogCallback adds this
            // channel to it.
            menu.findItem(R.id.add_group_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    UI.addNewGroupDialog(context, new GroupDialogCallback(context, channel.getId()));
                    return false;
                }
            });
        } else if (TYPE_TVSHOW.equals(getItemViewType(position))) {
            // Show rows are bound by TvshowAdapter's static helper, which receives this adapter as
            // its SelectedItemsAdapter.
            TvshowAdapter.populateViewholder(context, (TvshowAdapter.ViewHolder) holder, mShows.get(position), this);
        }
    }

    @Override
    public int getItemCount() {
        // Counts header, show and placeholder rows alike.
        return nElements;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The final branch inflates the placeholder layout for TYPE_NOEMISSION and for any other
        // code.
        if (TYPE_HEADER.equals(viewType)) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_header_item, viewGroup, false);
            return new ChannelViewHolder(v);
        } else if (TYPE_TVSHOW.equals(viewType)) {
            return new TvshowAdapter.ViewHolder(TvshowAdapter.inflateViewholder(viewGroup));
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_emission_item, viewGroup, false);
            return new NoEmissionViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header membership is checked first; a position in neither map is a placeholder.
        if (mChannels.containsKey(position)) {
            return TYPE_HEADER;
        } else if (mShows.containsKey(position)) {
            return TYPE_TVSHOW;
        } else {
            return TYPE_NOEMISSION;
        }
    }

    /**
     * Holder for placeholder rows; it keeps no view references because onBindViewHolder never
     * touches it.
     */
    public static class NoEmissionViewHolder extends RecyclerView.ViewHolder {

        public NoEmissionViewHolder(View v) {
            super(v);
        }
    }
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        protected TextView channelName;
        protected TextView channelCategory;
        protected RelativeLayout channelHeader;
        protected ImageView channelLogo;
        protected LinearLayout channelList;
        protected Toolbar toolbar;

        /**
         * Pads the header horizontally by card_margin and builds the menu once per holder: the
         * mini_channel items, one checkable item per existing group at order 1, and the
         * add-to-new-group item at order 2 so it sorts after the group items.
         */
        public ChannelViewHolder(View v) {
            super(v);
            channelName = (TextView) v.findViewById(R.id.channel_name);
            channelCategory = (TextView) v.findViewById(R.id.channel_category);
            channelHeader = (RelativeLayout) v.findViewById(R.id.channel_header);
            channelHeader.setPadding(
                    v.getContext().getResources().getDimensionPixelOffset(R.dimen.card_margin),
                    0,
                    v.getContext().getResources().getDimensionPixelOffset(R.dimen.card_margin),
                    0
            );
            channelLogo = (ImageView) v.findViewById(R.id.channel_logo);
            channelList = (LinearLayout) v.findViewById(R.id.tvshow_list);
            toolbar = (Toolbar) v.findViewById(R.id.channel_menu);
            toolbar.inflateMenu(R.menu.mini_channel);
            Menu menu = toolbar.getMenu();
            for (Group group : ChannelHandler.instance(toolbar.getContext()).getGroups().values()) {
                menu.add(R.id.submenu1, group.id, 1, group.name).setCheckable(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            menu.add(R.id.submenu1, R.id.add_group_button, 2, R.string.action_add_channel_to_new_group).setIcon(R.drawable.ic_add_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
    /**
     * Handles a click on one group item for one channel: adding to the group happens at once,
     * while removing asks for confirmation first, and both paths end in update.
     */
    private class OnMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

        Context mContext;
        ChannelHandler mChannelHandler;
        Integer mGroupId;
        Integer mChannelId;

        OnMenuItemClickListener (Context context, Integer groupId, Integer channelId) {
            mContext = context;
            mChannelHandler = ChannelHandler.instance(mContext);
            mGroupId = groupId;
            mChannelId = channelId;
        }

        /**
         * Toggles the channel in the group and uses toogleChannel's result as the checked state,
         * so the check mark follows the group rather than the menu, then calls updateGroups.
         */
        private void update (MenuItem item) {
            item.setChecked(mChannelHandler.getGroup(mGroupId).toogleChannel(mChannelId));
            mChannelHandler.updateGroups(mContext);
        }
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            if (mChannelHandler.isGroupChannel(mGroupId, mChannelId)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(mContext.getResources().getString(R.string.action_remove_from_group));
                alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        update(item);
                    }
                });
                alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining leaves both the group and the check mark unchanged.
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                update(item);
            }
            return false;
        }
    }

    /**
     * Receives the outcome of the new-group dialog opened from a header's menu.
     */
    private class GroupDialogCallback implements UI.GroupDialogCallback {

        Context mContext;
        ChannelHandler mChannelHandler;
        Integer mChannelId;

        GroupDialogCallback(Context context, Integer channelId) {
            mContext = context;
            mChannelHandler = ChannelHandler.instance(mContext);
            mChannelId = channelId;
        }

        public void onCreateGroup(Integer groupId) {
            mChannelHandler.getGroup(groupId).addChannel(mChannelId);
            mChannelHandler.updateGroups(mContext);
            // A full rebind makes each header menu add an item for the new group through the
            // on-demand path in onBindViewHolder.
            notifyDataSetChanged();
        }

        public void onDismissCreate() {}
    }
}
