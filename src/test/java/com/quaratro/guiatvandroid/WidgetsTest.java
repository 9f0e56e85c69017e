/*
 * Checks the three home-screen widget providers, with WidgetHost installed as a Robolectric
 * shadow. phone.widget gives the id of a widget for a provider class; a tap on a channel, category
 * or group configures it, and the test then reads the rendered widget view. Expected titles come
 * from GuideHandler's airings at the current second, so the test and the widget agree on what is
 * on now. A tap on a row must start UrlIntentActivity at the show's link. Static handler and
 * provider state is cleared before each test.
 */
package com.quaratro.guiatvandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.widget.CategoriesListWidget;
import com.quaratro.guiatvandroid.widget.ChannelWidget;
import com.quaratro.guiatvandroid.widget.GroupsListWidget;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.GuideHandler;
import standin.Phone;
import standin.StandInServer;
import standin.WidgetHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetsTest {

    private final Phone phone = new Phone();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        Phone.catchPhoenixExit();
    }

    @Before
    public void launch() throws Exception {
        // Each test is a fresh process: no channel handler yet, and no provider registered at run time.
        Field instances = ChannelHandler.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        for (Class<?> provider : asList(ChannelWidget.class, CategoriesListWidget.class, GroupsListWidget.class)) {
            Field filter = provider.getDeclaredField("mBroadcastIntentFilter");
            filter.setAccessible(true);
            filter.set(null, null);
        }
        phone.launch();
    }

    /** The stand-in's airing on the channel now. */
    private static GuideHandler.Airing airing(int channel) throws Exception {
        // The wall clock in milliseconds, divided by 1000, gives the Unix seconds that from takes.
        // The first airing found for the channel is used.
        for (GuideHandler.Airing airing : new GuideHandler().from(System.currentTimeMillis() / 1000, 1)) {
            if (airing.channel == channel) return airing;
        }
        throw new AssertionError("no show on " + channel);
    }

    private static String now(int channel) throws Exception {
        // The show's name field in the airing's JSON, which is the title a widget row should show.
        return airing(channel).show.get("name").getAsString();
    }

    /** The current shows the widget lists, in order. */
    private List<String> shows(int widgetId) {
        List<String> found = new ArrayList<>();
        collect(phone.widgetView(widgetId), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // A hidden view is skipped together with its whole subtree. Otherwise the walk is
        // depth-first, so texts come out in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only views with id R.id.channel are collected, and each is read as a TextView.
        if (view.getId() == R.id.channel) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** A tap on the widget's row (or the widget) opens UrlIntentActivity at the show's link. */
    private static void assertTapOpensShow(View row, int channel) throws Exception {
        // The click goes to the widget_click view inside the row, not to the row itself.
        row.findViewById(R.id.widget_click).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UrlIntentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://tvguide.example/v/" + channel + "/" + airing(channel).start, opened.getDataString());
    }

    @Test
    public void channelWidgetShowsItsChannelNowAndOpensTheShow() throws Exception {
        int widget = phone.widget(ChannelWidget.class.getName());
        phone.step("tap:Canal Dos");

        // After the configuring tap, the phone must be back on the home screen.
        assertTrue(phone.atHome());
        assertEquals(asList(now(2)), shows(widget));
        assertTapOpensShow(phone.widgetView(widget), 2);
    }

    @Test
    public void categoriesWidgetListsTheCategorysChannelsOverItsEmptyText() throws Exception {
        int widget = phone.widget(CategoriesListWidget.class.getName());
        phone.step("tap:Cine");

        // The Cine widget lists channels 5 and 8 in that order. Its empty text must be GONE while
        // rows are shown.
        assertEquals(asList(now(5), now(8)), shows(widget));
        assertEquals(View.GONE, phone.widgetView(widget).findViewById(R.id.widget_empty).getVisibility());
    }

    @Test
    public void groupsWidgetListsTheFavouritesAndARowOpensItsShow() throws Exception {
        int widget = phone.widget(GroupsListWidget.class.getName());
        phone.step("tap:Favoritos");

        // Favoritos holds channels 1, 2 and 5. Child 2 of widget_list is the third row, so its tap
        // must open the show on channel 5.
        assertEquals(asList(now(1), now(2), now(5)), shows(widget));
        assertTapOpensShow(((ViewGroup) phone.widgetView(widget).findViewById(R.id.widget_list)).getChildAt(2), 5);
    }

    @Test
    public void widgetOfTheMexicanGuideShowsItsChannel() throws Exception {
        // The country is switched to mx first so the configuring screen lists the mx channels.
        // Azteca Uno's airing is then looked up as channel 21.
        phone.step("drawer:nav_appsettings");
        phone.step("tap:País de la guía");
        phone.step("tap:" + new java.util.Locale("", "mx").getDisplayCountry());
        phone.step("tap:Reiniciar");
        int widget = phone.widget(ChannelWidget.class.getName());
        phone.step("tap:Azteca Uno");

        assertEquals(asList(now(21)), shows(widget));
    }
}
