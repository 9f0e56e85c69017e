/*
 * Robolectric tests of the ad SDK's helper against a test server whose handler records each
 * request by path, so tests assert what was sent and how often. They cover the start request,
 * rewards, required information sent once, video offers preloaded into the disk cache and kept or
 * cleared by user and distributor, and how long canShowAd reuses an inventory check. Work runs in
 * the background, so each test polls with waitFor instead of sleeping for fixed times.
 */
package com.draratix.android.sdk;

import static com.quaratro.guiatvandroid.Screens.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaratro.guiatvandroid.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.AdServerHandler;
import standin.StandInServer;

/**
 * The plain platform Application keeps the app's own Application class from running in these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of their own: the app's tests start the SDK too, and its downloads would end here.
@Config(application = android.app.Application.class, instrumentedPackages = "com.draratix.android.sdk.api")
public class DraraTixHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener call as text: "available N" with N the offer count, "none", or "error" and the
     * code, so one assertEquals checks both what was called and how often.
     */
    private final List<String> answers = new ArrayList<>();
    private final OnOffersAvailableResponseListener listener = new OnOffersAvailableResponseListener() {
        @Override
        public void onOffersAvailable(OffersAvailableResponse response) {
            answers.add("available " + response.getOffersAvailable().size());
        }

        @Override
        public void onNoOffersAvailable(OffersAvailableResponse response) {
            answers.add("none");
        }

        @Override
        public void onError(int code, Exception exception) {
            answers.add("error " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Order matters: recorded requests, SDK singletons and the disk cache all start empty, so
        // counts such as one /offers request hold for each test.
        StandInServer.start();
        Screens.resetAdSdk();
        AdServerHandler.reset();
        DiskLruCacheHelper.clearAllCache();
        // Every media file reports 10000 ms of video and no preparation delay;
        // anOfferToPreloadIsCached reads that duration back.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private DraraTixHelper start(String distributorId, String userId) throws Exception {
        DraraTixHelper helper = DraraTixHelper.getInstance(context, distributorId, "prop-1", userId);
        // The start request already carries this reward; the rewards test reads back 7 as
        // reward_id, 3 as max_quantity and "Coins" as title.
        helper.setRewards(new DraraTixReward[]{new DraraTixReward(7, 0.5f, 3, "Coins")});
        return helper;
    }

    private static JsonObject lastOffersRequest() {
        List<AdServerHandler.Received> requests = AdServerHandler.received("/offers");
        // The newest recorded /offers request; throws if there is none yet.
        return requests.get(requests.size() - 1).json();
    }

    private static long inventoryChecks() {
        // Counts only checks of type inventoryCheck, leaving out the start request.
        return AdServerHandler.received("/offers").stream()
                .filter(r -> r.json().get("request_type").getAsString().equals("inventoryCheck")).count();
    }

    private void prepare(List<DraraTixReward> rewards) throws Exception {
        DraraTixPresentation presentation = new DraraTixPresentation();
        presentation.setRewards(rewards);
        // Waits for at least one more answer than before, so earlier answers can't end the wait.
        int before = answers.size();
        presentation.prepare(listener);
        waitFor(() -> answers.size() > before);
    }

    @Test
    public void initRequestsOffersAndReportsThemAvailable() throws Exception {
        start("dist-1", "user-1");
        waitFor(() -> AdServerHandler.received("/offers").size() == 1);
        JsonObject request = lastOffersRequest();
        assertEquals("start", request.get("request_type").getAsString());
        assertEquals("user-1", request.get("user_id").getAsString());
        assertEquals("dist-1", request.get("distributor_id").getAsString());

        prepare(null);
        assertEquals(Collections.singletonList("available 4"), answers);
        assertTrue(DependencyHolder.getInstance().draraTixOfferHolder.getCurrentOffers().getOffer().getTransactionId() != null);
    }

    @Test
    public void rewardsAreSentWithTheRequestAndAPresentationOverridesThem() throws Exception {
        start("dist-1", "user-1");
        waitFor(() -> AdServerHandler.received("/offers").size() == 1);
        JsonObject reward = lastOffersRequest().getAsJsonArray("rewards").get(0).getAsJsonObject();
        assertEquals(7, reward.get("reward_id").getAsInt());
        assertEquals(3, reward.get("max_quantity").getAsInt());
        assertEquals("Coins", reward.get("title").getAsString());

        // The presentation's own reward list replaces the helper's for its request: reward 9 is
        // sent, not 7.
        prepare(Collections.singletonList(new DraraTixReward(9, 1f, 1, "Gems")));
        assertEquals(9, lastOffersRequest().getAsJsonArray("rewards").get(0).getAsJsonObject().get("reward_id").getAsInt());
    }

    @Test
    public void requiredInformationIsSentOnceThenCleared() throws Exception {
        DraraTixHelper helper = start("dist-1", "user-1");
        waitFor(() -> AdServerHandler.received("/offers").size() == 1);
        prepare(null);
        // The server asks for two pieces of required information.
        assertEquals(2, DependencyHolder.getInstance().draraTixOfferHolder.getCurrentOffers().getRequiredInformation().size());

        HashMap<String, String> info = new HashMap<>();
        info.put("birthday", "2000-01-31");
        info.put("gender", "f");
        helper.setRequiredInformation(info);
        prepare(null);
        assertEquals("f", lastOffersRequest().getAsJsonObject("required_information").get("gender").getAsString());
        // The answer to the request that carried the information asks for none.
        assertEquals(0, DependencyHolder.getInstance().draraTixOfferHolder.getCurrentOffers().getRequiredInformation().size());

        prepare(null);
        // The helper clears the information after one request, so the next request sends an empty
        // object.
        assertEquals(0, lastOffersRequest().getAsJsonObject("required_information").size());
    }

    private OfferCacheEntity cachedVastOffer() throws Exception {
        // A cached offer is ready only when its tag is parsed and its asset is fully written to
        // disk.
        waitFor(() -> {
            OfferCacheEntity entity = DraraTixHelper.getInstance().getOfferCacheMap().get("vast-1");
            return entity != null && entity.isParsed()
                    && DraraTixHelper.getInstance().getAssetCacheEntity(entity.getAssetKey()).isCacheComplete();
        });
        return DraraTixHelper.getInstance().getOfferCacheMap().get("vast-1");
    }

    @Test
    public void anOfferToPreloadIsCached() throws Exception {
        start("dist-1", "user-1");
        OfferCacheEntity entity = cachedVastOffer();
        // The skip offset comes from the served tag; the duration comes from the media info set in
        // setUp.
        assertEquals(5000, entity.getSkipOffset());
        assertEquals(10000, entity.getVideoDuration());
        assertEquals(1, AdServerHandler.received("/vast/vast-1").size());
        assertEquals(1, AdServerHandler.received("/media/vast-1.mp4").size());
        assertTrue(DiskLruCacheHelper.containsKeyDiskCache(entity.getAssetKey()));
        // The whole served file, 4096 bytes, is on disk under the asset's key.
        assertEquals(4096, new File(DiskLruCacheHelper.getFilePathDiskCache(entity.getAssetKey(), context)).length());
    }

    @Test
    public void theCacheIsKeptForTheSameUserAndClearedForANewUserOrDistributor() throws Exception {
        File journal = new File(context.getFilesDir(), "draratix_asset_cache_journal");
        start("dist-1", "user-1");
        cachedVastOffer();
        // Waits until the journal records the finished download, so the restart below has it to
        // read.
        waitFor(() -> journal.exists() && new String(Files.readAllBytes(journal.toPath())).contains("\"cacheComplete\":true"));

        DraraTixHelper.resetInstance();
        start("dist-1", "user-1");
        waitFor(() -> DraraTixHelper.getInstance().getOfferCacheMap().containsKey("vast-1"));
        // Same distributor and user: the offer comes back from the cache and a new /offers request
        // is sent, with no second download, as the final count of three shows.
        waitFor(() -> AdServerHandler.received("/offers").size() == 2);

        // A new user, then also a new distributor: each clears the cache, so each start downloads
        // the video once more.
        for (String[] ids : new String[][]{{"dist-1", "user-2"}, {"dist-2", "user-2"}}) {
            int downloads = AdServerHandler.received("/media/vast-1.mp4").size();
            DraraTixHelper.resetInstance();
            start(ids[0], ids[1]);
            waitFor(() -> AdServerHandler.received("/media/vast-1.mp4").size() == downloads + 1);
            cachedVastOffer();
        }
        assertEquals(3, AdServerHandler.received("/media/vast-1.mp4").size());
    }

    private static OfferToPreload preload(String id, String directive) {
        // Every offer built here points at the same vast-1 tag, so a and b need the same video
        // file.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"directive\":\"" + directive + "\",\"vast_tag_url\":\""
                + ApiHelper.serverUrl() + "/vast/vast-1\"}", OfferToPreload.class);
    }

    @Test
    public void aQueuedVideoIsStillCachedWhenTheOfferBeforeItIsRemoved() throws Exception {
        DraraTixHelper.getInstance(context, "dist-1", "prop-1", "user-1", false);
        CacheManager cache = DependencyHolder.getInstance().cacheManager;
        // Lets the cache finish loading its stored state before the directives arrive;
        // cacheLoading is read by reflection.
        waitFor(() -> !(Boolean) Screens.field(cache, "cacheLoading"));
        cache.handleOffersToPreloadDirective(Arrays.asList(preload("a", "cache"), preload("b", "cache")));
        // One step at a time until b's tag is read: a's video is downloading, b's waits behind it.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 500 steps, sleeping 20 ms whenever the main looper is idle so background
        // downloads can post their results.
        for (int i = 0; i < 500 && !(cache.getOfferCacheEntity("b") != null && cache.getOfferCacheEntity("b").isParsed()); i++) {
            if (main.isIdle()) Thread.sleep(20); else main.runOneTask();
        }
        // Removes a while its video is still downloading; b must still end up fully cached.
        cache.handleOffersToPreloadDirective(Collections.singletonList(preload("a", "remove")));
        waitFor(() -> cache.getAssetCacheEntity(cache.getOfferCacheEntity("b").getAssetKey()).isCacheComplete());
    }

    /** Moves the holder's inventory cache stamp back in time. */
    private static void ageCache(long ms) throws Exception {
        Field stamp = DraraTixOfferHolderImpl.class.getDeclaredField("cacheTimestamp");
        stamp.setAccessible(true);
        Object holder = DependencyHolder.getInstance().draraTixOfferHolder;
        // Subtracting ms makes the cached inventory check look ms older.
        stamp.setLong(holder, stamp.getLong(holder) - ms);
    }

    @Test
    public void canShowAdAnswersFromTheCacheUntilTheServersTimeout() throws Exception {
        start("dist-1", "user-1");
        waitFor(() -> AdServerHandler.received("/offers").size() == 1);
        List<Boolean> canShow = new ArrayList<>();
        DraraTixPresentation presentation = new DraraTixPresentation();

        presentation.canShowAd(canShow::add);
        waitFor(() -> canShow.size() == 1);
        // At 290 s the cached answer still holds, so no new check is sent and the count is checked
        // right away.
        ageCache(290_000);
        presentation.canShowAd(canShow::add);
        assertEquals(1, inventoryChecks());

        // At 310 s in all the cache has expired, so the next call sends a second check.
        ageCache(20_000);
        presentation.canShowAd(canShow::add);
        waitFor(() -> canShow.size() == 3);
        assertEquals(2, inventoryChecks());
        assertEquals(3, Collections.frequency(canShow, true));
    }

    @Test
    public void noOffersWithoutRewards() throws Exception {
        // Built without start(), so no rewards are set, unlike in the other tests.
        DraraTixHelper helper = DraraTixHelper.getInstance(context, "dist-1", "prop-1", "user-1");
        HashMap<String, String> info = new HashMap<>();
        info.put("birthday", "2000-01-31");
        info.put("gender", "m");
        helper.setRequiredInformation(info);
        waitFor(() -> AdServerHandler.received("/offers").size() == 1);

        prepare(null);
        assertEquals(Collections.singletonList("none"), answers);
        // Required information alone brings no offers: the listener says none and the holder has
        // no offer.
        assertFalse(DependencyHolder.getInstance().draraTixOfferHolder.isOfferAvailable());
    }
}
