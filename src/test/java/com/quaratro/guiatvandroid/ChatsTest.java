/*
 * Robolectric tests that drive the chats section of the app against StandInServer: joining a room
 * through the picker, reading, posting and reporting messages, leaving rooms, paging older and
 * newer messages, and unread counts. The network is swapped by replacing Http's static OkHttp
 * client, so a test can take it down (every host lookup fails) or hold it (calls are stored, not
 * run) in the middle of a scenario. Before each test signedOut resets Steps and installs a working
 * network. After each test settled waits until requests on the tracked networks are done, so their
 * answers land inside the test that caused them.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Chat;
import com.quaratro.guiatvandroid.utils.Http;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class, before any test, so every test's requests have a server to reach.
        StandInServer.start();
    }

    /** The calls the app made on a held network, each run when the test runs it, on its thread. */
    private final List<Runnable> held = new ArrayList<>();

    /** The networks this test's requests went through, but held ones. */
    private final List<Dispatcher> networks = new ArrayList<>();

    @Before
    public void signedOut() throws Exception {
        Steps.reset();
        // Up and not held, so every test starts with requests that run at once and are tracked by
        // settled.
        network(true, false);
    }

    /**
     * The network the app's requests go through from now on: up, or down (no host name resolves);
     * held or not.
     */
    private void network(boolean up, boolean hold) throws Exception {
        // Http keeps its client in a private static field, so reflection is the only way to reach
        // it.
        Field client = Http.class.getDeclaredField("client");
        client.setAccessible(true);
        // The field is cleared before okClient is called and set to the tuned copy at the end, so
        // later requests from the app use only the new client.
        client.set(null, null);
        OkHttpClient.Builder network = Http.okClient(RuntimeEnvironment.getApplication(), true).newBuilder();
        // Every lookup throws UnknownHostException, so each request fails as it would with no
        // connection, before anything is sent.
        if (!up) network.dns(host -> { throw new UnknownHostException(host); });
        // The executor's execute stores the call in held instead of running it; the pool sizes and
        // queue never matter because nothing reaches them.
        if (hold) network.dispatcher(new Dispatcher(new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable call) {
                held.add(call);
            }
        }));
        OkHttpClient built = network.build();
        // Held dispatchers are left out because OkHttp counts a handed-off call as running until
        // it finishes, and a stored call only finishes when the test runs it, so settled would
        // wait forever.
        if (!hold) networks.add(built.dispatcher());
        client.set(null, built);
    }

    /**
     * Waits until the app's requests on this test's networks have ended and what they posted has
     * run. After each test as well, so that requests still out, such as the unread counts asked for
     * when the rooms are read, answer within the test that made them: an answer posted after it
     * would run while the next test's app is being made.
     */
    @After
    public void settled() throws Exception {
        Screens.waitFor(() -> {
            // Keep polling while any tracked network still has a request in flight.
            if (networks.stream().anyMatch(calls -> calls.runningCallsCount() > 0)) return false;
            // Runs what the finished requests posted, which may itself start new requests.
            Steps.idle();
            // Checked again after idle, because work run there may have sent a further request;
            // only when none is out is the state settled.
            return networks.stream().allMatch(calls -> calls.runningCallsCount() == 0);
        });
    }

    /** The chats section of the main screen, with the channel's room joined through its picker. */
    private static MainActivity chatsWithRoom(String channel) throws Exception {
        MainActivity main = Screens.startApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_chats, 0);
        // Lets the switch to the chats section finish before its add button is looked up.
        Steps.idle();
        main.findViewById(R.id.add_group_button).performClick();
        // The picker is the activity the add button started; tapping a channel's row there joins
        // that channel's room.
        Activity picker = Steps.next(main);
        Steps.tapRow((RecyclerView) picker.findViewById(R.id.group_list), channel);
        return main;
    }

    private static RecyclerView chats(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.group_list);
    }

    private static Activity openChat(MainActivity main, String channel) throws Exception {
        // Tapping the room's row starts the chat screen; its messages come over the network, so
        // the wait for a first message row follows.
        Steps.tapRow(chats(main), channel);
        Activity chat = Steps.next(main);
        Screens.waitFor(() -> messages(chat).size() > 0);
        return chat;
    }

    /** The room's chat screen, opened from the list, with its controller. */
    private static ActivityController<ChatActivity> chatScreen(MainActivity main, String channel) {
        Steps.tapRow(chats(main), channel);
        // Unlike openChat, the test builds the ChatActivity itself from the intent the tap
        // started, so it holds the controller and can pause, resume or destroy the screen.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static void signIn(Activity chat) {
        // Tapping the placeholder input and accepting the dialog it opens signs the user in; after
        // it the placeholder is GONE, as signedInUserPostsAMessageThatShows checks.
        chat.findViewById(R.id.message_dummy).performClick();
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static RecyclerView messageList(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.message_list);
    }

    /** The message rows shown (day headers left out). */
    private static List<String> messages(Activity chat) {
        List<String> found = new ArrayList<>();
        // Before the first load the list has no adapter, and the result is then empty rather than
        // an error.
        if (messageList(chat).getAdapter() != null) {
            for (String row : Screens.rows(messageList(chat))) {
                // Message rows carry " | " between name, text and time; day headers do not, so
                // they are dropped.
                if (row.contains(" | ")) found.add(row);
            }
        }
        return found;
    }

    /** An id as the server's: 8 hex digits of the time in seconds first. */
    private static String idAt(long seconds) {
        // The time comes first so ids sort by time; for example 255 seconds gives "000000ff" then
        // sixteen zeros, 24 hex digits in all.
        return String.format("%08x", seconds) + "0000000000000000";
    }

    @Test
    public void joinRoomAndReadItsMessages() throws Exception {
        MainActivity main = chatsWithRoom("Canal Dos");
        List<String> rows = Screens.rows(chats(main));
        // One room joined gives exactly one row, and that row begins with the room's name.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Canal Dos"));

        Activity chat = openChat(main, "Canal Dos");
        String shown = String.join("\n", messages(chat));
        assertTrue(shown, shown.contains("Ana | Empieza ya, ¡a verla! | 22:30"));
    }

    @Test
    public void eachUserHasABubbleOfTheirOwnColour() throws Exception {
        Activity chat = openChat(chatsWithRoom("Canal Dos"), "Canal Dos");
        // A message from someone new comes while the chat is open.
        long now = System.currentTimeMillis();
        // The id is built from now, so the new message sorts after every one already shown; room 2
        // is Canal Dos's room, the one leaveTheRoomFromTheChatAndFromTheList looks up.
        chat.sendBroadcast(new Intent("messageReceived").putExtra("messageReceived", "{\"id\":\"" + idAt(now / 1000)
                + "\",\"user\":{\"id\":\"30001\",\"name\":\"Pedro\"},\"room\":2,\"message\":\"Hola a todos\",\"created\":\"" + now + "\"}"));
        Screens.waitFor(() -> String.join("\n", messages(chat)).contains("Pedro | Hola a todos"));
        Map<String, Integer> colours = new HashMap<>();
        // Only the rows laid out at the moment are read, and rows without a username view, such as
        // day headers, are skipped.
        for (int i = 0; i < messageList(chat).getChildCount(); i++) {
            View row = messageList(chat).getChildAt(i);
            if (row.findViewById(R.id.username_text) != null) {
                LayerDrawable bubble = (LayerDrawable) row.findViewById(R.id.message_text).getBackground();
                // Keyed by user name, so several messages from one user collapse into one entry
                // holding the fill colour of that user's bubble layer.
                colours.put(((TextView) row.findViewById(R.id.username_text)).getText().toString(),
                        ((GradientDrawable) bubble.findDrawableByLayerId(R.id.chat_msg_bg_color)).getColor().getDefaultColor());
            }
        }
        // At least two users must be visible, or the distinctness check below would pass
        // trivially.
        assertTrue(colours.toString(), colours.size() > 1);
        // As many distinct colours as users means no two users share a bubble colour.
        assertEquals(colours.toString(), colours.size(), new HashSet<>(colours.values()).size());
    }

    @Test
    public void signedInUserPostsAMessageThatShows() throws Exception {
        Activity chat = openChat(chatsWithRoom("Canal Dos"), "Canal Dos");
        chat.findViewById(R.id.message_dummy).performClick();
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        // Signing in hides the placeholder so the real input and send button can be used.
        assertEquals(View.GONE, chat.findViewById(R.id.message_dummy).getVisibility());

        ((EditText) chat.findViewById(R.id.message_input)).setText("Hola desde el test");
        chat.findViewById(R.id.message_submit).performClick();
        // The first post goes through the working network and must appear among the shown rows.
        Screens.waitFor(() -> String.join("\n", messages(chat)).contains("Hola desde el test"));

        // Without a network the message stays in the input and the error shows.
        network(false, false);
        ((EditText) chat.findViewById(R.id.message_input)).setText("Hola sin red");
        chat.findViewById(R.id.message_submit).performClick();
        // The failure shows as the no_server_conn toast.
        Screens.waitFor(() -> chat.getString(R.string.no_server_conn).equals(ShadowToast.getTextOfLatestToast()));
        // The unsent text stays in the input, so the user does not lose the message.
        assertEquals("Hola sin red", ((EditText) chat.findViewById(R.id.message_input)).getText().toString());
    }

    @Test
    public void answersThatComeAfterTheChatClosedAreLeftAlone() throws Exception {
        ActivityController<ChatActivity> screen = chatScreen(chatsWithRoom("Canal Dos"), "Canal Dos");
        Activity chat = screen.get();
        // Signing in needs the first messages loaded.
        Screens.waitFor(() -> messages(chat).size() > 0);
        signIn(chat);
        // From here on, calls are stored in held rather than sent: the post is stored on a client
        // that can reach the server.
        network(true, true);
        ((EditText) chat.findViewById(R.id.message_input)).setText("Hola");
        chat.findViewById(R.id.message_submit).performClick();
        // A second held client whose lookups fail; the report made next is stored on it, so it
        // will fail when run.
        network(false, true);
        // The long press selects the message and brings up the message toolbar with its report
        // action.
        Steps.row(messageList(chat), "Empieza ya").itemView.findViewById(R.id.message_row).performLongClick();
        ((Toolbar) chat.findViewById(R.id.message_toolbar)).getMenu().performIdentifierAction(R.id.action_report_abuse, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // At least the post and the report must have been stored; other requests may have been
        // stored too.
        assertTrue(held.size() >= 2);

        // The screen is fully destroyed before any stored call runs, so the answers reach a closed
        // chat; the test passes if running them throws nothing.
        screen.pause().stop().destroy();
        // The post is answered and the report fails.
        for (Runnable call : new ArrayList<>(held)) call.run();
    }

    @Test
    public void reportAMessage() throws Exception {
        Activity chat = openChat(chatsWithRoom("Canal Dos"), "Canal Dos");
        chat.findViewById(R.id.message_dummy).performClick();
        // Reporting needs a signed-in user.
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        Steps.row(messageList(chat), "Empieza ya").itemView.findViewById(R.id.message_row).performLongClick();
        // A long press on the row shows the message tools.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_tools).getVisibility());

        ((Toolbar) chat.findViewById(R.id.message_toolbar)).getMenu().performIdentifierAction(R.id.action_report_abuse, 0);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first reason sends the report; success shows the report_message_ok toast
        // and hides the tools.
        reasons.getListView().performItemClick(null, 0, 0);
        Screens.waitFor(() -> chat.getString(R.string.report_message_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, chat.findViewById(R.id.message_tools).getVisibility());
    }

    @Test
    public void leaveTheRoomFromTheChatAndFromTheList() throws Exception {
        MainActivity main = chatsWithRoom("Canal Dos");
        Activity chat = openChat(main, "Canal Dos");
        ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete_button, 0);
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the leave closes the chat screen, and the handler no longer knows room 2.
        assertTrue(chat.isFinishing());
        assertNull(ChatHandler.instance(main).getChat(main, 2));

        // Room 3 (Tres TV) is joined through the handler directly; idle lets the list show its row
        // before the swipe.
        ChatHandler.instance(main).registerChat(main, 3);
        Steps.idle();
        Steps.swipe(chats(main), "Tres TV");
        // Swiping the row leaves the room, emptying both the stored list and the adapter.
        assertTrue(ChatHandler.instance(main).getChatList(main).isEmpty());
        assertEquals(0, chats(main).getAdapter().getItemCount());
    }

    @Test
    public void olderMessagesPageInAtTheTop() throws Exception {
        Activity chat = openChat(chatsWithRoom("Cuarta"), "Cuarta");
        // A chat opened at its newest messages shows a first page of 20.
        assertEquals(20, messages(chat).size());
        // Scrolling to the very top asks for the older page.
        messageList(chat).scrollToPosition(0);
        // A week of four lines a day.
        Screens.waitFor(() -> messages(chat).size() == 28);
    }

    @Test
    public void anOlderPageThatFailedLoadsOnTheNextScroll() throws Exception {
        Activity chat = openChat(chatsWithRoom("Cuarta"), "Cuarta");
        network(false, false);
        // A scroll far past the top, made while the network is down, so the request for older
        // messages fails.
        messageList(chat).scrollBy(0, -100000);
        // Waits for that failed request to end, so the count below is not read while it is still
        // out.
        settled();
        assertEquals(20, messages(chat).size());
        network(true, false);
        // A small move down and back up is a fresh scroll toward the top, which asks for the older
        // page again on the working network.
        messageList(chat).scrollBy(0, 100);
        messageList(chat).scrollBy(0, -100);
        Screens.waitFor(() -> messages(chat).size() == 28);
    }

    @Test
    public void newerMessagesPageInAtTheBottom() throws Exception {
        MainActivity main = chatsWithRoom("Cuarta");
        Chat room = ChatHandler.instance(main).getChat(main, 4);
        // Last read set 6.5 days back: 6 × 86400 + 43200 = 561600 seconds before now, which falls
        // inside the week of messages, so the chat opens around that point.
        room.last = idAt(System.currentTimeMillis() / 1000 - 6 * 86400 - 43200);
        Activity chat = openChat(main, "Cuarta");
        int first = messages(chat).size();
        // Opening around the last read message shows only part of the week, leaving newer messages
        // to load.
        assertTrue(first + " shown", first < 28);
        // Scrolling far down reaches the bottom, which asks for newer messages until all 28 are
        // shown.
        messageList(chat).scrollBy(0, 100000);
        Screens.waitFor(() -> messages(chat).size() == 28);
    }

    /** The room's chat opened where the user last read half a day into the week shown. */
    private static Activity chatReadAWeekAgo() throws Exception {
        MainActivity main = chatsWithRoom("Cuarta");
        // Same point as in newerMessagesPageInAtTheBottom: half a day into the oldest of the seven
        // days.
        ChatHandler.instance(main).getChat(main, 4).last = idAt(System.currentTimeMillis() / 1000 - 6 * 86400 - 43200);
        return openChat(main, "Cuarta");
    }

    @Test
    public void aNewerPageThatFailedLoadsOnTheNextScroll() throws Exception {
        Activity chat = chatReadAWeekAgo();
        int first = messages(chat).size();
        network(false, false);
        // With the network down the request for newer messages fails, and settled waits for it to
        // end.
        messageList(chat).scrollBy(0, 100000);
        settled();
        assertEquals(first, messages(chat).size());
        network(true, false);
        // Moving up and then down again is a fresh scroll toward the bottom, which asks again.
        messageList(chat).scrollBy(0, -100);
        messageList(chat).scrollBy(0, 100000);
        Screens.waitFor(() -> messages(chat).size() == 28);
    }

    @Test
    public void theLatestMessagesThatFailedLoadOnTheNextTap() throws Exception {
        Activity chat = chatReadAWeekAgo();
        // Opened around the last read message there are more than the 20 of a latest page, so the
        // count of 20 checked at the end shows a replacement, not an addition.
        assertTrue(messages(chat).size() > 20);
        network(false, false);
        // go_to_start asks for the latest page; this first tap fails with the network down.
        chat.findViewById(R.id.go_to_start).performClick();
        settled();
        network(true, false);
        chat.findViewById(R.id.go_to_start).performClick();
        // The latest page, 20 messages, in place of those around the last read one.
        Screens.waitFor(() -> messages(chat).size() == 20);
    }

    @Test
    public void aChatThatCouldNotLoadLoadsWhenTheUserComesBack() throws Exception {
        MainActivity main = chatsWithRoom("Canal Dos");
        network(false, false);
        // The chat screen is built while the network is down, so its first load fails and no
        // messages show.
        ActivityController<ChatActivity> screen = chatScreen(main, "Canal Dos");
        settled();
        assertEquals(0, messages(screen.get()).size());
        network(true, false);
        // Pausing and resuming the screen, as when the user comes back to it, makes it load again.
        screen.pause().resume();
        Screens.waitFor(() -> messages(screen.get()).size() > 0);
    }

    @Test
    public void unreadCountsComeFromTheServerAndAreKeptAcrossStarts() throws Exception {
        MainActivity main = chatsWithRoom("Tres TV");
        ChatHandler handler = ChatHandler.instance(main);
        Chat room = handler.getChat(main, 3);
        // Last read two days ago; the row's count is what the server answers for messages since
        // then.
        room.last = idAt(System.currentTimeMillis() / 1000 - 2 * 86400);
        // Stores the new last read, which the restart below reads back.
        handler.setChatLast(main, room);
        // Two days of four lines a day, shown as the row's badge. The list asks again once a
        // count asked for before the change has come back.
        Screens.waitFor(() -> {
            // Each poll reads the list, since a count asked for before the change may arrive first
            // and only then is the count asked for again.
            handler.getChatList(main);
            return room.unread == 8;
        });
        // The joined room's row shows its count at the end.
        assertTrue(Screens.rows(chats(main)).get(0).endsWith("| 8"));

        Steps.reset();
        // After reset, a handler made from the application must read back both the last read id
        // and the count.
        Chat kept = ChatHandler.instance(RuntimeEnvironment.getApplication()).getChat(main, 3);
        assertEquals(room.last, kept.last);
        assertEquals(8, (int) kept.unread);
    }

    @Test
    public void aKeptRoomWithoutItsNewestMessageSortsByItsLastRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String dayAgo = idAt(System.currentTimeMillis() / 1000 - 86400);
        String hourAgo = idAt(System.currentTimeMillis() / 1000 - 3600);
        // Room 2's newest message is not known (null); room 3's came an hour ago.
        app.getSharedPreferences("CHAT_LIST", Context.MODE_PRIVATE).edit()
                .putString("CHATS", "[[2,\"" + dayAgo + "\",null,0],[3,\"" + hourAgo + "\",\"" + hourAgo + "\",0]]").commit();
        List<Chat> rooms = ChatHandler.instance(app).getChatList(app);
        // Room 3, newest message an hour ago, sorts first, ahead of room 2.
        assertEquals(3, (int) rooms.get(0).id);
        // Room 2's missing newest is taken from its last read, a day ago, and that is the value it
        // sorts by.
        assertEquals(dayAgo, rooms.get(1).lastest);
    }
}
