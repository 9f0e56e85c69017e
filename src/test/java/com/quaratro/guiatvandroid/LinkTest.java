package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.quaratro.guiatvandroid.objects.TvShow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once, before any activity of the class is built, so every screen that fetches
        // data has the server to answer it.
        StandInServer.start();
    }

    /** Opens the link as a browser would and returns the link screen once it has handed on. */
    private static UrlIntentActivity open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager makes the test fail if the manifest's intent
        // filter stops matching a VIEW plus BROWSABLE link, which building the activity directly
        // would not catch.
        assertEquals(UrlIntentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        UrlIntentActivity url = Robolectric.buildActivity(UrlIntentActivity.class, view).setup().get();
        // The link screen may hand on only after background work, so the main looper is run until
        // it calls finish; by then the intents it started are recorded.
        Screens.waitFor(url::isFinishing);
        return url;
    }

    @Test
    public void linkOpensThatChannelAtThatShowAndItsDetail() throws Exception {
        // 19:00 tomorrow, in local epoch seconds: tomorrow keeps the start in the future and
        // forces the channel pager off its first page, which the day > 0 check relies on.
        long start = LocalDate.now().plusDays(1).atTime(19, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        UrlIntentActivity url = open("http://tvguide.example/v/1/" + start);
        // Robolectric records started activities without launching them, so each screen is built
        // from the intent its predecessor started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(url).getNextStartedActivity()).setup().get();
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The channel screen opens the show detail only once its schedule is ready, so the test
        // waits until it has started some activity.
        Screens.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null);

        ChannelFragment schedule = (ChannelFragment) channel.getSupportFragmentManager().findFragmentById(R.id.base_activity);
        int day = ((ViewPager) channel.findViewById(R.id.maincontent_viewpager)).getCurrentItem();
        assertTrue(day > 0);
        boolean shown = false;
        // getStart() is in milliseconds while start is in seconds, hence the * 1000.
        for (TvShow show : schedule.getTvshowList(day)) shown |= show.getStart() == start * 1000;
        assertTrue(shown);
        // The detail screen receives the chosen show as the parcelable extra "tvShow".
        TvShow opened = shadowOf(channel).getNextStartedActivity().getParcelableExtra("tvShow");
        assertEquals("Saber y ganar", opened.getName());
        assertEquals(start * 1000, (long) opened.getStart());
    }

    @Test
    public void unknownChannelShowsAToastAndHandsTheLinkToTheBrowser() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);

        UrlIntentActivity url = open("http://tvguide.example/v/99/1500000000");
        // getNextStartedActivity pops intents in start order: the web intent comes first and
        // MainActivity second.
        Intent web = shadowOf(url).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(url).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://tvguide.example/v/99/1500000000", web.getDataString());
        // The web intent is pinned to the registered browser's package rather than left for a
        // chooser.
        assertEquals("org.example.browser", web.getPackage());
        assertEquals("No hemos podido encontrar el canal en la lista actual. Vamos a redirigirte a la web", ShadowToast.getTextOfLatestToast());
    }
}
