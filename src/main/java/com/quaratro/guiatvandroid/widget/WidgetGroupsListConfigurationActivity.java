/*
 * Lets the user pick which channel list a groups-list widget shows: the favourites list or one of
 * the user's groups that ChannelHandlerWidget returns for the stored country. The adapter puts
 * favourites at row 0 and shifts every group down by one row. Tapping a row broadcasts a list key,
 * the widget id and the country to GroupsListWidget under CONFIG_DONE, returns RESULT_OK with the
 * widget id and finishes. A receiver registered on the application context between onCreate and
 * onDestroy redraws the rows when channel data updates asynchronously.
 */
package com.quaratro.guiatvandroid.widget;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChannelHandlerWidget;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class WidgetGroupsListConfigurationActivity extends AppCompatActivity {
    GroupsAdapter adapter;
    Integer mAppWidgetId;
    private IntentFilter mBroadcastIntentFilter;
    /**
     * A redraw re-reads the favourites count from the handler, while group rows reuse the Group
     * objects captured when the adapter was built.
     */
    private BroadcastReceiver mBroadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)) {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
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

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the key is absent; without any extras the
            // field stays null and that is what the click handler sends.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.activity_add_channels_to_grups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Selecciona un grupo");

        adapter = new GroupsAdapter(this, mAppWidgetId);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_list);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super, so the application-level receiver stops holding this activity
        // once it is destroyed.
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back; no result is set on this path, so the host receives the
        // default cancelled result.
        onBackPressed();
        return true;
    }


    /**
     * Rows are the groups plus one favourites row, so every group index is the row position minus
     * one.
     */
    public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupsViewHolder> {

        ArrayList<Group> mGroups;
        ChannelHandlerWidget mChannelHandler;
        Integer mWidgetId;

        GroupsAdapter(Context context, Integer widgetId) {
            mChannelHandler = new ChannelHandlerWidget(context, AppSharedPreferences.country(context));
            // Snapshot of the group map's values, taken once; row order follows the map's
            // iteration order.
            mGroups = new ArrayList<>(mChannelHandler.getGroups().values());
            mWidgetId = widgetId;
        }

        @Override
        public GroupsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
            return new GroupsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupsViewHolder holder, final int position) {
            String name;
            Integer icon;
            Integer nChannels;
            // First row is the favorites list, the rest are the user's groups
            if (position == 0) {
                name = holder.itemView.getContext().getResources().getString(R.string.nav_menu_favorites);
                icon = R.drawable.ic_favorite_border_black_24dp;
                // Read from the handler on every bind, so an async update changes this subtitle.
                nChannels = mChannelHandler.getFavorites().size();
            } else {
                name = mGroups.get(position - 1).name;
                icon = R.drawable.ic_folder_open_black_24dp;
                // With groups [A, B], position 1 shows A through mGroups.get(0) and position 2
                // shows B through mGroups.get(1).
                nChannels = mGroups.get(position - 1).channels.size();
            }
            holder.textView.setText(name);
            holder.iconView.setImageDrawable(Drawables.getDrawable(holder.itemView.getContext(), icon));
            // A count of 1 picks one_channels; any other count, including 0, picks n_channels with
            // the number.
            holder.subtitleView.setText(holder.subtitleView.getContext().getResources().getString((nChannels == 1 ? R.string.one_channels : R.string.n_channels), nChannels));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent firstUpdate = new Intent(v.getContext(), GroupsListWidget.class);
                    firstUpdate.setAction(GroupsListWidget.CONFIG_DONE);
                    firstUpdate.putExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    // Favourites are sent as the key favoritos and a group as group_ followed by
                    // its id, so a group with id 7 sends group_7.
                    firstUpdate.putExtra(GroupsListWidget.CONFIG_CATEGORY_ID,position == 0 ? "favoritos" : "group_"+mGroups.get(position-1).id);
                    firstUpdate.putExtra("CONFIG_COUNTRY_ID", AppSharedPreferences.country(v.getContext()));
                    sendBroadcast(firstUpdate);

                    // The widget host keeps a newly configured widget only when the activity
                    // returns RESULT_OK with the same widget id; finish then closes the picker.
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the group count, so with no groups the list still shows the favourites
            // row on its own.
            return mGroups.size() + 1;

        }

        public class GroupsViewHolder extends RecyclerView.ViewHolder {
            public final TextView textView;
            public final TextView subtitleView;
            public final ImageView iconView;

            public GroupsViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.title_text);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle_text);
                // Hides the handle view that the shared group_item layout contains, leaving only
                // title, subtitle and icon in each row.
                itemView.findViewById(R.id.handle).setVisibility(View.GONE);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
            }

        }
    }

}
