/*
 * Shows one chat room as a scrolling list of messages grouped into day sections, with a date
 * header before each day, a sticky header for the top day, a go-to-bottom button and a count
 * badge. The outer view builds the list and buttons, then hands the room to an inner adapter
 * through populate or restore. The adapter holds the sections, pages older and newer messages in
 * through Http as the user scrolls, and can be saved to JSON and rebuilt from it. Live messages
 * enter through addMessage, and read state is written back to the Chat that ChatHandler returns.
 * populate or restore must run before scrolling or any other call that uses the adapter.
 */
package com.quaratro.guiatvandroid.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Chat;
import com.quaratro.guiatvandroid.objects.ChatMessage;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vista del chat guiatv
 * Se unen todos los componentes y se coordinan las llamadas
 */
public class ChatView extends FrameLayout {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Visible only while the last item is not on screen, so its visibility also serves as the
     * "user is not at the bottom" test in addMessage and badgeShow(String).
     */
    private FloatingActionButton gotodown;
    /**
     * Replaced wholesale by populate and restore; every listener below reads this field when it
     * fires, so they always reach the current adapter.
     */
    private ChatAdapter adapter;
    /**
     * Shows how many messages came in while the user was scrolled away from the bottom; the count
     * is the size of adapter.badgeCount.
     */
    private FloatingActionButton badge;

    // Mecanismo para que no pida al server en el primer onResume
    // y solo volver a continuar donde lo dejó
    Boolean doResume = false;

    private OnLongClickMessage onLongClickMessage;
    private ChatHandler chatHandler;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chatHandler = ChatHandler.instance(context);

        inflate(context, R.layout.chat_layout, this);


        recyclerView = (RecyclerView) findViewById(R.id.message_list);

        layoutManager = new LinearLayoutManager(context);
        // Stacking from the end fills a short list from the bottom up, as a chat reads.
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);

        // Drives paging and the bottom controls from the visible range. The adapter field must
        // already be set, because every scroll event calls into it.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            // Positions from either end inside which the next page is asked for. Example: with 50
            // items and the last visible at 31, 31 + 20 = 51 > 50, so addAfter runs.
            private int visibleThreshold = 20;
            int totalItemCount;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                int last = layoutManager.findLastVisibleItemPosition();
                int first = layoutManager.findFirstVisibleItemPosition();
                // Updates the date shown in the sticky header; setStickyHeader does nothing unless
                // the top item belongs to a different day than before.
                adapter.setStickyHeader(first);
                // A dy of zero falls into the else branch, so a scroll event with no vertical
                // movement can ask for older messages when the top is near.
                if (dy > 0)
                {
                    // addAfter itself sends nothing unless loadAfter is true, so repeated scroll
                    // events while a request is pending do not duplicate it.
                    if ((last + visibleThreshold) > totalItemCount )
                        adapter.addAfter();
                }
                else
                {
                    // Fires when the first visible item is within 20 positions of the top, e.g.
                    // first = 20 gives 0 and triggers addBefore.
                    if ((first - visibleThreshold) <= 0 )
                        adapter.addBefore();
                }

                // Reaching the last item counts as having seen everything, so the badge is hidden
                // and its list of message ids cleared.
                if (last == totalItemCount-1) {
                    gotodown.hide();
                    badgeHide();
                } else {
                    gotodown.show();
                    badgeShow();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };


        recyclerView.addOnScrollListener(scrollListener);

        gotodown = (FloatingActionButton) findViewById(R.id.go_to_start);
        badge = (FloatingActionButton) findViewById(R.id.gts_badge);

        // A press either scrolls to the bottom or, when newer pages remain on the server, replaces
        // the list with the latest messages; see addLast.
        gotodown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.addLast();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Rellena el chat por primera vez, si posición la busca desde el último
     * En caso contrario hace un arround up desde donde se quedó
     * @param chatId Id de la sala de chat
     * @param LastId Id del último mensaje que se leyó en la app (puede que node igual al en DB)
     */
    public void populate(Integer chatId, String LastId) {
        // A fresh adapter per room; nothing from a previous room is kept.
        adapter = new ChatAdapter(chatId);
        recyclerView.setAdapter(adapter);

        // The first request asks for messages around LastId, so the list opens where the user
        // stopped reading rather than at the newest message.
        adapter.firstLoad(LastId);
    }

    /**
     * Para que el activy pueda guardar el estado en la instancia antes de salir
     * @return String JSON díoa con toda la info necesaria para el restore
     */
    public String saveState() {
        // The adapter's toString is overridden to produce the JSON that restore expects.
        return adapter.toString();
    }

    /**
     * A partir de la instancia guardada de un adapter desde saveState
     * en otro OnCreate reconstruye toda la el adapter, restaura todos los item
     *
     * @param savedState resultado previo del saveState()
     */
    public void restore(String savedState) {
        // Set first, so the next onResume fetches newer messages instead of treating itself as the
        // first resume after populate.
        doResume = true;
        adapter = new ChatAdapter(savedState);

        // A selection that was saved is announced again with position 0 and no view, so the
        // listener must be attached before restore for the selection state to reach it.
        if (!adapter.getSelected().equals("") && (onLongClickMessage != null)) {
            onLongClickMessage.onSelect(0, adapter.getSelectedOwner(), adapter.getSelected(), null);
        }

        // The adapter is attached only after restoreState has rebuilt sections and positions, so
        // the first layout already sees the right item count.
        recyclerView.setAdapter(adapter);
    }

    public void onResume() {
        // los mensajes que fueron enviados y el user estaba afuera
        // los muestra automáticamente luego de hacer un AddAfter interno
        if (doResume) {
            // The first onResume after populate only sets the flag, because firstLoad already
            // fetched. After that, or after restore, it fetches messages newer than the last
            // loaded one. If loadAfter is already true, scrolling fetches them instead. A first
            // load that failed is asked again.
            if (adapter.failedFirstLoad != null) adapter.firstLoad(adapter.failedFirstLoad);
            if (!adapter.loadAfter) {
                adapter.loadAfter = true;
                adapter.addAfter(true);
            }
        } else {
            doResume = true;
        }

    }

    /**
     * Seteamos que profile recibirá los mensajes
     */
    public void setCurrentProfile(String currentProfile) {
        // Needs an adapter from populate or restore. A change of profile redraws everything,
        // because getItemViewType picks the own-message layout by comparing sender id with this
        // value.
        if (!adapter.currentProfile.equals(currentProfile)) {
            adapter.currentProfile = currentProfile;
            notifySetDataChanged();
        }
    }

    public void notifySetDataChanged() {
        adapter.notifiySectionsDataChange();
    }

    /**
     * Agregamos un mensaje que llegó si corresponde a la sala
     *
     * @param message msg en JSON
     */
    public void addMessage(String message) {
        // The message arrives as JSON; only messages for the room this adapter shows are kept.
        ChatMessage chatMessage = new ChatMessage(message);
        if (chatMessage.room.equals(adapter.chatId)) {
            adapter.addMessage(chatMessage);
            // Runs even when the adapter does not add the message because newer pages are still
            // pending, so the stored Chat still moves its last id forward.
            updateLast(chatMessage);
        }
    }

    public void unselect(View v) {
        if (onLongClickMessage !=null) {
            onLongClickMessage.onUnselect();
        }
        // An empty id means nothing is selected; holders compare against "" when they bind.
        adapter.setSelected("", "");
        if (v != null) {
            v.setBackgroundColor(Drawables.getColor(v.getContext(), android.R.color.transparent));
        }
    }

    public String getText(String messageId) {
        ChatMessage chatMessage = adapter.findMsgById(messageId);
        // Returns an empty string when the id is not in a loaded section.
        return chatMessage != null ? chatMessage.message : "";
    }


    /**
     * Si corresponde al item más nuevo, entonces lo actualizamos
     * @param chatMessage mensaje agregado
     */
    private void updateLast(ChatMessage chatMessage) {
        // Ids are compared as strings, so the stored last id only moves forward when the new id
        // sorts after it, e.g. "b2" after "a9". Unread is reset to zero because the message is
        // being shown in the open room.
        Chat chat = chatHandler.getChat(getContext(), chatMessage.room);
        if (chat.last.compareTo(chatMessage.id) < 0) {
            chat.unread = 0;
            chat.last = chatMessage.id;
            chat.lastest = chatMessage.id;
        }
    }

    private void badgeShow() {
        // With an empty list the badge is left as it is; badgeHide is the only place that hides
        // it.
        if (adapter.badgeCount.size() > 0) {
            badge.setImageDrawable(Drawables.getBadgeNumber(getContext(), ""+adapter.badgeCount.size()));
            badge.show();
        }
    }

    private void badgeShow(String msgId) {
        // A message is counted only while the go-to-bottom button is showing; the contains check
        // keeps an id that arrives twice from being counted twice.
        if (gotodown.getVisibility() == View.VISIBLE) {
            if (!adapter.badgeCount.contains(msgId)) adapter.badgeCount.add(msgId);
        }
        badgeShow();
    }

    private void badgeHide() {
        // Clearing the ids resets the count, so the next badgeShow starts from zero.
        badge.hide();
        adapter.badgeCount.clear();
    }

    public void setOnLongClickMessage(OnLongClickMessage onLongClickMessage) {
        this.onLongClickMessage = onLongClickMessage;
    }

    /**
     * Callback for message selection by long press; onUnselect is called from unselect.
     */
    public interface OnLongClickMessage {
        void onSelect(Integer position, String userId, String messageId, View message);
        void onUnselect();
    }


    /**
     * Adapter que maneja mensajes de chat en secciones de diferentes de días
     */
    private class ChatAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * View type codes returned by getItemViewType and read in onCreateViewHolder.
         */
        private final Integer HEADER_TYPE = 0;
        private final Integer ITEM_TYPE = 1;
        private final Integer OWNER_TYPE = 2;

        /**
         * Day key to section; keys come from DateTime.unixZeroTime on a message's created time,
         * and the TreeMap keeps days in ascending order, which is also the list order.
         */
        TreeMap<Long, Section> sections = new TreeMap<>();
        /**
         * Adapter position of each day header to that day's key. Rebuilt by sectionRepositioning;
         * a position that is not a key is a message inside the nearest earlier header's section.
         */
        TreeMap<Integer, Long> sectionPositions = new TreeMap<>();

        /**
         * Headers plus messages, computed by sectionRepositioning; getItemCount returns this
         * cached value, so it is stale until the next repositioning.
         */
        Integer itemCount = 0;

        Integer chatId;

        /**
         * Header position last shown in the sticky header; -1 guarantees the first setStickyHeader
         * call updates the text.
         */
        Integer stickyPos = -1;

        /**
         * Both lookups run when the adapter is created, so the chat layout must already be
         * inflated, which the ChatView constructor does first.
         */
        View stickyHeaderContainer = ChatView.this.findViewById(R.id.sticky_header);
        TextView stickyHeader = (TextView) stickyHeaderContainer.findViewById(R.id.date_text);

        String currentProfile = "";

        /**
         * True when the server reported more messages on that side and no request for them is
         * pending; each request clears its flag before sending and the response sets it again from
         * "hasMore".
         */
        public Boolean loadAfter = false;
        public Boolean loadBefore = false;
        /**
         * The message a failed first load asked around, or null.
         */
        String failedFirstLoad = null;

        /**
         * Ids of messages received while the user was away from the bottom; its size is the badge
         * number.
         */
        ArrayList<String> badgeCount = new ArrayList<>();

        String selectedMessage = "";
        String selectedMessageOwner = "";
        /**
         * Holds the id of the first unread message found by firstLoad, not a position; holders
         * show the unread mark on the message with this id.
         */
        public String unreadMarkerPosition = "";


        public ChatAdapter(Integer chatId) {
            this.chatId = chatId;
        }

        public ChatAdapter(String savedInstance) {
            restoreState(savedInstance);
        }

        public ChatMessage findMsgById(String msg) {
            // The first eight characters of the id are read as a hexadecimal number ("#" tells
            // Long.decode so) and multiplied by 1000, e.g. "00000010" gives 16 and then 16000.
            // That value is mapped to a day key with the same flag addmsg uses, and the message is
            // found only when it falls on the day addmsg filed it under.
            Long unix = DateTime.unixZeroTime(Long.decode("#"+msg.substring(0, 8)) * 1000, false);
            if (sections.containsKey(unix)) {
                Section s = sections.get(unix);
                if (s.messages.containsKey(msg)) {
                    return s.messages.get(msg);
                }
            }
            return null;
        }

        public void setSelected(String messageId, String userId) {
            selectedMessage = messageId;
            selectedMessageOwner = userId;
        }

        public String getSelected() { return selectedMessage; }

        public String getSelectedOwner() { return selectedMessageOwner; }


        /**
         * Restaura todos los vaores del adapter a partir de la info obtenida con saveState
         * Se llama desde restore
         * @param jsonString resultado del saveState
         */
        public void restoreState(String jsonString) {
            try {
                // A JSONException stops the restore at the failing key; fields read before it keep
                // their new values and later ones keep their defaults.
                JSONObject json = new JSONObject(jsonString);
                chatId = json.getInt("chatId");
                loadAfter = json.getBoolean("loadAfter");
                loadBefore = json.getBoolean("loadBefore");

                JSONArray jArray = json.getJSONArray("sections");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        addmsg(jArray.getString(i));
                    }
                }

                // Positions are built once after all messages are in; notifyDataSetChanged is not
                // needed because the adapter is not attached yet.
                sectionRepositioning();

                currentProfile = json.getString("currentProfile");

                jArray = json.getJSONArray("badgeCount");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        badgeCount.add(jArray.getString(i));
                    }
                }
                unreadMarkerPosition = json.getString("unreadMarkerPosition");
                selectedMessage = json.getString("selectedMessage");
                selectedMessageOwner = json.getString("selectedMessageOwner");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Guarda toda la información básica en un objeto
         * y luego recontruye con restore
         *
         * @return string con un json con los datos necesarios como para restaurar
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("chatId", chatId);
                json.put("loadAfter", loadAfter);
                json.put("loadBefore", loadBefore);
                JSONArray jarray = new JSONArray();
                // Sections iterate by day and messages by id, so restoring adds them in the same
                // order, although addmsg files each by its own day anyway.
                for (Section s : sections.values()) {
                    for (ChatMessage cm : s.messages.values()) {
                        jarray.put(cm.toString());
                    }
                }
                json.put("sections", jarray);
                json.put("currentProfile", currentProfile);
                JSONArray jarray1 = new JSONArray();
                for (String bc: badgeCount) {
                    jarray1.put(bc);
                }
                json.put("badgeCount", jarray1);
                json.put("unreadMarkerPosition", unreadMarkerPosition);
                // restoreState does not read this key back.
                json.put("restoreTime", DateTime.unixTime());
                json.put("selectedMessage", selectedMessage);
                json.put("selectedMessageOwner", selectedMessageOwner);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;

            // Types arrive as int and are compared with the Integer constants through unboxing.
            if (viewType == HEADER_TYPE) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_header_item, parent, false);

                holder = new HeaderViewHolder(v);

            } else if (viewType == ITEM_TYPE) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_message_item, parent, false);

                holder = new ItemViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_own_message_item, parent, false);

                holder = new OwnItemViewHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.populate(position, ChatView.this.adapter, ChatView.this.onLongClickMessage);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers are recognised by position alone; any other position is a message, drawn
            // with the own layout when its sender id equals currentProfile.
            return sectionPositions.containsKey(position) ? HEADER_TYPE :
                    ((findMsgByPos(position).user.id.equals(currentProfile)) ? OWNER_TYPE : ITEM_TYPE);
        }

        public void addMessage(ChatMessage msg) {
            // When older-to-newer paging is still open, the list does not reach the newest
            // messages yet, so a live message is not inserted; a later addAfter brings it in
            // order.
            if (!loadAfter) {
                addmsg(msg);

                // Read before the dataset changes, because the change can move the list and alter
                // what counts as visible.
                Boolean atBottom = (ChatView.this.gotodown.getVisibility() != View.VISIBLE);

                notifiySectionsDataChange();

                // Si el usuario ya está al final, bajamos hasta el nuevo mensaje
                if (atBottom) {
                    // Only follows the new message when the user was already at the bottom, so
                    // reading older messages is not interrupted.
                    layoutManager.scrollToPosition(getItemCount() - 1);
                }
            }
            // Runs for every live message in this room, added or not; it counts the id only while
            // the go-to-bottom button is showing.
            badgeShow(msg.id);
        }

        //
        // Agregar Mensajes
        //
        // Si existe la sección del día se usa, sino se crea nueva y se agrega el mensaje
        // así que solo lo agregamos a la seccion indicada
        // los item se reposicionarán luego
        private ChatMessage addmsg(String JSONmsg) {
            ChatMessage msg = new ChatMessage(JSONmsg);
            addmsg(msg);
            return msg;
        }
        private void addmsg(ChatMessage msg) {
            // Messages are filed by the start of their day; a new section appears the first time a
            // day is seen. Adding a message with an existing id replaces it, so repeats from
            // overlapping pages do not duplicate.
            Long zero = DateTime.unixZeroTime(msg.created, false);
            if (!sections.containsKey(zero)) {
                sections.put(zero, new Section(zero));
            }
            sections.get(zero).messages.put(msg.id, msg);
        }

        private void addbfr(JSONArray jsonArray) {
            // si hubo alguno de antes
            Chat chat = chatHandler.getChat(ChatView.this.getContext(), chatId);
            // Used for both directions, so the read-state update applies to every page: any
            // message at or after the Chat's last id moves it forward and triggers a count
            // broadcast.
            if (jsonArray != null) {
                for (int x = 0; x < jsonArray.length(); x++) {
                    try {
                        ChatMessage msg = addmsg(jsonArray.getString(x));
                        if (msg.id.compareTo(chat.last) >= 0) {
                            updateLast(msg);
                            chatHandler.countUpdatedBroadcast(ChatView.this.getContext(), chatId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void addaft(JSONArray jsonArray) {
            addbfr(jsonArray);
        }

        /**
         * Buscamos cual es el key de la sección que contiene la posición
         * @return Posición del header de la sección que contiene pos
         */
        private Integer findSectionPosByPos(Integer pos) {
            // Returns the greatest header position not greater than pos. Example: headers at 0 and
            // 3 and pos 5 give 3; with no headers the result is 0.
            Integer spos = 0;
            for(Integer sp: sectionPositions.keySet()) {
                if (sp>pos) {
                    break;
                }
                spos = sp;
            }
            return spos;
        }

        /**
         * Mensaje por la posición
         */
        private ChatMessage findMsgByPos(Integer pos) {
            Section s = findSectionByPos(findSectionPosByPos(pos));
            // messagePositon maps an absolute adapter position to a message id, so the lookup
            // returns null for a header position or when no section is found.
            return (s == null) ? null : s.messages.get(s.messagePositon.get(pos));
        }
        private Section findSectionByPos(Integer pos) {
            // Only header positions are keys, so any other position returns null.
            return sectionPositions.get(pos) == null ? null : sections.get(sectionPositions.get(pos));
        }

        /**
         * Recalcula las posiciones de los headers de sección y de sus mensajes
         *
         */
        private void sectionRepositioning() {
            // Lays out every day as a header followed by its messages. Example: days with 2 and 3
            // messages give header 0, messages 1 and 2, header 3, messages 4 to 6, and an item
            // count of 7.
            int x = 0;
            sectionPositions.clear();
            for(Section section: sections.values()) {
                sectionPositions.put(x, section.date);
                // Each message position is stored per section so findMsgByPos can resolve it
                // without walking earlier days.
                section.reposMessages(x);

                // por el header
                x += section.messages.size()+1;
            }
            itemCount = x;
        }
        /**
         * Every change to sections must go through here, or positions and item count fall out of
         * step with the list.
         */
        public void notifiySectionsDataChange() {
            sectionRepositioning();
            notifyDataSetChanged();
        }

        public void firstLoad(final String chatLast) {
            // Cleared before sending so a retry from onResume does not repeat unless this attempt
            // also fails.
            failedFirstLoad = null;
            Http.getMessagesArround(ChatView.this.getContext(), chatId, chatLast, false, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Nothing is shown yet: the next resume asks again around the same message.
                    failedFirstLoad = chatLast;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the network thread; all list changes are posted to the
                    // UI thread below.
                    final String rstring = response.body().string();
                    ((Activity) ChatView.this.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject data = new JSONObject(rstring).getJSONObject("data");
                                Integer total = 0;
                                JSONObject after = data.getJSONObject("after");
                                if (after != null) {
                                    addaft(after.getJSONArray("messages"));
                                    ChatAdapter.this.notifiySectionsDataChange();
                                    // Only the newer half has been added at this point, so total
                                    // is its header plus message count.
                                    total = getItemCount();
                                    loadAfter = after.getBoolean("hasMore");
                                }
                                JSONObject before = data.getJSONObject("before");
                                if (before != null) {
                                    addbfr(before.getJSONArray("messages"));
                                    ChatAdapter.this.notifiySectionsDataChange();
                                    loadBefore = before.getBoolean("hasMore");
                                }

                                // Si hay mensajes que no leí desde la última vuelta
                                if (total > 0) {
                                    // The first message after the read point. Example, all on one
                                    // day: 5 newer messages make total 6 (header + 5); adding 10
                                    // older ones makes 16 items; 16 - 6 + 1 = 11, which is the
                                    // first of the newer messages, after the header and the 10
                                    // older ones at 1 to 10.
                                    final Integer searchElement = getItemCount() - total + 1;
                                    unreadMarkerPosition = findMsgByPos(searchElement).id;
                                    layoutManager.scrollToPositionWithOffset(searchElement, 0);
                                    // The first scroll does not lay out synchronously; the
                                    // listener waits for a layout in which the target view exists
                                    // and then removes itself so it runs once.
                                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout()
                                        {
                                            View next = layoutManager.findViewByPosition(searchElement);
                                            if (next != null) {
                                                // The removal method was renamed at API 16; the
                                                // older name is used below that level.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                } else {
                                                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                }

                                                Integer headerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.chat_header_height);
                                                // If the marked message ends up under the height of
                                                // a date header, it is pushed down by that height so
                                                // it starts below that space.
                                                if(next.getTop() < headerHeight) {
                                                    layoutManager.scrollToPositionWithOffset(searchElement, headerHeight);
                                                }
                                            }
                                        }
                                    });
                                }
                                // Sets the sticky date for wherever the list ended up, since no
                                // scroll event may follow.
                                setStickyHeader(layoutManager.findFirstVisibleItemPosition());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        public void addAfter() {
            addAfter(false);
        }

        public void addAfter(final Boolean doResume) {
            // loadAfter is cleared before the request so further scroll events do not send
            // duplicate requests. It is set again from "hasMore" when a response is handled, or
            // back to true when the request fails.
            if (loadAfter) {
                loadAfter = false;
                // The newest loaded message anchors the request; when the list is empty the lookup
                // returns null, nothing is sent and loadAfter stays false.
                if (findMsgByPos(getItemCount() - 1) != null) {
                    Http.getMessagesAfter(ChatView.this.getContext(), chatId, findMsgByPos(getItemCount() - 1).id, true, new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            loadAfter = true;
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String jsonRaw = response.body().string();
                            ((Activity) ChatView.this.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject data = new JSONObject(jsonRaw).getJSONObject("data");
                                        if (data != null) {
                                            // Compared after adding to tell whether the page
                                            // brought anything new.
                                            Integer countBefore = adapter.getItemCount();
                                            addaft(data.getJSONArray("messages"));
                                            ChatAdapter.this.notifiySectionsDataChange();
                                            // On a resume the user is not moved; the go-to-bottom
                                            // button appears instead to show that newer messages
                                            // arrived.
                                            if (doResume && (countBefore<adapter.getItemCount())) {
                                                gotodown.show();
                                            }
                                            loadAfter = data.getBoolean("hasMore");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                }
            }

        }

        public void addBefore() {
            if (loadBefore) {
                loadBefore = false;
                // Position 1 is the first message of the oldest day, since position 0 is always
                // its header.
                if (findMsgByPos(1) != null) {
                    Http.getMessagesBefore(ChatView.this.getContext(), chatId, findMsgByPos(1).id, true, new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            loadBefore = true;
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String jsonRaw = response.body().string();
                            ((Activity) ChatView.this.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject data = new JSONObject(jsonRaw).getJSONObject("data");
                                        if (data != null) {

                                            // The first visible message and its pixel offset are
                                            // kept so the view does not jump when older items are
                                            // inserted above it.
                                            Integer pos = layoutManager.findFirstVisibleItemPosition();
                                            Integer total = getItemCount();

                                            // A header has no message to anchor to, so the next
                                            // position is used.
                                            if (getItemViewType(pos) == HEADER_TYPE) pos++;
                                            Integer offset = layoutManager.findViewByPosition(pos).getTop();

                                            addbfr(data.getJSONArray("messages"));
                                            ChatAdapter.this.notifiySectionsDataChange();
                                            // Every inserted item shifts the anchor down by one.
                                            // Example: anchor 3, 20 items before and 30 after
                                            // gives position 13 at the same offset.
                                            layoutManager.scrollToPositionWithOffset(pos + (getItemCount() - total), offset);
                                            loadBefore = data.getBoolean("hasMore");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                }
            }

        }

        /**
         * Restauramos los últimos mensajes haciendo snapshot
         */
        public void addLast() {
            if (loadAfter) {
                // Both paging flags are cleared so scroll events cannot send requests while the
                // list is about to be replaced.
                final Boolean hadBefore = loadBefore;
                loadBefore = false;
                loadAfter = false;
                Http.getLatestMessages(ChatView.this.getContext(), chatId, true, new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // The loaded window stays, so its pages can still be asked for.
                        loadBefore = hadBefore;
                        loadAfter = true;
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String jsonRaw = response.body().string();
                        ((Activity) ChatView.this.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject data = new JSONObject(jsonRaw).getJSONObject("data");
                                    if (data != null) {
                                        // Stops a fling so it cannot scroll through the list while
                                        // the old sections are cleared and new ones built.
                                        ChatView.this.recyclerView.stopScroll();
                                        ChatAdapter.this.sectionPositions.clear();
                                        // The old window is dropped completely; the latest
                                        // messages replace it.
                                        ChatAdapter.this.sections.clear();
                                        addbfr(data.getJSONArray("messages"));
                                        ChatAdapter.this.notifiySectionsDataChange();
                                        setStickyHeader(layoutManager.findFirstVisibleItemPosition());
                                        recyclerView.scrollToPosition(getItemCount()-1);
                                        // loadAfter stays false, because this page ends at the
                                        // newest message; only older pages remain.
                                        loadBefore = data.getBoolean("hasMore");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

            } else {
                // Without newer pages on the server, the newest message is already loaded and a
                // scroll is enough.
                recyclerView.stopScroll();
                recyclerView.scrollToPosition(getItemCount() - 1);
                setStickyHeader(layoutManager.findFirstVisibleItemPosition());
            }
        }

        /**
         * Según la posición setea cua tendrá el sticyheader
         * En el casod e que sea el mismo no hace nada
         * @param position en la que está visibile
         */
        public void setStickyHeader(Integer position) {
            if (position >= 0) {
                // Only a change of day updates the text, which keeps the date formatting out of
                // most scroll events.
                if (!stickyPos.equals(findSectionPosByPos(position))) {
                    stickyPos = findSectionPosByPos(position);
                    Section s = sections.get(sectionPositions.get(findSectionPosByPos(position)));
                    final String string = DateTime.relativeDate(stickyHeader.getContext(), s.date);
                    stickyHeader.invalidate();
                    // The text is set on the next UI pass through post.
                    stickyHeader.post(new Runnable() {
                        @Override
                        public void run() {
                            stickyHeader.setText(string);
                            stickyHeaderContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }

        /**
         * Sección con mensajes agrupados por día
         *
         */
        public class Section {
            /**
             * Day key this section was filed under; also the date shown in its header.
             */
            Long date;
            /**
             * Header position from the last repositioning.
             */
            Integer pos;

            /**
             * Keyed by message id, so within a day messages are ordered by their id strings, not
             * by created time.
             */
            TreeMap<String, ChatMessage> messages = new TreeMap<>();
            /**
             * Absolute adapter position to message id, rebuilt on every repositioning.
             */
            TreeMap<Integer, String> messagePositon = new TreeMap<>();

            Section(Long idate) {
                date = idate;
            }

            // cada vez que se agrega un mensaje, tenemos que recalcular las posiciones
            public void reposMessages(Integer startPostion) {
                // Positions start one after the header. Example: a header at 3 with two messages
                // maps 4 and 5.
                pos = startPostion;
                messagePositon.clear();
                for (String id : messages.keySet()) {
                    messagePositon.put(++startPostion, id);
                }
            }
        }
    }

    /****************************************
     *             VIEW HOLDERS
     ****************************************/


    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void populate(Integer position, ChatAdapter adapter, OnLongClickMessage onLongClickMessage);
    }

    /**
     * Builds on the own-message holder, so text, time, unread mark and selection work the same,
     * and adds name, photo and a per-user bubble colour.
     */
    public static class ItemViewHolder extends OwnItemViewHolder {
        TextView username;
        ProfilePictureView photo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            username = (TextView) itemView.findViewById(R.id.username_text);
            photo = (ProfilePictureView) itemView.findViewById(R.id.user_photo);
        }

        @Override
        public void populate(Integer position, ChatAdapter adapter, OnLongClickMessage onLongClickMessage) {
            super.populate(position, adapter, onLongClickMessage);
            ChatMessage message = adapter.findMsgByPos(position);

            username.setText(message.user.name);
            username.setTextColor(message.user.color);

            photo.setProfile(message.user.id, true);

            // mutate gives this row its own drawable state, so setting the colour does not change
            // the bubble of rows that share the resource.
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(messagetext.getContext(), R.drawable.chat_msg_bg).mutate();
            GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.chat_msg_bg_color);
            shape.setColor(message.user.lightColor);
            Drawables.setBackgroundDrawable(messagetext, layerDrawable);
        }
    }

    public static class OwnItemViewHolder extends ViewHolder {
        TextView messagetext;
        TextView hour;
        View unread;
        View messagerow;
        public OwnItemViewHolder(View itemView) {
            super(itemView);

            messagetext = (TextView) itemView.findViewById(R.id.message_text);
            hour = (TextView) itemView.findViewById(R.id.hour);
            unread = itemView.findViewById(R.id.unread_mark);
            messagerow = itemView.findViewById(R.id.message_row);
        }

        @Override
        public void populate(final Integer position, final ChatAdapter adapter, final OnLongClickMessage onLongClickMessage) {
            final ChatMessage message = adapter.findMsgByPos(position);

            // Stores the holder on its view so code holding only the view can reach the holder.
            itemView.setTag(this);
            messagetext.setText(message.message);
            hour.setText(DateTime.HH_ii(message.created));

            // es el primer mensaje sin leer de un grupo de no leidos
            unread.setVisibility(adapter.unreadMarkerPosition.equals(message.id) ? View.VISIBLE : View.GONE);

            // The listener captures this binding's position and message, so it is set again on
            // every bind.
            messagerow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adapter.setSelected(message.id, message.user.id);
                    v.setBackgroundColor(Drawables.getColor(v.getContext(), R.color.selectedColor));
                    if (onLongClickMessage !=null) {
                        onLongClickMessage.onSelect(position, message.user.id, message.id, v);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // Rebinding a selected message highlights it again and repeats onSelect with the row's
            // view, so a listener can receive onSelect more than once for one selection.
            if (adapter.getSelected().equals(message.id)) {
                messagerow.setBackgroundColor(Drawables.getColor(itemView.getContext(), R.color.selectedColor));
                if (onLongClickMessage !=null) {
                    onLongClickMessage.onSelect(position, message.user.id, message.id, itemView);
                }
            } else if (!adapter.getSelected().equals("")) {
                // While another message is selected a recycled row is cleared; with nothing
                // selected the background is left as it was.
                messagerow.setBackgroundColor(Drawables.getColor(itemView.getContext(), android.R.color.transparent));
            }
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        TextView text;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.date_text);
        }

        @Override
        public void populate(Integer position, ChatAdapter adapter, OnLongClickMessage onLongClickMessage) {
            // Only bound at header positions, so findSectionByPos finds the day here.
            ChatAdapter.Section s = adapter.findSectionByPos(position);
            text.setText(DateTime.relativeDate(itemView.getContext(), s.date));
        }
    }

}
