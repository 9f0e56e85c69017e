/*
 * Stands in for the home screen that hosts the app's widgets (the launcher's AppWidgetHost), on top
 * of Robolectric's AppWidgetManager shadow: partial updates are applied onto the shown widget, and a
 * collection view is filled from the RemoteViewsService named by setRemoteAdapter, its rows being
 * collection items as the launcher makes them (a row's fill-in intent goes through the list's
 * template). Used by the Phone and by tests with @Config(shadows = WidgetHost.class).
 */
package standin;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {

    /** Per widget: the remote adapter's intent and the factory made from it. */
    private final Map<Integer, Intent> intents = new HashMap<>();
    private final Map<Integer, RemoteViewsService.RemoteViewsFactory> factories = new HashMap<>();

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        super.updateAppWidget(appWidgetId, views);
        bindCollection(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        bindCollection(appWidgetId, views);
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        RemoteViewsService.RemoteViewsFactory factory = factories.get(appWidgetId);
        AdapterView<?> list = getViewFor(appWidgetId).findViewById(viewId);
        if (factory != null && list != null && list.getAdapter() instanceof BaseAdapter) {
            factory.onDataSetChanged();
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
        layout(getViewFor(appWidgetId));
    }

    /** Lays the widget out at a home screen's size, so that its list shows its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Connects the list that setRemoteAdapter names to its service, once per intent. As on a
     * device, the service starts after the widget's update has returned (here, on the main looper).
     */
    @SuppressWarnings("unchecked")
    private void bindCollection(int appWidgetId, RemoteViews views) {
        List<Object> actions = (List<Object>) field(views, "mActions");
        for (Object action : actions == null ? List.of() : actions) {
            if (!action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) continue;
            Intent intent = (Intent) field(action, "mIntent");
            if (intent.filterEquals(intents.get(appWidgetId))) continue;
            intents.put(appWidgetId, intent);
            int listId = (Integer) field(action, "mViewId");
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Class<? extends RemoteViewsService> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(RemoteViewsService.class);
                    RemoteViewsService service = Robolectric.buildService(type, intent).create().get();
                    RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
                    factory.onCreate();
                    factory.onDataSetChanged();
                    factories.put(appWidgetId, factory);
                    AdapterView<ListAdapter> list = getViewFor(appWidgetId).findViewById(listId);
                    list.setAdapter(new Rows(factory));
                    layout(getViewFor(appWidgetId));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        layout(getViewFor(appWidgetId));
    }

    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    /** The list's rows, each the factory's RemoteViews applied as a collection item. */
    private static class Rows extends BaseAdapter {
        private final RemoteViewsService.RemoteViewsFactory factory;

        Rows(RemoteViewsService.RemoteViewsFactory factory) {
            this.factory = factory;
        }

        @Override
        public int getCount() {
            return factory.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return factory.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemoteViews row = factory.getViewAt(position);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            Context context = parent.getContext();
            return row.apply(context, parent);
        }
    }
}
