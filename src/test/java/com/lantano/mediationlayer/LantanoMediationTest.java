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
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.delegates.LantanoMediationDelegate;
import com.lantano.mediationlayer.mediation.adcolony.AdColonyMediation;
import com.lantano.mediationlayer.mediation.vungle.VungleMediation;
import com.lantano.mediationlayer.utils.PreConditions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
    private final List<String> delegated = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        for (String field : new String[]{"appId", "bannerAdapter"}) {
            java.lang.reflect.Field f = LantanoMediation.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(LantanoMediation.INSTANCE, null);
        }
        // The networks that keep the activity of their first init start again with this test's
        AdColonyMediation.INSTANCE.reset();
        VungleMediation.INSTANCE.reset();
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

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static boolean event(String event, String type, int network) {
        synchronized (MediationHandler.EVENTS) {
            for (Map<String, Object> e : MediationHandler.EVENTS) {
                if (event.equals(e.get("event")) && type.equals(e.get("type")) && ((Number) e.get("network")).intValue() == network) return true;
            }
        }
        return false;
    }

    private void init() throws Exception {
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(PlaceholderAdActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        root.getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void initFetchesTheConfigurationAndLoadsEachFormat() throws Exception {
        assertFalse(LantanoMediation.INSTANCE.showInterstitial(activity, "x"));
        init();
        await(() -> event("REQUEST_SUCCESSFUL", "BANNER", 1002) && event("REQUEST_SUCCESSFUL", "INTERSTITIAL", 1009)
                && event("REQUEST_SUCCESSFUL", "VIDEO", 1008) && event("REQUEST_SUCCESSFUL", "REWARDED", 1005));
    }

    @Test
    public void interstitialShowsFirstNetworkAndReportsShowClickClose() throws Exception {
        init();
        await(() -> event("REQUEST_SUCCESSFUL", "INTERSTITIAL", 1002));
        assertTrue(LantanoMediation.INSTANCE.showInterstitial(activity, "detail"));
        assertEquals("Ad: Admob interstitial", tapAndClose());
        assertEquals("[show INTERSTITIAL Admob detail, click INTERSTITIAL Admob detail, close INTERSTITIAL Admob detail]", delegated.toString());
        await(() -> event("SHOW", "INTERSTITIAL", 1002) && event("CLICK", "INTERSTITIAL", 1002));
    }

    @Test
    public void bannerFillsItsView() throws Exception {
        init();
        LantanoMediationBannerView view = new LantanoMediationBannerView(activity);
        LantanoMediation.INSTANCE.showBanner(activity, view);
        await(() -> view.getChildCount() == 1);
        assertTrue(view.getChildAt(0) instanceof AdView);
        assertEquals("[show BANNER Admob ]", delegated.toString());
    }

    @Test
    public void rewardedAndVideoShow() throws Exception {
        init();
        await(() -> event("REQUEST_SUCCESSFUL", "REWARDED", 1003) && event("REQUEST_SUCCESSFUL", "VIDEO", 1003));
        assertTrue(LantanoMediation.INSTANCE.showRewarded(activity, "coins"));
        assertEquals("Ad: AdColony guiatv-adcolony-rewarded", tapAndClose());
        await(() -> event("CLICK", "REWARDED", 1003));
        assertTrue(LantanoMediation.INSTANCE.showVideo(activity, null));
        assertEquals("Ad: AdColony guiatv-adcolony-video", tapAndClose());
        assertEquals("close VIDEO AdColony ", delegated.get(delegated.size() - 1));
    }

    @Test
    public void skipsNetworksWithoutDependencyOrIdAndFallsBackToNoOp() throws Exception {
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
        none.init(activity, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(none.show(activity, ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void initChecksItsArguments() {
        try {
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
                if (name.startsWith("com.lantano.adsmobusi2.")) throw new ClassNotFoundException(name);
                if (!name.startsWith("com.lantano.")) return super.loadClass(name, resolve);
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        };
        try {
            Class.forName(PreConditions.class.getName(), true, withoutLantanoAds).getMethod("checkMandatoryMediation").invoke(null);
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("missing dependency. Please refer to Documentation", e.getCause().getMessage());
        }
        PreConditions.checkMandatoryMediation();
    }
}
