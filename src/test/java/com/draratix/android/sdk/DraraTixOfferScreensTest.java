/*
 * Drives the SDK's offer screens end to end under Robolectric. Each test starts the SDK against
 * the local server from StandInServer, waits for its offer list, and calls displayOffer on a plain
 * host activity. It then builds whatever activity that call started, from the recorded intent.
 * Page behaviour is simulated by calling the web view's client, chrome client and JavaScript
 * bridges directly. The finished screen's result goes to processActivityResult with the listener,
 * which records each outcome in results. setUp must run before each test so server, SDK, request
 * log and disk cache start empty, and start must run before show.
 */
package com.draratix.android.sdk;

import static com.quaratro.guiatvandroid.Screens.field;
import static com.quaratro.guiatvandroid.Screens.fromPage;
import static com.quaratro.guiatvandroid.Screens.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferToPreload;
import com.draratix.android.sdk.graphics.DraraTixSkipController;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.google.gson.Gson;
import com.quaratro.guiatvandroid.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.AdServerHandler;
import standin.StandInServer;

/** The SDK's offer screens, shown as the app shows them: displayOffer, then the result handed back. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of their own: the app's tests start the SDK too, and its downloads would end here.
@Config(application = android.app.Application.class, instrumentedPackages = "com.draratix.android.sdk.api")
public class DraraTixOfferScreensTest {

    /**
     * The Robolectric application, used to reach the SDK and to read activities started from the
     * application rather than from host.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the listener, in call order, so tests compare it to an exact list; a cancel
     * with no offer is recorded as "cancelled null".
     */
    private final List<String> results = new ArrayList<>();
    private final DraraTixHelper.DraraTixListener listener = new DraraTixHelper.DraraTixListener() {
        public void onOfferCompleted(Offer offer) {
            results.add("completed " + offer.getId());
        }

        public void onOfferCancelled(Offer offer) {
            results.add("cancelled " + (offer == null ? null : offer.getId()));
        }

        // Opt-outs and no-content callbacks record nothing, so they never appear in results.
        public void onUserOptedOut() {
        }

        public void onNoContentAvailable() {
        }
    };
    /**
     * The activity passed to displayOffer; Robolectric records each activity it starts for result,
     * and next reads those records in order.
     */
    private Activity host;
    /**
     * Set by start from the SDK's current offer list; null until start has run, so show fails
     * before it.
     */
    private List<Offer> offers;

    @Before
    public void setUp() throws Exception {
        // The server comes first, then the SDK singleton, recorded requests and cached files are
        // cleared so no earlier test's offers or assets carry over.
        StandInServer.start();
        Screens.resetAdSdk();
        AdServerHandler.reset();
        DiskLruCacheHelper.clearAllCache();
        // Every media source reports a 10000 ms duration with no preparation delay, the same
        // length showVideo sets on its video view.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // setup() takes the host through create, start and resume, so it can start activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the SDK for a user, with or without rewards, and with or without the required information given. */
    private void start(boolean rewarded, boolean answered) throws Exception {
        // The SDK starts here with these ids; the rest of the class reaches it through the
        // no-argument getInstance.
        DraraTixHelper helper = DraraTixHelper.getInstance(app, "dist-1", "prop-1", "user-1");
        if (rewarded) helper.setRewards(new DraraTixReward[]{new DraraTixReward(7, 0.5f, 3, "Coins")});
        // Without this map, a null displayOffer opens the required information form first, which
        // requiredInformationIsAskedAndSentBeforeTheOffer relies on.
        if (answered) {
            HashMap<String, String> info = new HashMap<>();
            info.put("birthday", "2000-01-31");
            info.put("gender", "f");
            helper.setRequiredInformation(info);
        }
        // The offer list arrives asynchronously from the server, so start blocks until the holder
        // has one, then keeps its available offers for show.
        waitFor(() -> DependencyHolder.getInstance().draraTixOfferHolder.getCurrentOffers() != null);
        offers = DependencyHolder.getInstance().draraTixOfferHolder.getCurrentOffers().getOffersAvailable();
    }

    /**
     * Advances the main looper's clock by ms and runs the posts that fall due, so timer tests pass
     * seconds without waiting in real time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> next() throws Exception {
        // Takes the oldest activity host started for result and not yet read, and builds that
        // class from its intent through setup; if nothing was started, the null record throws on
        // .intent.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /**
     * Calls displayOffer for each offer with a matching id; with no match nothing starts and next
     * throws.
     */
    private ActivityController<Activity> show(String offerId) throws Exception {
        for (Offer offer : offers) {
            if (offer.getId().equals(offerId)) DraraTixHelper.getInstance().displayOffer(host, offer);
        }
        return next();
    }

    /** The finished screen's result, handed to the SDK as the app's onActivityResult does. */
    private void result(ActivityController<Activity> screen) {
        // Asserts that the screen finished itself, reads its result code and intent, and tears it
        // down before the SDK sees the result, as an app's onActivityResult would.
        Activity activity = screen.get();
        assertTrue(activity.isFinishing());
        int code = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        screen.pause().stop().destroy();
        // The SDK's own request code is passed so processActivityResult treats this as its screen
        // and calls the listener.
        DraraTixHelper.processActivityResult(host, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE, code, data, listener);
    }

    /**
     * Depth-first search that checks the view itself before its children in index order and
     * returns the first match, or null; for a decor view this is the first TextView, Spinner and
     * so on in the tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The screen's web view once it has loaded a URL containing the given text. */
    private static WebView page(ActivityController<Activity> screen, String loaded) throws Exception {
        // Reaches the private viewController and its webView through Screens.field; String.valueOf
        // turns a null URL into "null", so the wait keeps polling instead of throwing.
        WebView web = (WebView) field(field(screen.get(), "viewController"), "webView");
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(loaded));
        return web;
    }

    /** The page has loaded, as the web view tells its client. */
    private static void loaded(WebView web) {
        // Robolectric's web view never calls its client, so start and finish are delivered by hand
        // with the last loaded URL, letting the SDK react as to a finished load.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static OfferJSInterface bridge(WebView web) {
        // The object the screen registered under that JavaScript name; the cast throws if another
        // type was registered.
        return (OfferJSInterface) shadowOf(web).getJavascriptInterface("AndroidOfferViewerJavascriptInterface");
    }

    @Test
    public void aWebOfferCompletesAndRewards() throws Exception {
        // With rewards and required information both set, displayOffer opens the viewer directly.
        start(true, true);
        ActivityController<Activity> viewer = show("web-1");
        WebView web = page(viewer, "/page/web-1?viewing_id=");
        loaded(web);
        // What the stand-in page's Complete button calls.
        fromPage(() -> {
            bridge(web).payoutComplete();
            bridge(web).closeOfferViewer();
        });
        result(viewer);
        assertEquals(Collections.singletonList("completed web-1"), results);
    }

    @Test
    public void aWebTrafficOfferWalksItsPagesAndCompletes() throws Exception {
        start(true, true);
        ActivityController<Activity> viewer = show("traffic-1");
        // The next button is found by the numeric id the screen gives it.
        Button next = viewer.get().findViewById(654);
        WebView web = null;
        for (String page : new String[]{"/page/traffic-1-a", "/page/traffic-1-b"}) {
            web = page(viewer, page);
            loaded(web);
            // On each page the button is still disabled 4000 ms after the load and enabled by 5000
            // ms, so the page's minimum time falls between the two.
            idleFor(4000);
            assertFalse(next.isEnabled());
            idleFor(1000);
            assertTrue(next.isEnabled());
            next.performClick();
        }
        // After the last page's click, the viewer loads the offer's own page with completion
        // parameters, ending in the suffix checked next.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/traffic-1?viewing_id="));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&do_completion=1&phase=thank_you&recovery=1"));
        WebView thanks = web;
        fromPage(() -> {
            bridge(thanks).payoutComplete();
            bridge(thanks).closeOfferViewer();
        });
        result(viewer);
        assertEquals(Collections.singletonList("completed traffic-1"), results);
        // Tracking requests reach the server asynchronously, so the counts of impressions, pixels
        // and duration reports are polled for rather than checked once.
        waitFor(() -> AdServerHandler.received("/track/web_view_impression").size() == 2
                && AdServerHandler.received("/track/pixel").size() == 1
                && AdServerHandler.received("/track/duration").size() == 1);
    }

    @Test
    public void aNewWindowNotLoadedYetStaysOpenWhenTheUserComesBack() throws Exception {
        start(true, true);
        ActivityController<Activity> viewer = show("web-1");
        WebView web = page(viewer, "/page/web-1?viewing_id=");
        loaded(web);
        // The page opens a new window; the user leaves and comes back before it loads.
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
        // The chrome client receives a fresh transport message for the new window, and no page is
        // ever loaded into it.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, window);
        // Pausing then resuming is the user leaving and returning; the viewer must stay open with
        // its closableNavBarWebView field set.
        viewer.pause().resume();
        assertFalse(viewer.get().isFinishing());
        assertTrue(field(field(viewer.get(), "viewController"), "closableNavBarWebView") != null);
    }

    @Test
    public void noOffersShowsTheNoOffersScreen() throws Exception {
        start(false, true);
        // A null offer leaves the choice to the SDK; with no rewards set it opens the no-offers
        // screen.
        DraraTixHelper.getInstance().displayOffer(host, null);
        ActivityController<Activity> screen = next();
        assertEquals(DraraTixNoOffersActivity.class, screen.get().getClass());
        assertEquals("No offers right now", find(screen.get().getWindow().getDecorView(), TextView.class).getText().toString());
        // Back finishes the screen with a result that the listener reports as a cancel with a null
        // offer.
        screen.get().onBackPressed();
        result(screen);
        assertEquals(Collections.singletonList("cancelled null"), results);
    }

    @Test
    public void requiredInformationIsAskedAndSentBeforeTheOffer() throws Exception {
        start(true, false);
        DraraTixHelper.getInstance().displayOffer(host, null);
        ActivityController<Activity> form = next();
        assertEquals(DraraTixRequiredInformationActivity.class, form.get().getClass());
        View root = form.get().getWindow().getDecorView();
        // The form's first text field takes the birthday, and Spinner position 1 must send gender
        // "m", as the assertion below shows.
        find(root, EditText.class).setText("1999-12-31");
        find(root, Spinner.class).setSelection(1);
        find(root, Button.class).performClick();
        // The button sends the answers asynchronously; once the form finishes itself, the last
        // /offers request body must carry them under required_information.
        waitFor(() -> form.get().isFinishing());
        List<AdServerHandler.Received> requests = AdServerHandler.received("/offers");
        assertEquals("m", requests.get(requests.size() - 1).json().getAsJsonObject("required_information").get("gender").getAsString());

        result(form);
        // Handling the form's result makes the SDK start the viewer itself with the web-1 offer as
        // a serializable extra, and no listener call happens yet.
        Intent shown = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DraraTixOfferViewerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("web-1", ((Offer) shown.getSerializableExtra("&%&hyprmx_offerkey()*")).getId());
        assertTrue(results.isEmpty());
    }

    @Test
    public void backCancelsAndAnOfferThatDoesNotLoadClosesAfterTheTimeout() throws Exception {
        start(true, true);
        ActivityController<Activity> viewer = show("web-1");
        page(viewer, "/page/web-1");
        // Back on a page that was never reported loaded cancels the offer.
        viewer.get().onBackPressed();
        result(viewer);

        viewer = show("web-1");
        page(viewer, "/page/web-1");
        // The second page is never reported loaded: the viewer is still open at 29000 ms and has
        // finished by 30000 ms, so its load timeout lies in that window.
        idleFor(29000);
        assertFalse(viewer.get().isFinishing());
        idleFor(1000);
        result(viewer);
        assertEquals(Arrays.asList("cancelled web-1", "cancelled web-1"), results);
    }

    @Test
    public void anMraidAdCreatesACalendarEventAndCloses() throws Exception {
        // Registers an activity for ACTION_INSERT with the event MIME type, so the package manager
        // resolves the intent createCalendarEvent builds.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        calendar.activityInfo.name = "calendar.EditEvent";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"), calendar);
        start(true, true);
        ActivityController<Activity> viewer = show("mraid-1");
        WebView web = page(viewer, "/page/mraid-1");
        loaded(web);
        MraidJSInterface mraid = (MraidJSInterface) shadowOf(web).getJavascriptInterface("mraidJSInterface");
        // The end time has no seconds field, and the recurrence days 1 and 3 become MO,WE in the
        // rrule asserted below, with interval 2 and the expiry as UNTIL in UTC form.
        fromPage(() -> mraid.createCalendarEvent("{\"description\":\"Premiere\",\"location\":\"Cinema\","
                + "\"start\":\"2027-01-04T20:00:00+0000\",\"end\":\"2027-01-04T22:00+0000\",\"transparency\":\"transparent\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3],\"expires\":\"2027-03-01T00:00:00+0000\"}}"));
        // The event intent is started from the application, so it is read from the application's
        // shadow rather than host's.
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals("Premiere", event.getStringExtra("title"));
        assertEquals("Cinema", event.getStringExtra("eventLocation"));
        assertEquals(1799092800000L, event.getLongExtra("beginTime", 0));
        assertEquals(1799100000000L, event.getLongExtra("endTime", 0));
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20270301T000000Z;", event.getStringExtra("rrule"));

        // Closing an MRAID ad reports a cancel, not a completion, and no alert dialog may have
        // opened along the way.
        fromPage(mraid::close);
        result(viewer);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.singletonList("cancelled mraid-1"), results);
    }

    @Test
    public void aGrantedStoragePermissionWithNoPictureWaitingShowsNoError() throws Exception {
        start(true, true);
        ActivityController<Activity> viewer = show("mraid-1");
        loaded(page(viewer, "/page/mraid-1"));
        // As when the screen was made anew while the permission was asked for.
        viewer.get().onRequestPermissionsResult(DraraTixOfferViewerActivity.PERMISSIONS_REQUEST_EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs anything the permission callback posted before checking that no dialog
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The VAST offer's video screen once its video is cached and its player request answered. */
    private ActivityController<Activity> showVideo() throws Exception {
        start(true, true);
        waitFor(() -> {
            // The viewer plays from cache, so the wait lasts until the vast-1 offer has an asset
            // key and that asset's cache entry is complete.
            String key = DraraTixHelper.getInstance().getOfferCacheMap().get("vast-1").getAssetKey();
            return key != null && DraraTixHelper.getInstance().getAssetCacheEntity(key).isCacheComplete();
        });
        ActivityController<Activity> viewer = show("vast-1");
        Object controller = field(viewer.get(), "viewController");
        // A set thankYouUrl is the sign that the player request was answered; the video path is
        // then set asynchronously as well.
        waitFor(() -> field(controller, "thankYouUrl") != null);
        VideoView video = find(viewer.get().getWindow().getDecorView(), VideoView.class);
        waitFor(() -> shadowOf(video).getVideoPath() != null);
        ShadowVideoView player = shadowOf(video);
        player.setDuration(10000);
        // The video view's prepared listener is called by hand after setting a 10000 ms duration,
        // so playback logic starts with a known length.
        player.getOnPreparedListener().onPrepared(null);
        return viewer;
    }

    private static List<String> pixels() {
        List<String> events = new ArrayList<>();
        for (AdServerHandler.Received r : AdServerHandler.received("/track/pixel")) {
            // Keeps what follows the first "event=" in the query, so the event must be the last
            // parameter; if it is absent, indexOf gives -1 and substring starts at 5.
            events.add(r.query.substring(r.query.indexOf("event=") + 6));
        }
        return events;
    }

    @Test
    public void aVastVideoFiresItsTrackingPixelsAndCompletes() throws Exception {
        ActivityController<Activity> viewer = showVideo();
        VideoView video = find(viewer.get().getWindow().getDecorView(), VideoView.class);
        // Seeking to 1500, 3500 and 8000 ms of 10000, with 500 ms idled after each, moves past the
        // quarter marks at 2500, 5000 and 7500 ms, so each quartile pixel fires.
        for (int position : new int[]{1500, 3500, 8000}) {
            video.seekTo(position);
            idleFor(500);
        }
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        WebView thanks = page(viewer, "/page/vast-1?viewing_id=");
        fromPage(() -> {
            bridge(thanks).payoutComplete();
            bridge(thanks).closeOfferViewer();
        });
        result(viewer);
        assertEquals(Collections.singletonList("completed vast-1"), results);
        // All nine events and two duration reports must arrive, and skip must not be among the
        // pixels because the video ran to its end.
        waitFor(() -> pixels().containsAll(Arrays.asList("impression", "creativeView", "start", "firstQuartile",
                "progress", "midpoint", "thirdQuartile", "complete", "close"))
                && AdServerHandler.received("/track/duration").size() == 2);
        assertFalse(pixels().contains("skip"));
    }

    @Test
    public void theSkipButtonShowsAtTheSkipOffsetAndSkipsToTheThankYouPage() throws Exception {
        ActivityController<Activity> viewer = showVideo();
        View root = viewer.get().getWindow().getDecorView();
        VideoView video = find(root, VideoView.class);
        DraraTixSkipController skip = find(root, DraraTixSkipController.class);
        // At 4500 ms the skip control is hidden and at 5000 ms it shows, so the offer's skip
        // offset falls between the two.
        video.seekTo(4500);
        idleFor(300);
        assertFalse(skip.isShown());
        video.seekTo(5000);
        idleFor(300);
        assertTrue(skip.isShown());
        skip.performClick();
        page(viewer, "/page/vast-1?viewing_id=");
        // Skipping must send the skip pixel and never the complete pixel, even though the
        // thank-you page still loads.
        waitFor(() -> pixels().contains("skip"));
        assertFalse(pixels().contains("complete"));
    }

    @Test
    public void aVastWrapperLoopIsDetected() throws Exception {
        start(true, true);
        // A cache directive for an offer whose VAST tag is the server's wrapper path, which the
        // assertions below expect to loop.
        OfferToPreload loop = new Gson().fromJson("{\"id\":\"loop-1\",\"directive\":\"cache\",\"vast_tag_url\":\""
                + ApiHelper.serverUrl() + "/vast/wrapper\"}", OfferToPreload.class);
        DependencyHolder.getInstance().cacheManager.handleOffersToPreloadDirective(Collections.singletonList(loop));
        waitFor(() -> AdServerHandler.received("/client_errors").stream()
                .anyMatch(r -> r.json().get("message").getAsString().contains("Vast wrapper loop")));
        // The wrapper is fetched exactly twice before the loop is reported as a client error.
        assertEquals(2, AdServerHandler.received("/vast/wrapper").size());
    }
}
