package com.quaratro.guiatvandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.database.FirebaseDatabase;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChatHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** Test steps for the screens a user moves through: signed out, fresh handlers and database. */
public class Steps {

    /** No user signed in; the handlers and the database stand-in start again from their sources. */
    public static void reset() throws Exception {
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
        FirebaseDatabase.reset();
        ((Map<?, ?>) field(ChannelHandler.class, "INSTANCES").get(null)).clear();
        field(ChatHandler.class, "instance").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asked to start last, as the system does. */
    public static Activity next(Activity from) throws Exception {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's row that shows the text, laid out in the list. */
    public static RecyclerView.ViewHolder row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, list.getWidth(), list.getHeight());
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && Screens.texts(holder.itemView).contains(text)) return holder;
        }
        throw new AssertionError("no row shows " + text);
    }

    public static void tapRow(RecyclerView list, String text) {
        row(list, text).itemView.performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** The list's touch helper, which drags and swipes its rows. */
    public static ItemTouchHelper.Callback touch(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) field(ItemTouchHelper.class, "mCallback").get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("the list has no touch helper");
    }

    public static void swipe(RecyclerView list, String text) throws Exception {
        touch(list).onSwiped(row(list, text), ItemTouchHelper.LEFT);
        idle();
    }
}
