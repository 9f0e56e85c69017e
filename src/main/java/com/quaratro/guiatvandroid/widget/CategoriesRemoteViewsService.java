/*
 * Supplies the rows of each category widget's list, one row per channel. A factory reads its
 * widget's category and country from preferences when it is created. On each onDataSetChanged it
 * takes that category's channel ids and copies each channel's shows from the static
 * AlarmWidgetUpdate.NowList. If that list is still null, it broadcasts WIDGET_UPDATE instead,
 * which leads CategoriesListWidget to start the update service. Loaded channel logos set off a
 * delayed redraw of the list.
 */
package com.quaratro.guiatvandroid.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandlerWidget;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesRemoteViewsService extends RemoteViewsService {
    /**
     * Holds only the factory created most recently; each onGetViewFactory call replaces it.
     */
    CategoriesListProvider categoriesListProvider = null;

    private class CategoriesListProvider implements RemoteViewsService.RemoteViewsFactory {
        private HashMap<Integer, ArrayList<TvShow>> listItemList = new HashMap<Integer, ArrayList<TvShow>>();
        private ArrayList<Integer> listIds = new ArrayList<>();
        private Context context = null;
        private int appWidgetId;
        private String appCategoryId;
        private String appCountry;

        public CategoriesListProvider(Context context, Intent intent) {
            this.context = context;
            // A missing extra gives widget id 0, whose preference lookups then decide the category
            // and country.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            appCategoryId = AppSharedPreferences.getWidgetCategoriesConfig(context, appWidgetId);
            appCountry = AppSharedPreferences.getWidgetCountryConfig(context, appWidgetId);
        }

        /**
         * While NowList is null, listIds keeps its previous value, an empty list at first, so
         * getCount returns 0 until a later reload finds data.
         */
        private void populateListItem() {

            // request a widget update when no data has been loaded yet
            if (AlarmWidgetUpdate.NowList == null) {
                context.sendBroadcast(new Intent(ChannelWidget.WIDGET_UPDATE));
            } else {
                ChannelHandlerWidget channelHandler = new ChannelHandlerWidget(context, appCountry);
                listIds = channelHandler.getChannelsByCategory(context, appCategoryId);
                // copy the TvShows of each channel of the category
                if (AlarmWidgetUpdate.NowList != null && listIds != null) {
                    for (Integer channelId : listIds) {
                        ArrayList<TvShow> tvShows = new ArrayList<TvShow>();
                        // Channels without an entry still get an empty list. A found list is
                        // cloned shallowly, so the service can later put a new NowList in place
                        // without changing this copy.
                        if (AlarmWidgetUpdate.NowList.containsKey(channelId) && AlarmWidgetUpdate.NowList.get(channelId) != null) {
                            try {
                                tvShows = (ArrayList<TvShow>) AlarmWidgetUpdate.NowList.get(channelId).clone();
                            } catch (Exception e) {
                                tvShows = new ArrayList<TvShow>();
                            }
                        }
                        listItemList.put(channelId, tvShows);
                    }
                }
            }
        }

        public int getCount() {
            // Counts channels in the category, not shows; each row is one channel.
            return (listIds != null) ? listIds.size() : 0;
        }

        public long getItemId(int position) {
            // Channel id serves as row id, which matches hasStableIds; a position out of range
            // gives 0.
            return (position <= (getCount()-1) && position >= 0) ? listIds.get(position).intValue() : 0;
        }

        //a way to update data when download channel images is asynchronous and startwidgetupdate was not interested
        private Handler updateHandler = new Handler();

        /**
         * Removing the pending task before posting it again turns a burst of logo loads into one
         * notify, 1000 ms after the last. For example, loads at 0, 300 and 600 ms give a single
         * redraw at 1600 ms.
         */
        public void updateByImageLoad() {
            updateHandler.removeCallbacks(updateTask);
            updateHandler.postDelayed(updateTask, 1000);
        } //each time image was loaded want to update it for avoiding no-loadde clogg of images

        Runnable updateTask = new Runnable() {
            public void run() {
                AppWidgetManager widgetsMan = AppWidgetManager.getInstance(context);
                // This redraw causes onDataSetChanged to run again, so populateListItem rebuilds
                // the rows.
                widgetsMan.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
            }
        };

        public RemoteViews getViewAt(int position) {

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_categories_list_item);

            // Taken once per row and passed to getWidgetView as the time to show the row for.
            Long currentTime = DateTime.unixTime();

            // A position past the end of listIds, as when the list shrank between getCount and
            // this call, yields the bare row layout.
            if (listIds.size() > 0 && listIds.size() > position) {
                ChannelWidget.getWidgetView(context, remoteView, appWidgetId, listIds.get(position), currentTime, true,
                        new Channel.WidgetLogoLoadCallback() {
                            public void onLoaded() {
                                updateByImageLoad();
                            }

                            public void onFailed() {
                            }
                        });
            }

            return remoteView;
        }

        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
            return null;
        }

        public int getViewTypeCount() {
            // Every row is built from widget_categories_list_item, so there is one view type.
            return 1;
        }

        public boolean hasStableIds() {
            return true;
        }

        public void onCreate() {
        }

        public void onDataSetChanged() {
            populateListItem(); // called for update notifyAppWidgetViewDataChanged()
        }

        public void onDestroy() {
        }
    }
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        categoriesListProvider = new CategoriesListProvider(this.getApplicationContext(), intent);
        return categoriesListProvider;
    }
}
