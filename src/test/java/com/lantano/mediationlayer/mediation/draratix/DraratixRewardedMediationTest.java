package com.lantano.mediationlayer.mediation.draratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.delegates.LantanoMediationDelegate;
import com.quaratro.guiatvandroid.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
        AdServerHandler.reset();
        MediationHandler.EVENTS.clear();
        Screens.resetAdSdk();
        for (String field : new String[]{"appId", "bannerAdapter"}) {
            Field f = LantanoMediation.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(LantanoMediation.INSTANCE, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static boolean loaded() {
        synchronized (MediationHandler.EVENTS) {
            for (Map<String, Object> e : MediationHandler.EVENTS) {
                if ("REQUEST_SUCCESSFUL".equals(e.get("event")) && ((Number) e.get("network")).intValue() == 1015) return true;
            }
        }
        return false;
    }

    @Test
    public void theMediationLoadsTheRewardedOfferWithItsRewardSent() throws Exception {
        LantanoMediation.INSTANCE.init(activity, "guiatv-app", null);
        await(DraratixRewardedMediationTest::loaded);
        List<AdServerHandler.Received> requests = AdServerHandler.received("/offers");
        JsonObject request = requests.get(requests.size() - 1).json();
        assertEquals("guiatv-draratix", request.get("distributor_id").getAsString());
        JsonObject reward = request.getAsJsonArray("rewards").get(0).getAsJsonObject();
        assertEquals(1, reward.get("reward_id").getAsInt());
        assertEquals(10, reward.get("max_quantity").getAsInt());
        assertEquals("Coins", reward.get("title").getAsString());
    }

    @Test
    public void theOffersActivityResultClosesTheAdAndLoadsAgain() throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("distributorId", "dist-1");
        settings.put("propertyId", "prop-1");
        settings.put("rewardId", "2");
        settings.put("rewardValue", "0.1");
        settings.put("rewardMaxQuantity", "1");
        settings.put("rewardTitle", "Gems");
        DraratixRewardedMediation mediation = new DraratixRewardedMediation();
        mediation.setUp(new Config(settings));
        List<Boolean> loads = new ArrayList<>();
        mediation.init(activity, loads::add);
        await(() -> loads.size() == 1);
        assertTrue(loads.get(0));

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
        assertTrue(mediation.show(activity, "coins"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DraratixRewardedMediation.OfferActivity> proxy = Robolectric.buildActivity(DraratixRewardedMediation.OfferActivity.class, intent).setup();
        ShadowActivity.IntentForResult offer = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals("web-1", ((com.draratix.android.sdk.api.data.Offer) offer.intent.getSerializableExtra("&%&hyprmx_offerkey()*")).getId());
        shadowOf(proxy.get()).receiveResult(offer.intent, 1, offer.intent);
        assertTrue(proxy.get().isFinishing());
        assertEquals("[show Draratix coins, close Draratix coins]", delegated.toString());
        await(() -> loads.size() == 2);
        assertTrue(mediation.isLoaded());
    }
}
