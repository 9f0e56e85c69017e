package com.quaratro.guiatvandroid.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.quaratro.guiatvandroid.objects.Chat;
import com.quaratro.guiatvandroid.utils.Http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The chat rooms the user joined (one per channel, room id = channel id), with the last message
 * read and the unread count of each, kept in preferences across starts. The server tells each
 * room's newest message and unread count (user/chat/count/since) when the handler starts and each
 * time the list of rooms is read.
 */
public class ChatHandler {

    private static final String PREFERENCES = "CHAT_LIST";
    private static final String CHATS = "CHATS";
    public static final String COUNT_UPDATE = "messageCountUpdate";

    private static ChatHandler instance;
    private final LinkedHashMap<Integer, Chat> chats = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean counting = false;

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
        updateCounts(context);
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private void save(Context context) {
        preferences(context).edit().putString(CHATS, toJson().toString()).apply();
    }

    /** Each room as [id, last, lastest, unread], as Chat(JSONArray) reads it, ids quoted. */
    private JSONArray toJson() {
        JSONArray list = new JSONArray();
        for (Chat chat : chats.values()) {
            list.put(new JSONArray().put(chat.id).put(chat.last).put(chat.lastest).put(chat.unread));
        }
        return list;
    }

    /**
     * Asks the server for the newest message and unread count of each joined room, one request at
     * a time. A room whose last read message moved meanwhile keeps its own count.
     */
    private void updateCounts(Context context) {
        if (counting || chats.isEmpty()) {
            return;
        }
        counting = true;
        final Context app = context.getApplicationContext();
        try {
            Http.getMessagesCountSince(app, toJson().toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            counting = false;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String body = response.body().string();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            counting = false;
                            setCounts(app, body);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            counting = false;
        }
    }

    private void setCounts(Context context, String body) {
        ArrayList<Integer> changed = new ArrayList<>();
        try {
            JSONArray counts = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < counts.length(); i++) {
                Chat count = new Chat(counts.getJSONArray(i));
                Chat chat = chats.get(count.id);
                if (chat != null && chat.last.equals(count.last)
                        && (!chat.lastest.equals(count.lastest) || !chat.unread.equals(count.unread))) {
                    chat.lastest = count.lastest;
                    chat.unread = count.unread;
                    changed.add(chat.id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!changed.isEmpty()) {
            save(context);
            countUpdatedBroadcast(context, changed);
        }
    }

    /** The joined room, or null. */
    public Chat getChat(Context context, Integer chatId) {
        return chats.get(chatId);
    }

    /** Joined rooms, the one with the newest message first. */
    public ArrayList<Chat> getChatList(Context context) {
        updateCounts(context);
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

    /** Keeps the chat's last read message and unread count, while the room is joined. */
    public void setChatLast(Context context, Chat chat) {
        if (chats.containsKey(chat.id)) {
            chats.put(chat.id, chat);
            save(context);
        }
    }

    public void countUpdatedBroadcast(Context context, Integer chatId) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(chatId);
        countUpdatedBroadcast(context, ids);
    }

    private void countUpdatedBroadcast(Context context, ArrayList<Integer> chatIds) {
        context.sendBroadcast(new Intent(COUNT_UPDATE).putIntegerArrayListExtra(COUNT_UPDATE, chatIds));
    }
}
