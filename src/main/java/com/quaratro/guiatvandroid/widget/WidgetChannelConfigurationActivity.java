/*
 * Lets the user pick a single channel for a channel widget being set up. onCreate reads the widget
 * id and shows every channel that ChannelHandlerWidget knows for the stored country in a
 * SelectChannelAdapter. It also wires a FilterToolbar whose text changes filter that adapter. A
 * receiver registered on the application context for the activity's lifetime forwards async
 * channel updates to the adapter. Tapping a channel broadcasts its id, the widget id and the
 * country to ChannelWidget under CONFIG_DONE, returns RESULT_OK with the widget id and finishes.
 * The filter bar's visibility survives recreation through the saved-state bundle, and back closes
 * an open filter bar before leaving.
 */
package com.quaratro.guiatvandroid.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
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

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.adapters.AddChannelAdapter;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChannelHandlerWidget;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.views.FilterToolbar;
import com.quaratro.guiatvandroid.views.SearchToolbar;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class WidgetChannelConfigurationActivity extends AppCompatActivity implements SearchToolbar.OnQueryTextListener{
    static final String IS_RELOADED = "is_reloaded";
    private static final String FILTERBAR_VISIBILITY = "filter_bar_visibility";
    /**
     * Static, so it is shared by every instance and outlives the activity; onQueryTextChange
     * compares new text against it to decide whether to jump to the top.
     */
    private static String lastQuery = "";
    SelectChannelAdapter adapter;
    FilterToolbar filterBar;
    Integer mAppWidgetId;
    Context mContext;
    private IntentFilter mBroadcastIntentFilter;
    private BroadcastReceiver mBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)) {
                        if (adapter != null)
                            adapter.resumeNotifyDataSetChanged();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
        // Must stay paired with the unregister in onDestroy, since the application context would
        // otherwise keep the receiver and this activity referenced.
        getApplicationContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);

        // Kept for the row click listener, which builds its broadcast intent and reads the country
        // through it.
        mContext = this;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the key is absent; without any extras the
            // field stays null and the click handler passes that on.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.activity_add_channels_to_grups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Selecciona un canal");
        adapter = new SelectChannelAdapter(this, mAppWidgetId);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_list);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        filterBar = (FilterToolbar) findViewById(R.id.filter_bar);
        // The activity itself receives every query change, and onQueryTextChange turns each one
        // into an adapter filter call.
        filterBar.setOnQueryTextListener(this);

        if (savedInstanceState != null) {
            // Only a saved VISIBLE state reopens the bar; GONE, INVISIBLE or a missing key leave
            // it as the layout declares it.
            int visibility = savedInstanceState.getInt(FILTERBAR_VISIBILITY, View.GONE);
            if (visibility == View.VISIBLE) {
                filterBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_channels_to_groups, menu);

        // Tint every item until getItem runs past the end and throws
        int x = 0;
        try {
            while (x >= 0) {
                // Each inflated item gets the actionBarIcon tint and is forced visible, whatever
                // visibility the menu resource gives it.
                Drawables.menuIconTint(this, menu.getItem(x), R.color.actionBarIcon);
                menu.getItem(x).setVisible(true);
                x++;
            }
        } catch (Exception ignored) {
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search opens the filter bar; any other item, the home-up arrow included, goes through
        // onBackPressed, so up also closes an open filter bar before leaving.
        if (item.getItemId() == R.id.action_search_button) {
            filterBar.open();
            return true;
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the filter bar is open, back only closes it; a second press leaves the activity,
        // which then reports the default cancelled result.
        if (filterBar.getVisibility() == View.VISIBLE) {
            filterBar.close();
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_RELOADED, true);
        // Stores the raw View visibility constant so onCreate can tell whether to reopen the bar.
        outState.putInt(FILTERBAR_VISIBILITY, filterBar.getVisibility());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onQueryTextSubmit(String query) {
    }


    @Override
    public void onQueryTextChange(String newText) {
        // Fetches the adapter back from the RecyclerView instead of using the field; the filter
        // method itself comes from AddChannelAdapter.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_list);
        SelectChannelAdapter adapter = (SelectChannelAdapter) recyclerView.getAdapter();
        adapter.filter(newText);
        // Scrolls to row 0 only when the text really changed: typing "a" then "ab" jumps to the
        // top each time, while a repeated "ab" keeps the scroll position.
        if (!lastQuery.equals(newText))
            ((RecyclerView) findViewById(R.id.group_list)).getLayoutManager().scrollToPosition(0);
        lastQuery = newText;
    }



    /**
     * Reuses AddChannelAdapter's row views and filtering, but supplies its own channel list and
     * turns each row into a one-tap choice that ends the picker.
     */
    private class SelectChannelAdapter extends AddChannelAdapter {
        Integer mWidgetId;
        public SelectChannelAdapter(Activity context, Integer widgetId) {
            super(context);
            mWidgetId = widgetId;
            ChannelHandlerWidget channelHandlerWidget = new ChannelHandlerWidget(context,AppSharedPreferences.country(context));
            // Assigned after super(context), so this list of every channel for the stored country
            // replaces any value currentChannels held before.
            currentChannels = new ArrayList<>(channelHandlerWidget.getAll().values());
        }

        @Override
        public void onBindViewHolder(final AddChannelAdapter.ChannelViewHolder holder,final int position) {
            // The position indexes currentChannels as it stands when the row is bound.
            final Channel channel = currentChannels.get(position);
            holder.channelName.setText(channel.getName());
            holder.channelCategory.setText(channel.getLocaleType());
            channel.getLogo(holder.channelLogo.getContext(), holder.channelLogo);
            // The tick view from the base row is hidden here, because a tap selects and closes
            // instead of marking the row.
            holder.tic.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The provider is told first, with the channel id, the activity's widget id
                    // and the country; then the result goes to the host, which keeps the widget
                    // only on RESULT_OK with this widget id.
                    Intent firstUpdate = new Intent(mContext, ChannelWidget.class);
                    firstUpdate.setAction(ChannelWidget.CONFIG_DONE);
                    firstUpdate.putExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    firstUpdate.putExtra(ChannelWidget.CONFIG_CHANNEL_ID,channel.getId());
                    firstUpdate.putExtra("CONFIG_COUNTRY_ID", AppSharedPreferences.country(mContext));
                    sendBroadcast(firstUpdate);

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            });
        }

    }
}
