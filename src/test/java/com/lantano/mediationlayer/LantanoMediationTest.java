/*
 * Exercises the mediation layer under Robolectric against a local server. LantanoMediation.init
 * fetches a configuration, format adapters build one Mediation per usable network, and a loaded
 * ad, once shown, starts a placeholder activity. setUp nulls the singleton's appId and
 * bannerAdapter by reflection, resets the networks that keep state, clears recorded events and
 * installs a delegate that records show, click and close. Tests poll MediationHandler.EVENTS, the
 * events the server received, with await, and drive each placeholder ad through tapAndClose.
 */
package com.lantano.mediationlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.VideoMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.delegates.LantanoMediationDelegate;
import com.lantano.mediationlayer.mediation.adcolony.AdColonyMediation;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.unityads.UnityAdsMediation;
import com.lantano.mediationlayer.mediation.vungle.VungleMediation;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import adstandin.PlaceholderAdActivity;
import standin.MediationHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LantanoMediationTest {
    /**
     * Delegate calls as "kind TYPE network extra" in call order; the expected strings end in an
     * empty extra both for the banner and for a video shown with null.
     */
    private final List<String> delegated = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // LantanoMediation.INSTANCE lives across tests in one JVM, so clearing these fields makes
        // each test begin uninitialized; initChecksItsArguments depends on that.
        for (String field : new String[]{"appId", "bannerAdapter"}) {
            java.lang.reflect.Field f = LantanoMediation.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(LantanoMediation.INSTANCE, null);
        }
        // The networks that keep the activity of their first init start again with this test's
        AdColonyMediation.INSTANCE.reset();
        VungleMediation.INSTANCE.reset();
        UnityAdsMediation.INSTANCE.reset();
        // Cleared so event() sees only what this test caused.
        MediationHandler.EVENTS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LantanoMediation.INSTANCE.setDelegate(new LantanoMediationDelegate() {
            public void onShow(MediationType type, String network, boolean premium, String extra) {
                delegated.add("show " + type + " " + network + " " + extra);
            }

            public void onClick(MediationType type, String network, boolean premium, String extra) {
                delegated.add("click " + type + " " + network + " " + extra);
            }

            public void onClose(MediationType type, String network, boolean premium, String extra) {
                delegated.add("close " + type + " " + network + " " + extra);
            }
        });
    }

    /**
     * Up to 250 rounds of idling the main looper, checking, then sleeping 20 ms, about 5 s in all
     * before failing; idling each round runs callbacks posted from background threads.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Locks EVENTS while scanning because reports can be appended during the read; network is
     * compared through Number.intValue, so any numeric type stored there matches.
     */
    private static boolean event(String event, String type, int network) {
        synchronized (MediationHandler.EVENTS) {
            for (Map<String, Object> e : MediationHandler.EVENTS) {
                if (event.equals(e.get("event")) && type.equals(e.get("type")) && ((Number) e.get("network")).intValue() == network) return true;
            }
        }
        return false;
    }

    private void init() throws Exception {
        // A one-element array lets the listener set the flag; await only passes once onFetched
        // reports success, so a failed fetch times out.
        final boolean[] fetched = {false};
        LantanoMediation.INSTANCE.init(activity, "guiatv-app", new LantanoMediation.OnFetchListener() {
            public void onFetched(boolean success) {
                fetched[0] = success;
            }
        });
        await(() -> fetched[0]);
    }

    /** Opens the placeholder the ad started, taps the ad, closes it; returns its text. */
    private static String tapAndClose() {
        // Builds the placeholder from the application's next started intent, which throws if no ad
        // was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(PlaceholderAdActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        // In the content root, the first child is the ad, so tapping it counts as a click; the
        // second is the close control, after which the ad must be finishing.
        root.getChildAt(0).performClick();
        root.getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void initFetchesTheConfigurationAndLoadsEachFormat() throws Exception {
        // Before init, showInterstitial returns false and starts nothing.
        assertFalse(LantanoMediation.INSTANCE.showInterstitial(activity, "x"));
        init();
        // All four formats must report a successful request from the network named for each.
        await(() -> event("REQUEST_SUCCESSFUL", "BANNER", MediationNames.MEDIATION_ADMOB) && event("REQUEST_SUCCESSFUL", "INTERSTITIAL", MediationNames.MEDIATION_FACEBOOK)
                && event("REQUEST_SUCCESSFUL", "VIDEO", MediationNames.MEDIATION_APPLOVIN) && event("REQUEST_SUCCESSFUL", "REWARDED", MediationNames.MEDIATION_VUNGLE));
    }

    @Test
    public void interstitialShowsFirstNetworkAndReportsShowClickClose() throws Exception {
        init();
        await(() -> event("REQUEST_SUCCESSFUL", "INTERSTITIAL", MediationNames.MEDIATION_ADMOB));
        // "detail" is the extra passed on show, and the delegate must get it back in show, click
        // and close.
        assertTrue(LantanoMediation.INSTANCE.showInterstitial(activity, "detail"));
        assertEquals("Ad: Admob interstitial", tapAndClose());
        assertEquals("[show INTERSTITIAL Admob detail, click INTERSTITIAL Admob detail, close INTERSTITIAL Admob detail]", delegated.toString());
        await(() -> event("SHOW", "INTERSTITIAL", MediationNames.MEDIATION_ADMOB) && event("CLICK", "INTERSTITIAL", MediationNames.MEDIATION_ADMOB));
    }

    @Test
    public void bannerFillsItsView() throws Exception {
        init();
        LantanoMediationBannerView view = new LantanoMediationBannerView(activity);
        // The banner must place exactly one AdView in the view and report a show with an empty
        // extra.
        LantanoMediation.INSTANCE.showBanner(activity, view);
        await(() -> view.getChildCount() == 1);
        assertTrue(view.getChildAt(0) instanceof AdView);
        assertEquals("[show BANNER Admob ]", delegated.toString());
    }

    @Test
    public void rewardedAndVideoShow() throws Exception {
        init();
        await(() -> event("REQUEST_SUCCESSFUL", "REWARDED", MediationNames.MEDIATION_ADCOLONY) && event("REQUEST_SUCCESSFUL", "VIDEO", MediationNames.MEDIATION_ADCOLONY));
        assertTrue(LantanoMediation.INSTANCE.showRewarded(activity, "coins"));
        assertEquals("Ad: AdColony guiatv-adcolony-rewarded", tapAndClose());
        await(() -> event("CLICK", "REWARDED", MediationNames.MEDIATION_ADCOLONY));
        assertTrue(LantanoMediation.INSTANCE.showVideo(activity, null));
        assertEquals("Ad: AdColony guiatv-adcolony-video", tapAndClose());
        assertEquals("close VIDEO AdColony ", delegated.get(delegated.size() - 1));
    }

    @Test
    public void skipsNetworksWithoutDependencyOrIdAndFallsBackToNoOp() throws Exception {
        // The config lists an unknown name -1, 1002 with an empty config and 1009 with a placement
        // id, and the class list includes a class that does not exist; only the Facebook
        // interstitial ends up shown.
        Mediations config = new Gson().fromJson("{'interstitial':[{'name':-1},{'name':1002,'config':{}},"
                + "{'name':1009,'config':{'placementId':'p'}}]}", Mediations.class);
        InterstitialMediationAdapter adapter = new InterstitialMediationAdapter(new String[]{
                "com.lantano.mediationlayer.mediation.extras.InterstitialMediationNoOp", "com.lantano.Missing",
                "com.lantano.mediationlayer.mediation.admob.AdmobInterstitialMediation",
                "com.lantano.mediationlayer.mediation.facebook.FacebookInterstitialMediation"});
        adapter.init(activity, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.show(activity, ""));
        assertEquals("Ad: Facebook interstitial", tapAndClose());

        InterstitialMediationAdapter none = new InterstitialMediationAdapter(new String[]{
                "com.lantano.mediationlayer.mediation.admob.AdmobInterstitialMediation"});
        // Given only the Admob class, the 1002 entry with an empty config gives nothing to show,
        // so show returns false and no activity starts.
        none.init(activity, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(none.show(activity, ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The one network of a format's configuration, set up and inited as the mediation does, once loaded. */
    private Mediation network(MediationAdapter format, String config) throws Exception {
        // Inits the format with the parsed JSON, takes its first network and waits until it is
        // loaded; get(0) throws if the config produced no network.
        format.init(activity, new Gson().fromJson(config, Mediations.class));
        Mediation network = format.getMediations().get(0);
        await(network::isLoaded);
        return network;
    }

    @Test
    public void aClosedAdIsSpentUntilItsNetworkLoadsAnother() throws Exception {
        // Each pair is a format adapter and a one-network configuration; after one show and close,
        // a second show must fail until the network loads again.
        Object[][] networks = {
                {new InterstitialMediationAdapter(), "{'interstitial':[{'name':1002,'config':{'id':'i'}}]}"},
                {new InterstitialMediationAdapter(), "{'interstitial':[{'name':1014,'config':{'id':'u','appId':'a','apiKey':'k'}}]}"},
                {new RewardedMediationAdapter(), "{'rewarded':[{'name':1014,'config':{'id':'u','appId':'a','apiKey':'k'}}]}"},
                {new RewardedMediationAdapter(), "{'rewarded':[{'name':1012,'config':{'id':'a','placementId':'1'}}]}"}};
        for (Object[] format : networks) {
            Mediation network = network((MediationAdapter) format[0], (String) format[1]);
            assertTrue(network.show(activity, "x"));
            tapAndClose();
            assertFalse(network.show(activity, "x"));
            await(network::isLoaded);
        }
    }

    @Test
    public void aRewardedVideoWatchedToItsEndIsRewarded() throws Exception {
        // Logging is turned on so reward messages reach ShadowLog under the LantanoMediation tag,
        // where each network's label must appear.
        Logger.INSTANCE.setLogging(true);
        String[][] networks = {{"StartApp", "{'name':1013,'config':{'appId':'a'}}"},
                {"Vungle", "{'name':1005,'config':{'appId':'a','placementId':'P'}}"},
                {"UnityAds", "{'name':1004,'config':{'id':'g','placementId':'rewardedVideo'}}"},
                {"Mobvista", "{'name':1014,'config':{'id':'u','appId':'a','apiKey':'k'}}"},
                {"Inmobi", "{'name':1012,'config':{'id':'a','placementId':'1'}}"},
                {"Applovin", "{'name':1008,'config':{'bundle':'k'}}"}};
        for (String[] rewarded : networks) {
            assertTrue(network(new RewardedMediationAdapter(), "{'rewarded':[" + rewarded[1] + "]}").show(activity, "coins"));
            tapAndClose();
            // The label is the assertion message, so a failure names the network that gave no
            // reward.
            assertTrue(rewarded[0], ShadowLog.getLogsForTag("LantanoMediation").stream().anyMatch(log -> log.msg.equals("Reward: REWARDED " + rewarded[0] + " coins")));
        }
    }

    /** An app's second screen, which keeps what it starts. */
    public static class Screen extends Activity {
        final List<Intent> started = new ArrayList<>();

        @Override
        public void startActivity(Intent intent) {
            started.add(intent);
            super.startActivity(intent);
        }
    }

    @Test
    public void applovinVideoShowsOverTheScreenItIsShownFrom() throws Exception {
        Mediation video = network(new VideoMediationAdapter(), "{'video':[{'name':1008,'config':{'bundle':'k'}}]}");
        // The first activity is finished, so the video must start its ad from screen, exactly
        // once.
        activity.finish();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertTrue(video.show(screen, "x"));
        assertEquals(1, screen.started.size());
    }

    @Test
    public void unityAdsLoadsAFormatOnlyWhenItsOwnPlacementIsReady() throws Exception {
        // The video format, with placement "video", loads; the rewarded one, with placement "none"
        // under the same game id, must still report REQUEST_FAILED for its own format.
        network(new VideoMediationAdapter(), "{'video':[{'name':1004,'config':{'id':'g','placementId':'video'}}]}");
        new RewardedMediationAdapter().init(activity, new Gson().fromJson("{'rewarded':[{'name':1004,'config':{'id':'g','placementId':'none'}}]}", Mediations.class));
        await(() -> event("REQUEST_FAILED", "REWARDED", MediationNames.MEDIATION_UNITYADS));
    }

    @Test
    public void initChecksItsArguments() {
        try {
            // An empty id and a null context are each rejected with IllegalArgumentException, and
            // neither call leaves the singleton initialized.
            LantanoMediation.INSTANCE.init(activity, "", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("id cannot be empty", e.getMessage());
        }
        try {
            LantanoMediation.INSTANCE.init(null, "guiatv-app", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Context must be NOT null", e.getMessage());
        }
        assertFalse(LantanoMediation.INSTANCE.isInitialized());
    }

    @Test
    public void initFailsWithoutTheMandatoryMediation() throws Exception {
        // The library's classes as an app without com.lantano.adsmobusi2 has them
        ClassLoader withoutLantanoAds = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Any com.lantano.adsmobusi2 class is refused, so code loaded here behaves as if
                // that package were absent.
                if (name.startsWith("com.lantano.adsmobusi2.")) throw new ClassNotFoundException(name);
                // Other com.lantano classes are defined anew from target/classes by this loader,
                // so their references resolve through it; all remaining classes come from the
                // parent.
                if (!name.startsWith("com.lantano.")) return super.loadClass(name, resolve);
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        };
        try {
            // Reflection wraps the exception the check throws in InvocationTargetException, whose
            // cause holds the message.
            Class.forName(PreConditions.class.getName(), true, withoutLantanoAds).getMethod("checkMandatoryMediation").invoke(null);
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("missing dependency. Please refer to Documentation", e.getCause().getMessage());
        }
        // Through the test's normal class loader the package is present, so the same check must
        // pass without throwing.
        PreConditions.checkMandatoryMediation();
    }
}
