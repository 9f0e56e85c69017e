/*
 * Shows every channel in a list that a filter bar narrows, backed by an AddChannelAdapter or, in
 * chat mode, an AddChatAdapter built for the group id from the launch intent. The static opening
 * methods put the group id and the chat flag into that intent, and onCreate reads them back with
 * defaults of 0 and false. Text typed in the filter bar goes to the adapter's filter, and each
 * channel update broadcast makes the adapter refresh its rows.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quaratro.guiatvandroid.adapters.AddChannelAdapter;
import com.quaratro.guiatvandroid.adapters.AddChatAdapter;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.views.FilterToolbar;
import com.quaratro.guiatvandroid.views.SearchToolbar;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Lists every channel with a filter bar. A tap adds the channel to the group, or removes it; group
 * 0 stands for the favourites. In chat mode a tap joins or leaves the channel's chat room.
 */
public class AddChannelsToGrupsActivity extends AppCompatActivity implements SearchToolbar.OnQueryTextListener {

    /**
     * Extra keys shared by opening, which writes them, and onCreate, which reads them.
     */
    private static final String GROUP_ID = "groupId";
    private static final String CHATS = "chats";

    private AddChannelAdapter adapter;
    private FilterToolbar filterBar;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it runs only while the adapter it
     * calls exists.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.resumeNotifyDataSetChanged();
        }
    };

    /**
     * Opens the screen in channel mode, with the chat flag false.
     */
    public static void opening(Activity activity, Integer groupId) {
        opening(activity, groupId, false);
    }

    public static void opening(Activity activity, Integer groupId, Boolean chats) {
        activity.startActivity(new Intent(activity, AddChannelsToGrupsActivity.class)
                .putExtra(GROUP_ID, groupId).putExtra(CHATS, chats));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channels_to_grups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Integer groupId = getIntent().getIntExtra(GROUP_ID, 0);
        // A missing chat flag means false, so the plain channel adapter is the default; a missing
        // group id means 0, the favourites.
        adapter = getIntent().getBooleanExtra(CHATS, false) ? new AddChatAdapter(this, groupId) : new AddChannelAdapter(this, groupId);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_list);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        filterBar = (FilterToolbar) findViewById(R.id.filter_bar);
        filterBar.setOnQueryTextListener(this);
        registerReceiver(mBroadcastReceiver, new IntentFilter(ChannelHandler.CHANNELS_ASYNC_UPDATE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_channels_to_groups, menu);
        Drawables.menuIconTint(this, menu.findItem(R.id.action_search_button), R.color.actionBarIcon);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than search, such as the up arrow enabled in onCreate, goes through
        // onBackPressed, so it first closes an open filter bar.
        if (item.getItemId() == R.id.action_search_button) {
            filterBar.open();
            return true;
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A visible filter bar takes the first back press; only the next one leaves the screen.
        if (filterBar.getVisibility() == View.VISIBLE) {
            filterBar.close();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onQueryTextChange(String newText) {
        // Filtering follows each keystroke, so submitting the query has nothing left to do.
        adapter.filter(newText);
    }

    @Override
    public void onQueryTextSubmit(String query) {
    }
}
