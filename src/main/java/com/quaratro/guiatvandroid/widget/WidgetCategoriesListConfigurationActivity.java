/*
 * Lets the user pick a channel category for a list widget being set up. The activity reads the
 * widget id from its launch intent and lists the categories that ChannelHandlerWidget returns for
 * the stored country. Tapping a row broadcasts the chosen category, the widget id and the country
 * to CategoriesListWidget under its CONFIG_DONE action, returns RESULT_OK with the widget id and
 * closes. A receiver registered on the application context between onCreate and onDestroy redraws
 * the rows when channel data updates asynchronously. It is registered before the adapter is built,
 * so onReceive checks the adapter for null.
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
import com.quaratro.guiatvandroid.objects.Category;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class WidgetCategoriesListConfigurationActivity extends AppCompatActivity {
    CategoriesAdapter adapter;
    Integer mAppWidgetId;
    private IntentFilter mBroadcastIntentFilter;
    /**
     * Only redraws rows from the adapter's existing category list, so channel counts can change
     * but the set of categories stays as captured when the adapter was built.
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
        // Registered on the application context, which would keep the receiver and this activity
        // referenced past destruction; it must stay paired with the unregister in onDestroy.
        getApplicationContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt falls back to INVALID_APPWIDGET_ID when the key is absent; with no extras at
            // all the field stays null, and that value is what the click handler passes on.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        setContentView(R.layout.activity_add_channels_to_grups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Selecciona una categor\u00eda");

        adapter = new CategoriesAdapter(this, mAppWidgetId);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_list);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).build());
        // Tells RecyclerView that adapter content changes do not change the view's own size, so
        // refreshes from the receiver need no new layout of the list itself.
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
     * Copies the category map's values into a list once, at construction, so row order follows the
     * map's iteration order and positions stay stable across refreshes.
     */
    public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder> {

        ArrayList<Category> mCategories;
        ChannelHandlerWidget mChannelHandler;
        Integer mWidgetId;

        CategoriesAdapter(Context context, Integer widgetId) {
            mChannelHandler = new ChannelHandlerWidget(context, AppSharedPreferences.country(context));
            mCategories = new ArrayList<>(mChannelHandler.getCategories().values());
            mWidgetId = widgetId;
        }

        @Override
        public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
            return new CategoriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoriesViewHolder holder, final int position) {
            final Category cat = mCategories.get(position);
            holder.textView.setText(cat.NAME);
            holder.iconView.setImageDrawable(Drawables.getDrawable(holder.itemView.getContext(), cat.ICON));
            // Counted from the handler on every bind, which is how a refresh changes the subtitle;
            // a count of 1 picks one_channels, and any other count, such as 0 or 5, picks
            // n_channels with that number.
            Integer nChannels = mChannelHandler.getCategoryChannels(cat.ID).size();
            holder.subtitleView.setText(holder.subtitleView.getContext().getResources().getString((nChannels == 1 ? R.string.one_channels : R.string.n_channels), nChannels));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The provider is told first so it can store and draw the choice; the extras
                    // carry the activity's widget id, the category DEFINITION rather than its ID,
                    // and the current country.
                    Intent firstUpdate = new Intent(v.getContext(), CategoriesListWidget.class);
                    firstUpdate.setAction(CategoriesListWidget.CONFIG_DONE);
                    firstUpdate.putExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    firstUpdate.putExtra(CategoriesListWidget.CONFIG_CATEGORY_ID,cat.DEFINITION);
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
            return mCategories.size();

        }

        public class CategoriesViewHolder extends RecyclerView.ViewHolder {
            public final TextView textView;
            public final TextView subtitleView;
            public final ImageView iconView;

            public CategoriesViewHolder(View itemView) {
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
