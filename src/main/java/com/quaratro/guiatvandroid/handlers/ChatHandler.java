package com.quaratro.guiatvandroid.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaratro.guiatvandroid.objects.Chat;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The chat rooms the user joined (one per channel, room id = channel id), with the last message
 * read and the unread count of each, kept in preferences across starts.
 */
public class ChatHandler {

    private static final String PREFERENCES = "CHAT_LIST";
    private static final String CHATS = "CHATS";
    public static final String COUNT_UPDATE = "messageCountUpdate";

    private static ChatHandler instance;
    private final LinkedHashMap<Integer, Chat> chats = new LinkedHashMap<>();

    public static synchronized ChatHandler instance(Context context) {
        if (instance == null) {
            instance = new ChatHandler(context);
        }
        return instance;
    }

    private ChatHandler(Context context) {
        try {
            JSONArray stored = new JSONArray(preferences(context).getString(CHATS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                Chat chat = new Chat(stored.getJSONArray(i));
                chats.put(chat.id, chat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void save(Context context) {
        preferences(context).edit().putString(CHATS, chats.values().toString()).apply();
    }

    /** The joined room, or null. */
    public Chat getChat(Context context, Integer chatId) {
        return chats.get(chatId);
    }

    /** Joined rooms, the one with the newest message first. */
    public ArrayList<Chat> getChatList(Context context) {
        ArrayList<Chat> list = new ArrayList<>(chats.values());
        Collections.sort(list);
        return list;
    }

    /**
     * Joins the room, or returns it if already joined. A new room counts what was said before
     * joining as read: its last message id is the joining time, in the form of the server's ids
     * (8 hex digits of the time in seconds first).
     */
    public Chat registerChat(Context context, Integer roomId) {
        Chat chat = chats.get(roomId);
        if (chat == null) {
            chat = new Chat(roomId);
            chat.last = String.format("%08x", System.currentTimeMillis() / 1000) + "0000000000000000";
            chat.lastest = chat.last;
            chats.put(roomId, chat);
            save(context);
            countUpdatedBroadcast(context, roomId);
        }
        return chat;
    }

    public void unregisterChat(Context context, Integer chatId) {
        if (chats.remove(chatId) != null) {
            save(context);
            countUpdatedBroadcast(context, chatId);
        }
    }

    /** Joins or leaves the room; returns true when it is now joined. */
    public Boolean toogleChat(Context context, Integer channelId) {
        if (chats.containsKey(channelId)) {
            unregisterChat(context, channelId);
            return false;
        }
        registerChat(context, channelId);
        return true;
    }

    /** Keeps the chat's last read message and unread count. */
    public void setChatLast(Context context, Chat chat) {
        chats.put(chat.id, chat);
        save(context);
    }

    public void countUpdatedBroadcast(Context context, Integer chatId) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(chatId);
        context.sendBroadcast(new Intent(COUNT_UPDATE).putIntegerArrayListExtra(COUNT_UPDATE, ids));
    }
}
