/*
 * Opens a chat room in one of two ways: as a fragment in the main activity's navigation when
 * device_type is 1, or as this activity with the room id in an extra. onCreate attaches a new
 * ChatFragment on first creation and otherwise finds the one restored under the tag
 * "detail_fragment". Back, and any menu item, first let the fragment close its message menu.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;

public class ChatActivity extends RegisterUserActivity {

    public static String CHAT_ROOM_ID = "chatRoomId";

    ChatFragment chatFragment;

    public static void opening(Activity activity, Integer chatRoomId) {
        if (activity.getResources().getInteger(R.integer.device_type) == 1) {
            MainActivity.openFragmentNavigation(activity, ChatFragment.newInstance(chatRoomId), "detail_fragment");
        } else {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra(CHAT_ROOM_ID, chatRoomId);
            ActivityCompat.startActivity(activity, intent, new Bundle());
        }    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        Bundle extras = getIntent().getExtras();
        // Room 0 is used when the activity was started without extras.
        Integer roomId = 0;
        if (extras != null) {
            roomId = extras.getInt(CHAT_ROOM_ID, 0);
        }
        // After recreation the fragment manager has already restored the fragment, and attaching
        // again would add a second one.
        if (savedInstanceState == null) {
            chatFragment = ChatFragment.attachFragment(this, roomId);
        } else {
            chatFragment = (ChatFragment)getSupportFragmentManager().findFragmentByTag("detail_fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled as a back press, including the home arrow.
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (chatFragment != null) {
            // closeMessageMenu returning true means the press only closed the menu, so the
            // activity stays open.
            if (!chatFragment.closeMessageMenu()) {
                super.onBackPressed();
            }
        }
    }
}
