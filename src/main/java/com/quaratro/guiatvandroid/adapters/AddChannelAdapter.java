/*
 * Lists every channel from ChannelHandler with a tick icon per row, and lets the user toggle each
 * channel either in favorites (group id 0) or in the group given to the constructor. Binding reads
 * the current state from the handler, and each click toggles it, sets the icon from the returned
 * state and saves the change through updateFavorites or updateGroups. filter rebuilds the list
 * from the handler, optionally narrowed by lowercased text, and resumeNotifyDataSetChanged
 * reapplies the last filter. tic draws the icons, creating each tinted drawable once and sharing
 * it across rows.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.utils.Drawables;

import java.util.ArrayList;
import java.util.Locale;

public class AddChannelAdapter extends RecyclerView.Adapter<AddChannelAdapter.ChannelViewHolder> {

    /**
     * Last filter text, already lowercased; empty means every channel is shown, and
     * resumeNotifyDataSetChanged reapplies it.
     */
    protected String filter = "";
    /**
     * Group whose membership the ticks show and toggle; 0 selects favorites instead, both in
     * binding and in the icon choice of tic.
     */
    protected Integer mGroupId;
    protected Activity activity;
    protected ChannelHandler mChannelHandler;
    protected ArrayList<Channel> currentChannels;
    /**
     * Built lazily by tic and kept for the adapter's life, so every row shows the same filled and
     * the same empty drawable.
     */
    protected Drawable iconFilled;
    protected Drawable iconVoid;

    public AddChannelAdapter(Activity context) {
        activity = context;
    }

    public AddChannelAdapter(Activity context, Integer groupId){
        activity = context;
        mGroupId = groupId;
        mChannelHandler = ChannelHandler.instance(activity);
        // Starts unfiltered, with every channel the handler returns, in the order of its map's
        // values.
        currentChannels = new ArrayList<>(mChannelHandler.getAll().values());
    }


    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.addchannel_item, parent, false);
        return new ChannelViewHolder(activity, itemView);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position) {
        final Channel channel = currentChannels.get(position);
        holder.channelName.setText(channel.getName());
        holder.channelCategory.setText(channel.getLocaleType());
        channel.getLogo(holder.channelLogo.getContext(), holder.channelLogo);

        // The listener is set on every bind because a recycled holder still carries the listener
        // of the channel it showed before.
        if(!mGroupId.equals(0)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toogleChannel's returned state drives the icon, so it matches the group
                    // after the toggle; updateGroups then saves the change.
                    tic(holder.tic, mChannelHandler.getGroup(mGroupId).toogleChannel(channel.getId()));
                    mChannelHandler.updateGroups(holder.itemView.getContext());
                }
            });
            // Initial icon comes from the current membership, before any click.
            tic(holder.tic, mChannelHandler.isGroupChannel(mGroupId, channel.getId()));
        }
        else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tic(holder.tic, mChannelHandler.toogleFavorites(holder.itemView.getContext(), channel.getId()));
                    mChannelHandler.updateFavorites(holder.itemView.getContext());
                }
            });
            tic(holder.tic, mChannelHandler.isFavoriteChannel(channel.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return currentChannels.size();
    }

    /**
     * Reloads from the handler with the stored filter, so changes made elsewhere appear when this
     * screen is shown again.
     */
    public void resumeNotifyDataSetChanged(){
        filter(filter);
        notifyDataSetChanged();
    }

    public void filter(CharSequence charSequence) {
        filter = charSequence.toString().toLowerCase(Locale.getDefault());
        // The old count is read before clearing so the removal notification covers every row that
        // was on screen.
        Integer itemCount = getItemCount();
        currentChannels.clear();
        notifyItemRangeRemoved(0, itemCount);
        mChannelHandler = ChannelHandler.instance(activity);
        // An empty filter loads every channel; otherwise getAll(filter) supplies the matches, e.g.
        // typing "News" searches with "news".
        if (filter.length() == 0){
            currentChannels.addAll(new ArrayList<>(mChannelHandler.getAll().values()));
        }else{
            currentChannels.addAll(mChannelHandler.getAll(filter).values());
        }
        notifyDataSetChanged();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView channelName;
        public TextView channelCategory;
        public ImageView channelLogo;
        public ImageView tic;

        public ChannelViewHolder(Context context, View v) {
            super(v);
            view = v.findViewById(R.id.cardview_layout);
            channelName = (TextView) v.findViewById(R.id.channel_name);
            channelCategory = (TextView) v.findViewById(R.id.channel_category);
            channelLogo = (ImageView) v.findViewById(R.id.channel_logo);
            tic = (ImageView) v.findViewById(R.id.tic);
            // Rows start with an empty checkbox until tic sets the real state during binding.
            tic.setImageDrawable(Drawables.getDrawable(context, R.drawable.ic_check_box_outline_blank_black_24dp));
        }
    }


    protected void tic(ImageView tic , Boolean checked) {

        // Each icon is created and tinted only the first time a row needs it; a checked row with
        // iconFilled already set falls into the else branch, which builds iconVoid only if it is
        // still missing.
        if (checked && iconFilled == null) {
            // Group 0 uses heart icons, any other group uses checkboxes.
            iconFilled = Drawables.getDrawable(
                    activity, mGroupId.equals(0)?R.drawable.ic_favorite_black_24dp:R.drawable.ic_check_box_black_24dp);
            Drawables.drawableTint(activity, iconFilled, R.color.colorAccent);
        }
        else if (iconVoid == null) {
            iconVoid = Drawables.getDrawable(
                    activity, mGroupId.equals(0)?R.drawable.ic_favorite_border_black_24dp:R.drawable.ic_check_box_outline_blank_black_24dp);
            Drawables.drawableTint(activity, iconVoid, R.color.color54Black);
        }
        tic.setImageDrawable(checked ? iconFilled : iconVoid);
    }
}
