package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GuideHandler;
import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh Phone, launched in
     * launch().
     */
    private final Phone phone = new Phone();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void launch() throws Exception {
        phone.launch();
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The first four airings of the favourites (1, 2, 5) that end after the cutoff, as the notifications show them. */
    private static List<String> wanted(long prime, long cutoff) throws Exception {
        List<GuideHandler.Airing> expected = new ArrayList<>();
        for (GuideHandler.Airing airing : new GuideHandler().from(prime, 2)) {
            // Keeps airings on channels 1, 2 and 5 that are still on at the cutoff, that is,
            // ending strictly after it.
            if (Arrays.asList(1, 2, 5).contains(airing.channel) && airing.end > cutoff) expected.add(airing);
        }
        expected.sort((a, b) -> Long.compare(a.start, b.start));
        List<String> wanted = new ArrayList<>();
        // Each label is the name plus the start in seconds, matching how the test labels a
        // notification from its text and link.
        for (GuideHandler.Airing airing : expected.subList(0, Math.min(4, expected.size()))) wanted.add(airing.show.get("name").getAsString() + " " + airing.start);
        return wanted;
    }

    @Test
    public void afterBootOnATvTheFavouritesPrimeTimeShowsAreRecommended() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        phone.step("feature:android.software.leanback");
        phone.step("broadcast:" + Intent.ACTION_BOOT_COMPLETED);
        phone.step("wait:31");
        long after = System.currentTimeMillis() / 1000;

        // The prime-time airings still on at 21:00, or, once 21:00 has passed, still on when the
        // service ran (between before and after).
        LocalDate day = LocalTime.now().getHour() < 2 ? LocalDate.now().minusDays(1) : LocalDate.now();
        // 21:00 on the chosen day. Before 02:00, day is yesterday, so at 01:30 the prime time used
        // is the previous evening's.
        long prime = day.atTime(21, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        // The service ran at some moment between before and after. Once 21:00 has passed, an
        // airing may end inside that span, so both possible lists are accepted.
        List<String> early = wanted(prime, Math.max(prime, before)), late = wanted(prime, Math.max(prime, after));
        Screens.waitFor(() -> posted().size() == early.size() || posted().size() == late.size());

        List<String> shows = new ArrayList<>();
        for (Notification notification : posted()) {
            assertEquals(Notification.CATEGORY_RECOMMENDATION, notification.category);
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(UrlIntentActivity.class.getName(), opens.getComponent().getClassName());
            // The first line of the text is the show name, and the link's last path segment is the
            // airing's start, as in the /v/channel/start links.
            shows.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().split("\n")[0]
                    + " " + opens.getData().getLastPathSegment());
        }
        assertTrue(shows + " not " + early, shows.equals(early) || shows.equals(late));
    }

    @Test
    public void aDeviceWithoutLeanbackGetsNoRecommendations() throws Exception {
        phone.step("broadcast:" + Intent.ACTION_BOOT_COMPLETED);
        phone.step("wait:31");

        // Boot alone, without the leanback feature, must post no notification.
        assertTrue(posted().isEmpty());
    }
}
