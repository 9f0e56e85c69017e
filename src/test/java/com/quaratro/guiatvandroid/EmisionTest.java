/*
 * Robolectric tests of the show detail screen against StandInServer: the extra info and cast,
 * other airings, a show written out and read back, sharing, calendar reminders and the trailer's
 * full-screen player. Each scenario opens the detail through detail(), which starts the app, asks
 * EmisionActivity to open a fixed show, then builds the started activity itself and waits for the
 * cast block. Activities the app starts are recorded by Robolectric and found with started(),
 * which consumes the recorded intents in order. Menu actions are fired through the toolbar's menu
 * with menu().
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaratro.guiatvandroid.adapters.TvshowAdapter;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.tablet.EmisionFragment;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmisionTest {

    /** Series 112 on Canal Dos, in an hour; the stand-in has its extra info. */
    private static final long START = System.currentTimeMillis() / 1000 + 3600;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static TvShow show() throws Exception {
        // The JSON array is in the order the TvShow constructor reads; start and end are seconds
        // as strings, the end 14400 seconds (four hours) after START, and the backdrop comes from
        // the server named by the guiatv.images.server system property.
        return new TvShow(new JSONArray(new Object[]{"series", 112, 2, "series", "Historias de la ciudad", "Temporada 2",
                "Vecinos de una ciudad pequeña.", "6.9", System.getProperty("guiatv.images.server") + "/backdrops/112.2.jpg",
                String.valueOf(START), String.valueOf(START + 14400), false, false}));
    }

    /** Opens the show as a tap does, past the interstitial, and waits for its extra info. */
    private static ActivityController<EmisionActivity> detail() throws Exception {
        MainActivity main = Screens.startApp();
        // No view holder is passed; the activity's intent is then taken from the recorded starts
        // rather than launched by Robolectric.
        EmisionActivity.opening(main, show(), (TvshowAdapter.ViewHolder) null);
        ActivityController<EmisionActivity> detail = Robolectric.buildActivity(EmisionActivity.class, started(EmisionActivity.class.getName())).setup();
        // The cast block turns visible once the extra info has arrived, so every test that uses
        // detail() starts with that info loaded.
        Screens.waitFor(() -> detail.get().findViewById(R.id.cast_block).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The next activity the app started whose class or action is that. */
    private static Intent started(String what) {
        // Each intent read is removed from the record, so intents that do not match are dropped
        // and later calls cannot find them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Matches either an implicit intent by its action or an explicit one by its target
            // class name.
            if (what.equals(i.getAction()) || (i.getComponent() != null && what.equals(i.getComponent().getClassName()))) return i;
        }
        // Reached when the record is used up without a match.
        throw new AssertionError("not started: " + what);
    }

    private static void menu(Activity detail, int item) {
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static String row(Activity a, int id) {
        // The second child of the row's layout holds the value, the first its label.
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void detailShowsTheExtraInfoAndCast() throws Exception {
        Activity detail = detail().get();
        assertEquals("Todos se conocen. Nadie lo sabe todo.", ((TextView) detail.findViewById(R.id.tagline)).getText().toString());
        assertEquals("City Stories", row(detail, R.id.original_title));
        assertEquals("Pablo Ibarra, Irene Mas", row(detail, R.id.writer));
        assertEquals("[Lucía Vidal, Jorge Arenas, Nora Beltrán]", Screens.rows((RecyclerView) detail.findViewById(R.id.cast_container)).toString());
        // The info links to thetvdb and not to themoviedb for this show.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.thetvdb).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.themoviedb).getVisibility());
    }

    @Test
    public void otherAiringsListTheShowOncePerDay() throws Exception {
        menu(detail().get(), R.id.action_schedules_button);
        // The airings screen is built from the intent the menu action recorded.
        OtherEmissionsActivity other = Robolectric.buildActivity(OtherEmissionsActivity.class, started(OtherEmissionsActivity.class.getName())).setup().get();
        RecyclerView list = (RecyclerView) other.findViewById(R.id.tvshow_list);
        // The list gets its adapter only once the airings have loaded.
        Screens.waitFor(() -> list.getAdapter() != null);
        List<String> rows = Screens.rows(list);
        // At least 14 rows, in pairs: seven or more airings.
        assertTrue(rows.toString(), rows.size() >= 14 && rows.size() % 2 == 0);
        for (int i = 0; i < rows.size(); i += 2) {
            // In each pair the first row is not the show and the second is the show, so each
            // airing comes after a row of its own.
            assertTrue(rows.toString(), !rows.get(i).contains("Historias") && rows.get(i + 1).contains("Historias de la ciudad"));
        }
    }

    /** A show written out reads back the same; moved a day on, it starts 24 hours later. */
    @Test
    public void showWrittenOutReadsBackTheSameAndMovesByWholeDays() throws Exception {
        // Reading back what serialize writes must give the same show.
        TvShow again = new TvShow(new JSONArray(show().serialize()));
        // The image read back is the category name, not the backdrop URL given to the constructor.
        assertEquals("cat_series", again.getImage());
        // Start is kept in milliseconds: START seconds × 1000.
        assertEquals(START * 1000, (long) again.getStart());
        again.moveStart(1L);
        // One day on adds 86400000 ms, 24 hours.
        assertEquals(START * 1000 + 86400000L, (long) again.getStart());
    }

    /** Memory reclaimed while the share downloads the backdrop again stops nothing. */
    @Test
    public void shareSendsTheShowsLinkInAChooser() throws Exception {
        Activity detail = detail().get();
        // Dropping the backdrop from Picasso's cache makes the share download it again.
        Picasso.with(detail).invalidate(show().getBackdrop());
        menu(detail, R.id.action_share_button);
        // Asks for a collection while that download is under way.
        System.gc();
        // Picasso hands over what it loaded in batches, 200 ms apart.
        Screens.waitFor(() -> {
            // Each poll moves the main looper on 200 ms so Picasso's next batch is handed over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // peek leaves the intent in the record, so started() can still take it below.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        });
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends in a link built from the channel, 2, and the start in seconds.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://tvguide.example/v/2/" + START));
    }

    @Test
    public void reminderAsksForTheCalendarThenOpensTheInsertForm() throws Exception {
        Activity detail = detail().get();
        menu(detail, R.id.action_alarm_button);
        // The reminder first asks for READ_CALENDAR.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Granting the permission and delivering the result as the system would lets the reminder
        // go on to the calendar.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent insert = started(Intent.ACTION_INSERT);
        assertEquals("Historias de la ciudad", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Canal Dos", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The form's begin time is in milliseconds, START × 1000.
        assertEquals(START * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /** The calendar: an event at the show's start on another channel, and one on its channel. */
    public static class Calendar extends ContentProvider {
        /**
         * Kept so the test can check the app closed the cursor it got.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the app's projection as its columns, and addRow throws unless the
            // projection has exactly four columns, matched in order to the values below.
            MatrixCursor c = new MatrixCursor(projection);
            last = c;
            // Both events begin at the show's start and last an hour; only the second is on Canal
            // Dos.
            c.addRow(new Object[]{7, "Canal Uno", START * 1000, START * 1000 + 3600000});
            c.addRow(new Object[]{9, "Canal Dos", START * 1000, START * 1000 + 3600000});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The calendar's answer is closed once read. */
    @Test
    public void reminderViewsTheEventAlreadyOnTheShowsChannel() throws Exception {
        // Registers the provider under the calendar's authority so the app's calendar query
        // reaches it.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        menu(detail().get(), R.id.action_alarm_button);
        // The app views event 9, the one on the show's channel, not event 7 on Canal Uno.
        assertEquals(CalendarContract.Events.CONTENT_URI + "/9", started(Intent.ACTION_VIEW).getData().toString());
        assertTrue(Calendar.last.isClosed());
    }

    @Test
    public void trailerPlaysFullScreenAndHandsThePositionBack() throws Exception {
        ActivityController<EmisionActivity> detail = detail();
        ViewGroup videos = (ViewGroup) detail.get().findViewById(R.id.videocontainer);
        // Waits until the trailer's page has been added to the video container.
        Screens.waitFor(() -> videos.getChildCount() == 1);
        WebView page = (WebView) videos.findViewById(R.id.webview);
        ((EmisionFragment.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).startvideo("hc0tY112a1B", "12.5");
        ShadowActivity.IntentForResult play = shadowOf(detail.get()).getNextStartedActivityForResult();
        // The player is started for a result with the position in milliseconds: 12.5 s gives
        // 12500.
        assertEquals(12500, play.intent.getIntExtra("currentTime", 0));
        // The detail is paused, saves its state and stops, as when the player covers it.
        detail.pause().saveInstanceState(new Bundle()).stop();

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play.intent).setup().get();
        video.onBackPressed();
        // Pressing back ends the player with the video id and a position no earlier than where it
        // began.
        Intent back = shadowOf(video).getResultIntent();
        assertEquals("hc0tY112a1B", back.getStringExtra("videoId"));
        assertTrue(back.getIntExtra("currentTime", 0) >= 12500);

        detail.restart().start().resume();
        // Back on the detail, the player's result is delivered to it.
        shadowOf(detail.get()).receiveResult(play.intent, shadowOf(video).getResultCode(), back);
        // The page is told to seek to whole seconds: the milliseconds divided by 1000, so 12500
        // gives 12.
        assertEquals("javascript:seekToTime(" + back.getIntExtra("currentTime", 0) / 1000 + ")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void overviewWithNoLineLimitStaysWholeWhenTapped() throws Exception {
        // A line limit of 0, written before the detail opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("set_genopts_overviewlines", "0").commit();
        TextView overview = (TextView) detail().get().findViewById(R.id.overview);
        overview.performClick();
        // Tapping the overview does not cut it down: with no limit it stays at Integer.MAX_VALUE
        // lines after each tap.
        assertEquals(Integer.MAX_VALUE, overview.getMaxLines());
        overview.performClick();
        assertEquals(Integer.MAX_VALUE, overview.getMaxLines());
    }
}
