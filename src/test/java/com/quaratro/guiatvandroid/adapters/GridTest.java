/*
 * Opens the grid tab (pager item 2) of the main screen and checks MobileGridAdapterNew. It covers
 * one row per channel, the per-channel timeline kept in the static mTvshowPositions, the now
 * marker on the ScaleClock, the rebuild after a day passes, and the marker's Timer threads.
 * openGrid sets Robolectric's clock from the wall clock, starts the app and calls settle(), which
 * polls until all eight rows are laid out. The @After method puts the pager back on its first tab.
 */
package com.quaratro.guiatvandroid.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaratro.guiatvandroid.MainActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.Screens;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.views.ScaleClock;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.GuideHandler;
import standin.StandInServer;

/** The grid tab. The app's clock (DateTime) runs on Robolectric's clock, so a test can move to the next day. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quaratro.guiatvandroid.utils.DateTime")
public class GridTest {

    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void firstTab() {
        ((ViewPager) main.findViewById(R.id.maincontent_viewpager)).setCurrentItem(0, false);
    }

    /** Runs the main looper while the clock moves on, until every row has its shows laid out. */
    private void settle() throws Exception {
        String state = "";
        // The loop allows up to 600 rounds, each with 50 ms of looper time and 50 ms of real
        // sleep, so it gives up after about 60 s. state keeps the last observation for the failure
        // message.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView rows = main.findViewById(R.id.tvshow_row);
            state = rows == null || rows.getAdapter() == null ? "no grid" : rows.getChildCount() + " rows, " + MobileGridAdapterNew.mTvshowPositions.size() + " laid out";
            // The grid is ready when there are 8 child rows, 8 entries in mTvshowPositions, and a
            // show bound to the first row.
            if (rows != null && rows.getAdapter() != null && rows.getChildCount() == 8 && MobileGridAdapterNew.mTvshowPositions.size() == 8
                    && ((MobileGridAdapterNew.ViewHolder) rows.getChildViewHolder(rows.getChildAt(0))).mTvShow != null) {
                // A further 500 ms of looper time lets anything the last layouts posted run before
                // the assertions.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
            // The real sleep gives work on other threads wall time to finish; idleFor only
            // advances the shadow clock.
            Thread.sleep(50);
        }
        throw new AssertionError(state);
    }

    private MobileGridAdapterNew openGrid() throws Exception {
        // Puts Robolectric's clock on the wall clock, so the app and GuideHandler, which the test
        // queries with real time, share one idea of now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The map is static and outlives a test, so it is cleared to make settle count only this
        // opening's rows.
        MobileGridAdapterNew.mTvshowPositions.clear();
        main = Screens.startApp();
        ((ViewPager) main.findViewById(R.id.maincontent_viewpager)).setCurrentItem(2, false);
        settle();
        return (MobileGridAdapterNew) ((RecyclerView) main.findViewById(R.id.tvshow_row)).getAdapter();
    }

    @Test
    public void oneRowPerChannelWithItsShowsInTimeOrderAndTheNowMarkerAtTheCurrentTime() throws Exception {
        MobileGridAdapterNew grid = openGrid();
        RecyclerView rows = main.findViewById(R.id.tvshow_row);
        // Assumes that the order of the getAll() values is the order of the rows.
        List<Channel> channels = new ArrayList<>(ChannelHandler.instance(main).getAll().values());
        long now = DateTime.unixTime();
        java.util.Map<Integer, String> onNow = new java.util.HashMap<>();
        for (GuideHandler.Airing a : new GuideHandler().from(now / 1000, 1)) onNow.put(a.channel, a.show.get("name").getAsString());
        // Airings over the grid's span; mListStart and mListEnd are in milliseconds, so they are
        // divided down to seconds.
        List<GuideHandler.Airing> served = new GuideHandler().airings(grid.mListStart / 1000, grid.mListEnd / 1000);
        for (int i = 0; i < 8; i++) {
            int id = channels.get(i).getId();
            List<String> expected = new ArrayList<>();
            for (GuideHandler.Airing a : served) {
                // Only airings strictly inside the span are expected, so a show cut by either end
                // is left out. Each entry is the name plus the start in seconds, so one comparison
                // checks order, titles and times.
                if (a.channel == id && a.start * 1000 > grid.mListStart && a.end * 1000 < grid.mListEnd) expected.add(a.show.get("name").getAsString() + " " + a.start);
            }
            List<String> cells = new ArrayList<>();
            for (MobileGridAdapterNew.TvshowPosition p : MobileGridAdapterNew.mTvshowPositions.get(id)) {
                // Entries without a show are gaps and are skipped; mStart is in milliseconds,
                // hence the division by 1000.
                if (p.mTvShow != null) cells.add(p.mTvShow.getName() + " " + p.mStart / 1000);
            }
            assertEquals(expected, cells);
            // Each row's title_text must show the airing on now for that channel.
            assertEquals(onNow.get(id), ((TextView) rows.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        // The now marker sits at the current time of the scale, in the middle of the screen.
        View hscroll = main.findViewById(R.id.hscroll);
        // The marker's place on the scale is its translationX, minus half the scroll view's width,
        // plus 1. For example, translationX 1000 and width 720 give 1000 - 360 + 1 = 641.
        int marker = (int) main.findViewById(R.id.now_field).getTranslationX() - hscroll.getWidth() / 2 + 1;
        long markerTime = ((ScaleClock) main.findViewById(R.id.clock_scale)).getTime(marker);
        // The marker time must be within 60 s of now; the failure message shows it through
        // DateTime.HH_ii.
        assertTrue(DateTime.HH_ii(markerTime), Math.abs(markerTime - now) < 60000);
        // The scroll must sit within one minute's width in pixels of the marker.
        assertTrue(Math.abs(marker - hscroll.getScrollX()) <= Drawables.getMinuteLen(main));
    }

    /** A row's timeline covers its whole span without holes, and on screen its cells join end to end, the show on now lit. */
    @Test
    public void aRowIsAGaplessTimeline() throws Exception {
        MobileGridAdapterNew grid = openGrid();
        for (List<MobileGridAdapterNew.TvshowPosition> row : MobileGridAdapterNew.mTvshowPositions.values()) {
            // Each row opens at mListStart with an entry that has no show, and closes at mListEnd.
            assertEquals(grid.mListStart, row.get(0).mStart);
            assertEquals(null, row.get(0).mTvShow);
            assertEquals(grid.mListEnd, row.get(row.size() - 1).mEnd);
            for (int i = 1; i < row.size(); i++) {
                // Each entry starts where the one before it ends, in time and in pixels, so the
                // row has no holes or overlaps.
                assertEquals(row.get(i - 1).mEnd, row.get(i).mStart);
                assertEquals(row.get(i - 1).pxEnd, row.get(i).pxStart);
            }
        }
        // Checks the first row's mini_list on screen: each cell's left edge is the previous cell's
        // right edge.
        RecyclerView cells = ((RecyclerView) main.findViewById(R.id.tvshow_row)).getChildAt(0).findViewById(R.id.mini_list);
        int middle = cells.getWidth() / 2;
        int lit = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            if (i > 0) assertEquals(cells.getChildAt(i - 1).getRight(), cell.getLeft());
            int color = ((ColorDrawable) cell.findViewById(R.id.color).getBackground()).getColor();
            // A cell painted colorAccent must span the list's horizontal middle, and exactly one
            // cell may be painted that way.
            if (color == main.getResources().getColor(R.color.colorAccent)) {
                lit++;
                assertTrue(cell.getLeft() <= middle && cell.getRight() > middle);
            }
        }
        assertEquals(1, lit);
    }

    /** Back on the grid the next day: the rows follow the new day, as the scale does. */
    @Test
    public void theNextDayTheGridIsRebuiltOnTheNewDay() throws Exception {
        openGrid();
        ViewPager pager = main.findViewById(R.id.maincontent_viewpager);
        // The pager leaves the grid before the clock jumps and returns after it. Coming back is
        // what must rebuild the rows for the new day.
        pager.setCurrentItem(1, false);
        // One day is 24 * 3600 * 1000 = 86,400,000 ms; the L suffix makes it a long.
        SystemClock.setCurrentTimeMillis(DateTime.unixTime() + 24 * 3600 * 1000L);
        pager.setCurrentItem(2, false);
        // Cleared so that settle waits for the rows of the new day, not the old ones.
        MobileGridAdapterNew.mTvshowPositions.clear();
        settle();
        long now = DateTime.unixTime();
        RecyclerView rows = main.findViewById(R.id.tvshow_row);
        // Tapping the first row's channel starts an activity. Its tvShow extra must be the show
        // airing at the new now.
        rows.getChildAt(0).findViewById(R.id.channel_click).performClick();
        TvShow opened = shadowOf(main).getNextStartedActivity().getParcelableExtra("tvShow");
        assertTrue(DateTime.relativeDateTime(main, opened.getStart()), opened.getStart() <= now && now < opened.getEnd());
    }

    private static long markerTimers() throws Exception {
        Thread.sleep(200);
        // java.util.Timer names its threads Timer-N. The 200 ms sleep before counting gives
        // cancelled timers time to exit.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Left and back twice before the marker starts: one marker timer, which leaving the grid stops. */
    @Test
    public void theNowMarkerTimerStopsWhenTheGridIsLeft() throws Exception {
        openGrid();
        ViewPager pager = main.findViewById(R.id.maincontent_viewpager);
        pager.setCurrentItem(1, false);
        // The count with the grid hidden is the baseline; after the quick switching it must come
        // back to this number.
        long hidden = markerTimers();
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        // The idle lets the marker's posted start run while the grid is shown, before the grid is
        // left for the last time.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(1, false);
        assertEquals(hidden, markerTimers());
    }
}
