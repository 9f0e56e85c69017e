/*
 * Robolectric tests of the search screen, opened from the main screen's toolbar search action.
 * Text typed into the search box starts a debounced search. The tests advance the main looper's
 * clock with idleFor to get past the delay, then read the result list through Screens.rows: a
 * "Canales" section of matching channels first, then shows grouped by day, or the empty view when
 * nothing matches. The last test checks that a query replaced within the delay is never searched.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The search screen, opened from the main screen's search action. */
    private static SearchResultActivity openSearch() throws Exception {
        MainActivity main = Screens.startApp();
        // The toolbar menu is inflated only after invalidation and a looper run, so the search
        // item exists before it is performed.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search_button, 0);
        return Robolectric.buildActivity(SearchResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void type(SearchResultActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_src_text)).setText(text);
    }

    private static RecyclerView results(SearchResultActivity search) throws Exception {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
        // The adapter is set only once results arrive, so a null adapter means no search has
        // answered yet.
        Screens.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void queryListsMatchingChannelsThenShowsByDay() throws Exception {
        SearchResultActivity search = openSearch();
        type(search, "cine");
        // Going by the last test, the debounce is longer than 300 ms and at most 500 ms, so 500 ms
        // of looper time lets the search fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> rows = Screens.rows(results(search));
        // The first row is the channel section header, and the row after it is the matching
        // channel.
        assertEquals("Canales", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("Cine Plus"));
        // Canal Dos airs "Cine clásico: Sombras" daily at 17:00, so tomorrow's section has it.
        int tomorrow = rows.indexOf("Mañana");
        assertTrue(rows.toString(), tomorrow > 1 && rows.subList(tomorrow, rows.size()).toString().contains("Cine clásico: Sombras"));
        assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());
    }

    @Test
    public void queryWithNoMatchSaysSo() throws Exception {
        SearchResultActivity search = openSearch();
        type(search, "zzzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, results(search).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
    }

    @Test
    public void typingWithinTheDebounceSearchesOnlyTheLastQuery() throws Exception {
        SearchResultActivity search = openSearch();
        type(search, "zzzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        type(search, "cine");
        // 500 ms after the first change: its search was cancelled, so nothing is asked for yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A real sleep lets any request made on another thread return, so the null adapter checked
        // next shows that no search was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) search.findViewById(R.id.search_list)).getAdapter());
        // 200 ms more puts the second change 500 ms back, so only the "cine" search fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Canales", Screens.rows(results(search)).get(0));
    }
}
