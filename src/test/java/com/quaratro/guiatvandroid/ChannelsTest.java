/*
 * Robolectric UI tests of the TV guide's channels section and of the per-channel schedule screen,
 * run against a server started once for the whole class. channelsSection starts the app, sets
 * favourites to channels 1, 2 and 5, replaces every group with the given ones (each holding
 * channel 4) and opens the channels section from the navigation menu. The helpers find a pager
 * page's fragment by the tag FragmentPagerAdapter gives it, search that fragment's view tree for
 * its RecyclerView, and split each row's text on " | " into columns. The tests check tabs and page
 * contents, the broadcast receiver count, the selected tab across a recreate, schedule day pages
 * and the Now button, favourite and group toggles from the channel menu, and the day-start
 * preference.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Group;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GuideHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The app started on its channels section, with favourites 1, 2, 5 and the given groups only. */
    private static MainActivity channelsSection(String... groups) throws Exception {
        MainActivity main = Screens.startApp();
        ChannelHandler handler = ChannelHandler.instance(main);
        handler.updateFavorites(main, new ArrayList<>(Arrays.asList(1, 2, 5)));
        // The keys are copied first so removing groups doesn't change the set being iterated.
        for (Integer id : new ArrayList<>(handler.getGroups().keySet())) handler.removeGroup(main, id);
        for (String group : groups) {
            // Each group gets channel 4 and is saved with updateGroups before the next one is
            // made.
            Group g = handler.newGroup(main, group);
            g.addChannel(4);
            handler.updateGroups(main);
        }
        // Selects the menu's own channels item; the idle lets the fragment transaction commit
        // before the section is read.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_channels));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static TabLayout tabs(MainActivity main) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.appMainBarLayoutAllwaysVisible);
        // The tab strip is taken as the last child of the always-visible app bar.
        return (TabLayout) bar.getChildAt(bar.getChildCount() - 1);
    }

    /** The channel names that the page at that position lists. */
    private static List<String> page(MainActivity main, int position) {
        return column(pageList(main.getSupportFragmentManager().findFragmentById(R.id.main_content), position), 0);
    }

    /** The list of the pager's page at that position, in the fragment's own pager. */
    private static RecyclerView pageList(Fragment host, int position) {
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.maincontent_viewpager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", for example
        // "android:switcher:" + id + ":2" for item id 2; setting the current item and idling first
        // ensures that page's fragment exists.
        Fragment page = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItemId(position));
        return list(page.getView());
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null; views that aren't
     * groups stop the loop at once.
     */
    private static RecyclerView list(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** The n-th text of each row. */
    private static List<String> column(RecyclerView list, int n) {
        List<String> texts = new ArrayList<>();
        // The pipe is escaped because split takes a regex; column 0 is the channel name on channel
        // pages, column 1 the show name on a schedule page.
        for (String row : Screens.rows(list)) texts.add(row.split(" \\| ")[n]);
        return texts;
    }

    private static ChannelActivity schedule(int channelId) throws Exception {
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class).putExtra("channelId", channelId)).setup().get();
        // Either condition ends the wait: tabs appear for a known channel, while an unknown one
        // finishes the activity (as schedule(99) relies on).
        Screens.waitFor(() -> activity.isFinishing() || ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount() > 0);
        return activity;
    }

    /** The show names on the schedule's current day page. */
    private static List<String> shows(ChannelActivity activity) {
        Fragment schedule = activity.getSupportFragmentManager().findFragmentById(R.id.base_activity);
        // Reads the pager's current item so the shows come from the day the screen opened on.
        return column(pageList(schedule, ((ViewPager) schedule.getView().findViewById(R.id.maincontent_viewpager)).getCurrentItem()), 1);
    }

    private static Menu menu(ChannelActivity activity) {
        // Invalidating and idling rebuilds the menu so titles and checked states reflect the
        // latest change.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void channelsSectionHasAllFavouritesAndEachGroup() throws Exception {
        MainActivity main = channelsSection("Noticias");
        TabLayout tabs = tabs(main);
        // One tab for all channels, one for favourites and one for each group.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Todos los canales Favoritos Noticias", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        List<String> all = page(main, 0);
        // Only the count and membership of all channels are checked, not their order.
        assertEquals(8, all.size());
        assertTrue(all.containsAll(Arrays.asList("Canal Uno", "Canal Dos", "Tres TV", "Cuarta", "Cine Plus", "Deportes 24", "Peques", "Clásicos")));
        assertEquals(Arrays.asList("Canal Uno", "Canal Dos", "Cine Plus"), page(main, 1));
        assertEquals(Arrays.asList("Cuarta"), page(main, 2));
    }

    @Test
    public void updatesKeepOneReceiverAndTheChosenGroupTabStaysWhenTheScreenTurns() throws Exception {
        MainActivity main = channelsSection("Noticias");
        // Two update broadcasts are sent, yet exactly one receiver nested in ChannelsFragment must
        // remain registered.
        for (int i = 0; i < 2; i++) main.sendBroadcast(new Intent(ChannelHandler.CHANNELS_ASYNC_UPDATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == ChannelsFragment.class).count());

        tabs(main).getTabAt(2).select();
        // The shadow's controller is read by reflection so the same activity can be recreated as
        // on a screen turn; the chosen group tab must map back to pager item 2.
        MainActivity turned = ((ActivityController<MainActivity>) Screens.field(shadowOf(main), "controller")).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) turned.findViewById(R.id.maincontent_viewpager)).getCurrentItem());
    }

    @Test
    public void scheduleShowsTheStandInDayByDayAndNowGoesBackToToday() throws Exception {
        Screens.startApp();
        ChannelActivity activity = schedule(1);
        assertEquals("Canal Uno", activity.getSupportActionBar().getTitle());
        // The guide day (the default preference) runs from 06:00 to 06:00, so before 06:00 the
        // first tab is the day that began yesterday.
        LocalDateTime now = LocalDateTime.now();
        assertEquals(now.getHour() < 6 ? "Ayer" : "Hoy", ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(0).getText());
        // Start of the guide day in epoch seconds: at 03:00 it is 06:00 of the previous date, at
        // 14:00 it is 06:00 today, and the window runs 86400 s from there.
        long dayStart = now.toLocalDate().minusDays(now.getHour() < 6 ? 1 : 0).atTime(6, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        List<String> expected = new ArrayList<>();
        for (GuideHandler.Airing airing : new GuideHandler().airings(dayStart, dayStart + 86400)) {
            // Airings that began before the window but run into it are dropped, matching what the
            // day page lists.
            if (airing.channel == 1 && airing.start >= dayStart) expected.add(airing.show.get("name").getAsString());
        }
        assertEquals(expected, shows(activity));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.maincontent_viewpager);
        pager.setCurrentItem(2);
        shadowOf(activity).clickMenuItem(R.id.action_now_button);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to the third day and pressing Now returns the pager to item 0.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void favouriteToggleMovesTheChannelIntoFavourites() throws Exception {
        MainActivity main = channelsSection();
        ViewPager pager = (ViewPager) main.findViewById(R.id.maincontent_viewpager);
        RecyclerView all = (RecyclerView) main.findViewById(R.id.now_lists);
        int cuarta = page(main, 0).indexOf("Cuarta");
        // A card for Cuarta is created and bound by hand with view type 0, then its header is
        // clicked, which starts ChannelActivity from the main activity.
        RecyclerView.ViewHolder card = all.getAdapter().createViewHolder(all, 0);
        all.getAdapter().bindViewHolder(card, cuarta);
        card.itemView.findViewById(R.id.channel_header).performClick();
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount() > 0);

        shadowOf(activity).clickMenuItem(R.id.action_favorite_button);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quitar de favoritos", menu(activity).findItem(R.id.action_favorite_button).getTitle());
        // Cuarta joins the favourites page after the three set by channelsSection.
        assertEquals(Arrays.asList("Canal Uno", "Canal Dos", "Cine Plus", "Cuarta"), page(main, 1));
    }

    /** A new group from the channel's menu keeps the channel (saved, as its group tab shows); its item unchecks it. */
    @Test
    public void addToNewGroupSavesTheChannelAndTheGroupItemTogglesIt() throws Exception {
        MainActivity main = channelsSection();
        ChannelActivity activity = schedule(4);
        shadowOf(activity).clickMenuItem(R.id.add_group_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.group_input)).setText("Cine y series");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Context app = RuntimeEnvironment.getApplication();
        // Groups are saved as JSON text in the FAVOURITES_LIST_es preferences under GROUPS_LIST,
        // checked here by substring, with the saved text as the failure message.
        String saved = app.getSharedPreferences("FAVOURITES_LIST_es", Context.MODE_PRIVATE).getString("GROUPS_LIST", "");
        assertTrue(saved, saved.contains("\"name\":\"Cine y series\"") && saved.contains("\"channels\":[4]"));
        // The new group's tab follows the all-channels and favourites tabs.
        assertEquals("Cine y series", tabs(main).getTabAt(2).getText());
        assertEquals(Arrays.asList("Cuarta"), page(main, 2));

        // channelsSection() with no names removed every group, so the only key is the new group's
        // id, which is also its menu item id.
        int group = ChannelHandler.instance(app).getGroups().keySet().iterator().next();
        assertTrue(menu(activity).findItem(group).isChecked());
        shadowOf(activity).clickMenuItem(group);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!menu(activity).findItem(group).isChecked());
        assertTrue(app.getSharedPreferences("FAVOURITES_LIST_es", Context.MODE_PRIVATE).getString("GROUPS_LIST", "").contains("\"channels\":[]"));
    }

    /** Preference 1 (the default) starts each day tab at 06:00, 0 at midnight; an unknown channel ends the screen. */
    @Test
    public void dayTabsStartAtTheHourThePreferenceSays() throws Exception {
        Screens.startApp();
        List<String> guideDay = shows(schedule(4));
        assertEquals("Cuarto milenio matinal", guideDay.get(0));
        assertEquals("Madrugada", guideDay.get(guideDay.size() - 1));

        // commit writes synchronously, so the next schedule screen reads "0".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("set_genopts_channellists", "0").commit();
        List<String> calendarDay = shows(schedule(4));
        // The same early show closes the 06:00 day and opens the midnight day.
        assertEquals("Madrugada", calendarDay.get(0));
        assertEquals("Los investigadores", calendarDay.get(calendarDay.size() - 1));

        assertTrue(schedule(99).isFinishing());
    }
}
