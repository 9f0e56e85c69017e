/*
 * Robolectric tests of LantanoMediationTestActivityView, the mediation's test screen, opened
 * through startTestActivity after a real init against StandInServer. setUp clears the singleton's
 * appId and bannerAdapter, resets the screen's static buttonEnabledCounter, the AdColony and
 * Vungle singletons and the ad SDK. Helpers read the screen's ListView of ItemTest rows and its
 * console text, and await drains the main looper until the expected rows, loaded formats or
 * console lines appear. The tests cover manual init then fetch and showing an interstitial, the
 * counted locking of fetch buttons, and auto start with auto fetch.
 */
package com.lantano.mediationlayer.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.R;
import com.lantano.mediationlayer.mediation.adcolony.AdColonyMediation;
import com.lantano.mediationlayer.mediation.vungle.VungleMediation;
import com.lantano.mediationlayer.test.adapters.ItemTestAdapter;
import com.lantano.mediationlayer.test.models.ItemTest;
import com.lantano.mediationlayer.test.views.LantanoMediationTestActivityView;
import com.quaratro.guiatvandroid.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import adstandin.PlaceholderAdActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LantanoMediationTestActivityViewTest {
    /**
     * Expected in this order; names() appends " unavailable" to any row that isn't available, so
     * comparing against these bare names also asserts that each network is available.
     */
    private static final List<String> CONFIGURED = Arrays.asList("Admob", "AdColony", "UnityAds", "Vungle", "Applovin",
            "Facebook", "Inmobi", "StartApp", "Mobvista", "Draratix", "Mopub");

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        for (String field : new String[]{"appId", "bannerAdapter"}) {
            Field f = LantanoMediation.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(LantanoMediation.INSTANCE, null);
        }
        // The counter is static and survives between tests, so a test that leaves it non-zero
        // would keep the next test's fetch buttons locked.
        Field counter = LantanoMediationTestActivityView.class.getDeclaredField("buttonEnabledCounter");
        counter.setAccessible(true);
        ((AtomicInteger) counter.get(null)).set(0);
        AdColonyMediation.INSTANCE.reset();
        VungleMediation.INSTANCE.reset();
        Screens.resetAdSdk();
    }

    /**
     * Same polling as elsewhere: up to 250 rounds of idle, check and a 20 ms sleep, about 5 s in
     * all.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Inits the mediation as an app does, then opens its test screen. */
    private static LantanoMediationTestActivityView open(boolean autoStart, boolean autoFetch) throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] fetched = {false};
        LantanoMediation.INSTANCE.init(app, "guiatv-app", success -> fetched[0] = success);
        await(() -> fetched[0]);
        assertTrue(LantanoMediation.INSTANCE.startTestActivity(app, autoStart, autoFetch));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LantanoMediationTestActivityView.class, intent).setup().get();
    }

    private static ItemTestAdapter adapter(Activity view) {
        return (ItemTestAdapter) ((ListView) view.findViewById(R.id.listView)).getAdapter();
    }

    private static List<String> names(Activity view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(view).getCount(); i++) {
            names.add(adapter(view).getItem(i).getName() + (adapter(view).getItem(i).isAvailable() ? "" : " unavailable"));
        }
        return names;
    }

    /**
     * True only when every format each row has is loaded and at least one row exists; the count
     * check keeps an empty list from passing.
     */
    private static boolean allLoaded(Activity view) {
        for (int i = 0; i < adapter(view).getCount(); i++) {
            for (MediationType type : MediationType.values()) {
                ItemTest item = adapter(view).getItem(i);
                if (item.hasFormat(type) && !item.isLoaded(type)) return false;
            }
        }
        return adapter(view).getCount() > 0;
    }

    private static String console(Activity view) {
        return ((TextView) view.findViewById(R.id.text_console)).getText().toString();
    }

    /**
     * Builds a fresh row with no convertView at the row's position; a name that isn't listed gives
     * index -1 and the adapter call fails.
     */
    private static View row(Activity view, String name) {
        ListView list = view.findViewById(R.id.listView);
        return adapter(view).getView(names(view).indexOf(name), null, list);
    }

    @Test
    public void initThenFetchListsTheConfiguredNetworksAndShowsOne() throws Exception {
        LantanoMediationTestActivityView view = open(false, false);
        assertEquals(0, adapter(view).getCount());
        view.findViewById(R.id.button_init).performClick();
        await(() -> adapter(view).getCount() > 0);
        assertEquals(CONFIGURED, names(view));
        assertEquals(View.GONE, view.findViewById(R.id.button_init).getVisibility());

        view.findViewById(R.id.button_fetch).performClick();
        // An enabled fetch button means every fetch in progress has ended, and all rows loaded
        // means each format came back.
        await(() -> console(view).contains("Fetching BANNER Admob") && view.findViewById(R.id.button_fetch).isEnabled() && allLoaded(view));

        row(view, "Admob").findViewById(R.id.interstitial).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(PlaceholderAdActivity.class, intent).setup().get();
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        await(() -> console(view).contains("Close: INTERSTITIAL Admob test"));
        assertTrue(console(view).contains("Show: INTERSTITIAL Admob test"));
    }

    @Test
    public void eachFetchInProgressKeepsTheFetchButtonsLocked() throws Exception {
        LantanoMediationTestActivityView view = open(true, false);
        await(() -> adapter(view).getCount() > 0);
        // Two disables and one enable leave the counter at one, so the buttons stay locked and the
        // progress bar shows; only the matching second enable unlocks them.
        view.setFetchEnabled(false);
        view.setFetchEnabled(false);
        view.setFetchEnabled(true);
        // The idle runs the UI updates that setFetchEnabled posts before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.findViewById(R.id.button_fetch).isEnabled());
        assertFalse(row(view, "Vungle").findViewById(R.id.fetch).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressbar_fetch).getVisibility());
        view.setFetchEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.findViewById(R.id.button_fetch).isEnabled());
        assertTrue(row(view, "Vungle").findViewById(R.id.fetch).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.progressbar_fetch).getVisibility());
    }

    @Test
    public void autoStartInitsAndAutoFetchFetchesEveryNetwork() throws Exception {
        LantanoMediationTestActivityView view = open(true, true);
        await(() -> console(view).contains("Fetching REWARDED Draratix") && view.findViewById(R.id.button_fetch).isEnabled() && allLoaded(view));
        assertEquals(CONFIGURED, names(view));
        // open() has already initialised the mediation, so the screen's auto start reports it
        // instead of initialising again.
        assertTrue(console(view).contains("LantanoMediation is already initialized"));
    }
}
