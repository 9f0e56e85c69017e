/*
 * Shows the user's chats as swipeable rows with the channel's name, category, logo and an unread
 * badge. The adapter holds clones of ChatHandler's chats in chatList and their ids in chatPos, two
 * lists kept index-aligned. listUpdated reconciles both lists with a fresh list from ChatHandler
 * and sends insert, remove, move and change notifications instead of a full refresh. Swiping a row
 * away unregisters that chat and, on device_type 1, also closes the detail fragment showing it.
 */
package com.quaratro.guiatvandroid.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.ChatActivity;
import com.quaratro.guiatvandroid.ChatFragment;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Chat;

import github.nisrulz.recyclerviewhelper.RVHViewHolder;

import java.util.ArrayList;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ItemViewHolder> implements GroupsBaseAdapter {

    ArrayList<Chat> chatList = new ArrayList<>();
    ArrayList<Integer> chatPos = new ArrayList<>();
    Context mContext;
    ChannelHandler mChannelHandler;
    ChatHandler mChatHandler;

    /**
     * Row holder; the touch-helper callbacks tint the row light gray while it is selected and
     * clear the tint afterwards.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements RVHViewHolder {
        public final TextView textView;
        public final TextView subtitleView;
        public final View foreground;
        public final ImageView channelLogo;
        public final TextView badge;

        public ItemViewHolder (View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.channel_name);
            subtitleView = (TextView) itemView.findViewById(R.id.channel_category);
            foreground = itemView.findViewById(R.id.foreground);
            channelLogo = (ImageView) itemView.findViewById(R.id.channel_logo);
            badge = (TextView) itemView.findViewById(R.id.chat_badget);

            // Both swipe underlay images show the logout icon, whichever way the row is swiped.
            ImageView rightTrash = (ImageView) itemView.findViewById(R.id.right_trash);
            rightTrash.setImageResource(R.drawable.ic_logout_white_48dp);

            ImageView leftTrash = (ImageView) itemView.findViewById(R.id.left_trash);
            leftTrash.setImageResource(R.drawable.ic_logout_white_48dp);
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
    /**
     * Takes an initial snapshot; clones are stored so listUpdated later compares the fresh list
     * against what the adapter last showed.
     */
    public ChatsAdapter(Context context) {
        mContext = context;
        mChannelHandler = ChannelHandler.instance(mContext);
        mChatHandler = ChatHandler.instance(mContext);
        for (Chat c : mChatHandler.getChatList(context)) {
            chatList.add(c.clone());
            chatPos.add(c.id);
        }
    }

    @Override
    public ChatsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_item, parent, false);
        return new ChatsAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatsAdapter.ItemViewHolder holder, int position) {
        final Chat chat = chatList.get(position);
        // Resets the foreground offset, as a recycled holder may still carry a swipe translation.
        holder.itemView.findViewById(R.id.foreground).setTranslationX(0);
        // This chat id tag is what onItemDismiss compares with the open detail fragment's chat id.
        holder.itemView.setTag(chat.id);
        Channel channel = mChannelHandler.getChannel(chat.id);
        holder.textView.setText(channel.getName());
        holder.subtitleView.setText(channel.getLocaleType());
        channel.getLogo(holder.channelLogo.getContext(), holder.channelLogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.opening((Activity) v.getContext(), chat.id);
            }
        });
        // The badge is shown only when the unread count is above zero.
        holder.badge.setVisibility(chat.unread > 0 ? View.VISIBLE : View.GONE);
        holder.badge.setText(chat.unread.toString());
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder, int direction) {
        // The chat id is taken from chatPos at the holder's current adapter position, which relies
        // on chatPos staying aligned with chatList.
        mChatHandler.unregisterChat(viewHolder.itemView.getContext(), chatPos.get(viewHolder.getAdapterPosition()));
        if (viewHolder.itemView.getContext().getResources().getInteger(R.integer.device_type) == 1) {
            // Only a fragment tagged detail_fragment whose chat id equals the dismissed row's tag
            // is removed.
            Fragment f = ((AppCompatActivity) viewHolder.itemView.getContext()).getSupportFragmentManager().findFragmentByTag("detail_fragment");
            if (f != null && viewHolder.itemView.getTag().equals(((ChatFragment) f).getChatId())) {
                ((AppCompatActivity) viewHolder.itemView.getContext()).getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDismiss(int position, int direction) {}

    /**
     * Reconciles in three passes: append new ids, drop vanished ids, then move rows into the new
     * order or refresh changed unread counts. Example: old ids [5, 7, 9] and new ids [9, 5]:
     * nothing is appended; 7 is removed at index 1 giving [5, 9]; 9 then moves from index 1 to 0
     * giving [9, 5], and 5 already sits at index 1 so only its unread count is compared.
     */
    public void listUpdated(Context context) {
        ArrayList<Chat> newList = new ArrayList<>();
        ArrayList<Integer> newPos = new ArrayList<>();
        for (Chat c : mChatHandler.getChatList(context)) {
            newList.add(c.clone());
            newPos.add(c.id);
            // New chats are first appended at the end; the third pass moves them to their proper
            // index.
            if (!chatPos.contains(c.id)) {
                chatPos.add(c.id);
                chatList.add(c.clone());
                notifyItemInserted(chatList.size() - 1);
            }
        }
        //delete
        for (int x = 0; x < chatPos.size(); x++) {
            Integer cid = chatPos.get(x);
            if (!newPos.contains(cid)) {
                chatPos.remove(x);
                chatList.remove(x);
                notifyItemRemoved(x);
                // Steps back so the element that shifted into index x is examined too.
                x--;
            }
        }
        //change
        for (Integer cid : newPos) {
            // Indices are looked up afresh each time because every move shifts the other entries.
            if (chatPos.indexOf(cid) != newPos.indexOf(cid)) {
                int oldPos = chatPos.indexOf(cid);
                chatPos.remove(oldPos);
                chatPos.add(newPos.indexOf(cid), cid);
                chatList.remove(oldPos);
                chatList.add(newPos.indexOf(cid), newList.get(newPos.indexOf(cid)).clone());
                notifyItemMoved(oldPos, newPos.indexOf(cid));
                // The moved row is also rebound so it shows the fresh clone's data.
                notifyItemChanged(newPos.indexOf(cid));
            } else if (!newList.get(newPos.indexOf(cid)).unread.equals(chatList.get(chatPos.indexOf(cid)).unread)) {
                chatList.get(chatPos.indexOf(cid)).unread = newList.get(newPos.indexOf(cid)).unread;
                notifyItemChanged(chatPos.indexOf(cid));
            }
        }

    }
}
