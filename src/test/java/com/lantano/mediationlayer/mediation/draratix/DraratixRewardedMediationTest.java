/*
 * Robolectric tests of the Draratix rewarded adapter, run through LantanoMediation against the
 * server that StandInServer starts. setUp resets the server's handlers, the ad SDK, the recorded
 * mediation events and two private fields of the LantanoMediation singleton, so each test begins
 * uninitialised. A test then waits on the main looper with await until a load is reported and
 * calls show. It builds the OfferActivity that show started and feeds that activity a result. It
 * then checks what the delegate hears, that the adapter loads again and, for a video offer, that
 * the reward is logged and a completion pixel is tracked.
 */
package com.lantano.mediationlayer.mediation.draratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DependencyHolder;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.google.gson.JsonObject;
import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.delegates.LantanoMediationDelegate;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.quaratro.guiatvandroid.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AdServerHandler;
import standin.MediationHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DraratixRewardedMediationTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Screens.resetAdSdk();
        AdServerHandler.reset();
        MediationHandler.EVENTS.clear();
        // The singleton outlives each test, so the values an earlier test's init left in appId and
        // bannerAdapter would otherwise carry over; reflection is needed because both fields are
        // private.
        for (String field : new String[]{"appId", "bannerAdapter"}) {
            Field f = LantanoMediation.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(LantanoMediation.INSTANCE, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls up to 250 times, draining the main looper before each check so that work posted to the
     * main thread has run, then sleeping 20 ms; that is at most 250 × 20 = 5000 ms of sleep before
     * the test fails with "timed out".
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
     * True once any recorded REQUEST_SUCCESSFUL event names the Draratix network; the scan holds
     * the list's monitor so additions made under the same lock can't interleave with it, and the
     * network is compared as an int whatever Number subtype the event map holds.
     */
    private static boolean loaded() {
        synchronized (MediationHandler.EVENTS) {
            for (Map<String, Object> e : MediationHandler.EVENTS) {
                if ("REQUEST_SUCCESSFUL".equals(e.get("event")) && ((Number) e.get("network")).intValue() == MediationNames.MEDIATION_DRARATIX) return true;
            }
        }
        return false;
    }

    @Test
    public void theMediationLoadsTheRewardedOfferWithItsRewardSent() throws Exception {
        // A null callback is passed because this test waits on the recorded events, not on init's
        // result.
        LantanoMediation.INSTANCE.init(activity, "guiatv-app", null);
        await(DraratixRewardedMediationTest::loaded);
        // Only the most recent /offers request is checked, so earlier requests made during init
        // don't affect the assertions.
        List<AdServerHandler.Received> requests = AdServerHandler.received("/offers");
        JsonObject request = requests.get(requests.size() - 1).json();
        assertEquals("guiatv-draratix", request.get("distributor_id").getAsString());
        JsonObject reward = request.getAsJsonArray("rewards").get(0).getAsJsonObject();
        assertEquals(1, reward.get("reward_id").getAsInt());
        assertEquals(10, reward.get("max_quantity").getAsInt());
        assertEquals("Coins", reward.get("title").getAsString());
    }

    /** The adapter set up as the mediation's config gives it, with its first offers loaded. */
    private DraratixRewardedMediation loaded(List<Boolean> loads) throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("distributorId", "dist-1");
        settings.put("propertyId", "prop-1");
        settings.put("rewardId", "2");
        settings.put("rewardValue", "0.1");
        settings.put("rewardMaxQuantity", "1");
        settings.put("rewardTitle", "Gems");
        DraratixRewardedMediation mediation = new DraratixRewardedMediation();
        mediation.setUp(new Config(settings));
        mediation.init(activity, loads::add);
        await(() -> loads.size() == 1);
        assertTrue(loads.get(0));
        return mediation;
    }

    /** What the mediation tells its delegate. */
    private static List<String> delegated() {
        // Replaces the singleton's delegate and records show and close with network and extra; any
        // onClick call would add "click" and break the exact list comparisons in the tests.
        List<String> delegated = new ArrayList<>();
        LantanoMediation.INSTANCE.setDelegate(new LantanoMediationDelegate() {
            public void onShow(MediationType type, String network, boolean premium, String extra) {
                delegated.add("show " + network + " " + extra);
            }

            public void onClick(MediationType type, String network, boolean premium, String extra) {
                delegated.add("click");
            }

            public void onClose(MediationType type, String network, boolean premium, String extra) {
                delegated.add("close " + network + " " + extra);
            }
        });
        return delegated;
    }

    /** The adapter's OfferActivity, started as show starts it. */
    private static ActivityController<DraratixRewardedMediation.OfferActivity> proxy() {
        // show starts OfferActivity through the application, so the intent is read from the
        // application's shadow; setup runs create, start and resume, which is where the proxy
        // launches the SDK viewer for a result.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DraratixRewardedMediation.OfferActivity.class, intent).setup();
    }

    @Test
    public void theOffersActivityResultClosesTheAdAndLoadsAgain() throws Exception {
        List<Boolean> loads = new ArrayList<>();
        DraratixRewardedMediation mediation = loaded(loads);
        List<String> delegated = delegated();
        assertTrue(mediation.show(activity, "coins"));
        ActivityController<DraratixRewardedMediation.OfferActivity> proxy = proxy();
        ShadowActivity.IntentForResult offer = shadowOf(proxy.get()).getNextStartedActivityForResult();
        // The Offer travels as a serializable extra under the SDK's own key; "web-1" is the offer
        // the adapter loaded first.
        assertEquals("web-1", ((Offer) offer.intent.getSerializableExtra("&%&hyprmx_offerkey()*")).getId());
        // Hands the proxy result code 1 with the started intent as data; after it the proxy must
        // finish, the delegate must have heard show then close, and a second load must follow.
        shadowOf(proxy.get()).receiveResult(offer.intent, 1, offer.intent);
        assertTrue(proxy.get().isFinishing());
        assertEquals("[show Draratix coins, close Draratix coins]", delegated.toString());
        await(() -> loads.size() == 2);
        assertTrue(mediation.isLoaded());
    }

    @Test
    public void aVastOfferPlaysToItsEndAndItsScreensResultRewards() throws Exception {
        // Gives every media source a 10000 ms duration and no preparation delay so the viewer's
        // VideoView can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Logging is switched on so the reward line reaches ShadowLog under the LantanoMediation
        // tag, which the final assertions read.
        Logger.INSTANCE.setLogging(true);
        DraratixRewardedMediation mediation = loaded(new ArrayList<>());
        DraraTixHelper sdk = DraraTixHelper.getInstance();
        // Waits until vast-1 has an asset key and its asset is fully cached; the key is null until
        // the SDK assigns one.
        await(() -> {
            String key = sdk.getOfferCacheMap().get("vast-1").getAssetKey();
            return key != null && sdk.getAssetCacheEntity(key).isCacheComplete();
        });
        // The VAST offer in place of the first one the server lists
        Field loadedOffer = DraratixRewardedMediation.class.getDeclaredField("offer");
        // Overwrites the adapter's private offer with vast-1 from the SDK's current offers; if
        // none has that id the field keeps the first offer.
        loadedOffer.setAccessible(true);
        for (Offer offer : DependencyHolder.getInstance().getDraraTixOfferHolder().getCurrentOffers().getOffersAvailable()) {
            if (offer.getId().equals("vast-1")) loadedOffer.set(mediation, offer);
        }
        List<String> delegated = delegated();
        assertTrue(mediation.show(activity, "coins"));
        ActivityController<DraratixRewardedMediation.OfferActivity> proxy = proxy();
        ShadowActivity.IntentForResult started = shadowOf(proxy.get()).getNextStartedActivityForResult();
        // Robolectric doesn't launch activities started for a result, so the SDK viewer is built
        // from the captured intent.
        DraraTixOfferViewerActivity viewer = Robolectric.buildActivity(DraraTixOfferViewerActivity.class, started.intent).setup().get();
        Object player = Screens.field(viewer, "viewController");
        VideoView video = (VideoView) viewer.getWindow().getDecorView().findViewWithTag("VideoView");
        // The view controller's thankYouUrl and the video path are both set before playback is
        // driven, otherwise the completion would find no page to show.
        await(() -> shadowOf(video).getVideoPath() != null && Screens.field(player, "thankYouUrl") != null);
        // The shadow VideoView never plays, so its prepared and completion listeners are called by
        // hand with a null player.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The thank-you page's Complete button
        OfferJSInterface page = (OfferJSInterface) shadowOf((WebView) Screens.field(player, "webView")).getJavascriptInterface("AndroidOfferViewerJavascriptInterface");
        Screens.fromPage(() -> {
            // The payout is reported before the viewer is closed, matching the page's Complete
            // button.
            page.payoutComplete();
            page.closeOfferViewer();
        });
        await(viewer::isFinishing);
        // Forwards the result code and intent the viewer itself set, so the adapter judges the
        // reward from the SDK's real result.
        shadowOf(proxy.get()).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue(proxy.get().isFinishing());
        assertEquals("[show Draratix coins, close Draratix coins]", delegated.toString());
        assertTrue(ShadowLog.getLogsForTag("LantanoMediation").stream().anyMatch(log -> log.msg.startsWith("Reward: REWARDED Draratix Gems coins")));
        // The completion pixel may be sent after the close, so it is awaited rather than asserted
        // at once.
        await(() -> AdServerHandler.received("/track/pixel").stream().anyMatch(r -> r.query.endsWith("event=complete")));
    }
}
