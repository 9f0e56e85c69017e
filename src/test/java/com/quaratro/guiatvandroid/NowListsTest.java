package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.DateTime;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import standin.GuideHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NowListsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static MainActivity main() throws Exception {
        final MainActivity main = Screens.startApp();
        // Waits beyond view creation until the adapter holds more than two rows, so headers and
        // their show rows are bound before anything is read.
        Screens.waitFor(() -> list(main, R.id.now_lists) != null && list(main, R.id.now_lists).getAdapter().getItemCount() > 2);
        return main;
    }

    private static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) main.findViewById(id);
    }

    /** Channel headers in list order, each followed by the first show row under it. */
    private static List<String> headersAndFirstShows(List<String> rows, List<String> channels) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            for (String channel : channels) {
                // A matching header in the last row would make get(i + 1) throw, so every listed
                // channel header must have a show row after it. A header is matched by prefix.
                if (rows.get(i).startsWith(channel)) found.add(channel + " -> " + rows.get(i + 1));
            }
        }
        return found;
    }

    @Test
    public void nowListShowsTheCurrentShowOfEachChannel() throws Exception {
        MainActivity main = main();
        List<String> rows = Screens.rows(list(main, R.id.now_lists));
        List<GuideHandler.Airing> now = new GuideHandler().from(System.currentTimeMillis() / 1000, 1);
        int checked = 0;
        for (GuideHandler.Airing airing : now) {
            // Only channel numbers up to 8 are checked. The final assertion requires exactly eight
            // such airings, one per listed channel.
            if (airing.channel > 8) continue;
            String channel = com.quaratro.guiatvandroid.handlers.ChannelHandler.instance(main).getChannel(airing.channel).getName();
            List<String> shown = headersAndFirstShows(rows, java.util.Collections.singletonList(channel));
            // Each channel has exactly one header, and the row right under it must name the
            // current show.
            assertEquals(1, shown.size());
            assertTrue(shown.get(0), shown.get(0).contains(airing.show.get("name").getAsString()));
            checked++;
        }
        assertEquals(8, checked);
    }

    @Test
    public void favouritesListsOnlyTheFavouriteChannels() throws Exception {
        MainActivity main = main();
        // Calls the drawer handler directly, as a tap on the favourites item would.
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_favourites));
        // The wait ends once the list is rebuilt and starts with a "Canal Uno" header, so the rows
        // read next belong to the favourites list.
        Screens.waitFor(() -> list(main, R.id.now_lists) != null && list(main, R.id.now_lists).getAdapter().getItemCount() > 0
                && Screens.rows(list(main, R.id.now_lists)).get(0).startsWith("Canal Uno"));
        List<String> all = java.util.Arrays.asList("Canal Uno", "Canal Dos", "Tres TV", "Cuarta", "Cine Plus", "Deportes 24", "Peques", "Clásicos");
        List<String> shown = headersAndFirstShows(Screens.rows(list(main, R.id.now_lists)), all);
        // Of the eight channels, only the three favourites appear, in the order Canal Uno, Canal
        // Dos, Cine Plus.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0).startsWith("Canal Uno") && shown.get(1).startsWith("Canal Dos") && shown.get(2).startsWith("Cine Plus"));
    }

    /** A channel moved to another category in the database leaves its old category's list. */
    @Test
    public void aChannelMovedToAnotherCategoryLeavesTheOldOne() throws Exception {
        MainActivity main = main();
        // Changes channel c4's type to "cine" in the database, and Steps.idle runs before the
        // generalist list is opened, so that list is built after the change.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("countries/es/channels/c4/type").setValue("cine");
        Steps.idle();
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.generalistas));
        List<String> all = java.util.Arrays.asList("Canal Uno", "Canal Dos", "Tres TV", "Cuarta");
        try {
            Screens.waitFor(() -> list(main, R.id.now_lists) != null && list(main, R.id.now_lists).getAdapter().getItemCount() > 0
                    && Screens.rows(list(main, R.id.now_lists)).get(0).startsWith("Canal Uno"));
            // Four generalist names are searched, but only three headers may remain, so one
            // channel has left this list.
            assertEquals(3, headersAndFirstShows(Screens.rows(list(main, R.id.now_lists)), all).size());
        } finally {
            // Restored in finally so the database change does not carry into later tests, even
            // when an assertion fails.
            Steps.reset();
        }
    }

    @Test
    public void tonightDropsShowsWithLessThanThirtyPercentLeft() throws Exception {
        MainActivity main = main();
        TvshowsListFragment night = null;
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            // The tonight list is the child TvshowsListFragment whose ARG_PARAM1 is "night"; if
            // none exists, the test fails on null.
            if (f instanceof TvshowsListFragment && "night".equals(f.getArguments().getString(TvshowsListFragment.ARG_PARAM1))) {
                night = (TvshowsListFragment) f;
            }
        }
        // Prime time is converted to seconds, the unit the TvShow rows below use.
        long prime = DateTime.unixPrimeTime(false) / 1000;
        ArrayList<TvShow> shows = new ArrayList<>();
        // Started before prime time: 1/6 left, then half left.
        shows.add(show(1, "Casi acabada", prime - 50000, prime + 10000));
        shows.add(show(2, "A medias", prime - 20000, prime + 20000));
        // The list is handed straight to the fragment's listener, bypassing the network, and the
        // false argument marks it as not from cache.
        night.OnListLoadSet(shows, false);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        String rows = Screens.rows(list(main, R.id.night_lists)).toString();
        // 10000 of 60000 seconds left is about 17%, under 30%, so that show is dropped; 20000 of
        // 40000 is 50%, so it is kept.
        assertTrue(rows, rows.contains("A medias"));
        assertTrue(rows, !rows.contains("Casi acabada"));
    }

    private static TvShow show(int channel, String name, long start, long end) throws Exception {
        // Builds a 12-field guide row: the channel is at index 2, the name at index 4, and the
        // start and end epoch seconds are strings at indexes 9 and 10.
        return new TvShow(new JSONArray("[\"movies\",1," + channel + ",\"cine\",\"" + name + "\",\"\",\"\",\"\",\"\",\"" + start + "\",\"" + end + "\",false]"));
    }

    /** The reply's envelope: only the JSON status counts; unknown channels and bad rows. */
    @Test
    public void responseParseAndItsErrorStatuses() throws Exception {
        // The splash loads the channel list, which the handler needs to match each row's channel.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitFor(() -> com.quaratro.guiatvandroid.handlers.ChannelHandler.instance(RuntimeEnvironment.getApplication()).channelsLoaded());
        // The reply is always sent with HTTP 200, so these lines show that the status comes from
        // the JSON body. A 500 reports its msg, a non-JSON body reports 404 with an empty message,
        // and an empty data array is reported through the failure callback with 200.
        assertEquals("500 boom", reply("{\"status\":500,\"msg\":\"boom\"}"));
        assertEquals("404 ", reply("<html>"));
        assertEquals("200 ", reply("{\"status\":200,\"data\":[]}"));
        String row = "[\"movies\",7,1,\"cine\",\"Uno\",\"\",\"\",\"7.6\",\"\",\"100\",\"200\",false]";
        // Changes index 1 to 8 and the channel to 99, a channel the loaded list lacks. The row is
        // skipped, so only "Uno" is loaded.
        String unknown = row.replace(",7,1,", ",8,99,");
        assertEquals("loaded [Uno]", reply("{\"status\":200,\"data\":[" + row + "," + unknown + "]}"));
        // A truncated row fails the whole reply with 404 instead of being skipped.
        assertEquals("404 ", reply("{\"status\":200,\"data\":[" + row + ",[\"movies\",8]]}"));
    }

    private static String reply(String body) throws Exception {
        // The one-slot array lets the anonymous listener hand its result out. got[0] is read right
        // after onResponse, so the test relies on the handler calling back before onResponse
        // returns.
        final String[] got = new String[1];
        TvshowsResponseHandler handler = new TvshowsResponseHandler(RuntimeEnvironment.getApplication(), new TvshowsResponseHandler.OnListLoadListener() {
            @Override
            public void OnListLoadSet(ArrayList<TvShow> tvShows, Boolean fromCache) {
                List<String> names = new ArrayList<>();
                for (TvShow s : tvShows) names.add(s.getName());
                got[0] = "loaded " + names;
            }

            @Override
            public void OnListFailureSet(String i, Integer s) {
                got[0] = s + " " + i;
            }
        });
        // No Call is passed, and the response is built by hand so that only its body varies.
        handler.onResponse(null, new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build());
        return got[0];
    }
}
