/*
 * Shows the same channel list as its parent but ticks the channels that have a chat, using
 * ChatHandler instead of favorites or groups. Binding asks ChatHandler whether a chat exists for
 * the channel, and a click toggles it, with the icon following the returned state.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.utils.Drawables;

public class AddChatAdapter extends AddChannelAdapter {
    ChatHandler mChatHandler;

    public AddChatAdapter(Activity context, Integer groupId){
        super(context, groupId);
        // The group id only reaches the parent, which loads the channel list; binding and tic here
        // do not look at it.
        mChatHandler = ChatHandler.instance(context);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position) {
        final Channel channel = currentChannels.get(position);
        holder.channelName.setText(channel.getName());
        holder.channelCategory.setText(channel.getLocaleType());
        channel.getLogo(holder.channelLogo.getContext(), holder.channelLogo);
        // A non-null result from getChat marks the channel as ticked.
        Boolean ischat = mChatHandler.getChat(holder.itemView.getContext(), channel.getId()) != null;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon follows the boolean toogleChat returns, so it shows the state after the
                // toggle.
                tic(holder.tic, mChatHandler.toogleChat(holder.tic.getContext(), channel.getId()));
            }
        });
        tic(holder.tic, ischat);
    }

    @Override
    protected void tic(ImageView tic, Boolean checked){

        // Both states use the same chat icon and differ only in tint: colorAccent when checked,
        // color54Black otherwise; each is still built once and shared across rows.
        if (checked && iconFilled == null) {
            iconFilled = Drawables.getDrawable(activity, R.drawable.ic_chat_black_24dp);
            Drawables.drawableTint(activity, iconFilled, R.color.colorAccent);
        }
        else if (iconVoid == null) {
            iconVoid = Drawables.getDrawable(activity, R.drawable.ic_chat_black_24dp);
            Drawables.drawableTint(activity, iconVoid, R.color.color54Black);
        }
        tic.setImageDrawable(checked ? iconFilled : iconVoid);
    }
}
