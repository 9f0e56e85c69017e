package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Chat;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void signedOut() throws Exception {
        Steps.reset();
    }

    /** The chats section of the main screen, with the room of the channel joined through its picker. */
    private static MainActivity chatsWithRoom(String channel) throws Exception {
        MainActivity main = Screens.startApp();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_chats, 0);
        Steps.idle();
        main.findViewById(R.id.add_group_button).performClick();
        Activity picker = Steps.next(main);
        Steps.tapRow((RecyclerView) picker.findViewById(R.id.group_list), channel);
        return main;
    }

    private static Activity openChat(MainActivity main, String channel) throws Exception {
        Steps.tapRow((RecyclerView) main.findViewById(R.id.group_list), channel);
        Activity chat = Steps.next(main);
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.message_list);
        Screens.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() > 1);
        return chat;
    }

    @Test
    public void joinRoomAndReadItsMessages() throws Exception {
        MainActivity main = chatsWithRoom("Canal Dos");
        List<String> rows = Screens.rows((RecyclerView) main.findViewById(R.id.group_list));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Canal Dos"));

        Activity chat = openChat(main, "Canal Dos");
        String shown = String.join("\n", Screens.rows((RecyclerView) chat.findViewById(R.id.message_list)));
        assertTrue(shown, shown.contains("Empieza ya, ¡a verla!"));
        assertTrue(shown, shown.contains("Ana"));
    }
}
