/*
 * Keeps the most recent offers response and whether it holds anything to show. Every public method
 * must run on the main thread. All requestOffers overloads lead to the six-argument form, which
 * sends a copy of the queued required information to the API helper and passes this object as the
 * completion handler. onSuccess and onFailure then update the shared state and notify the offers
 * callback and any can-show-ad listener. canShowAd answers from a time-limited cache that
 * onSuccess starts and offerHasBeenShown clears.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.api.data.OfferToPreload;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

/**
 * The DraraTixOfferHolderImpl is the default implementation of the
 * {@link DraraTixOfferHolder} interface.
 */
public class DraraTixOfferHolderImpl implements ApiHelper.OnComplete<OffersAvailableResponse>,
                                              DraraTixOfferHolder {
    /**
     * Null until the first success; onFailure and offerHasBeenShown set it back to null.
     */
    private OffersAvailableResponse offersResponse;
    /**
     * Queued key/value pairs for the next request; onSuccess clears them, so a pair is resent on
     * each request until one succeeds.
     */
    private final Map<String, String> requiredInformation = new HashMap<>(3);
    /**
     * Wall-clock milliseconds of the first success after canShowAd was called; 0 means there is no
     * usable cache.
     */
    private long cacheTimestamp;
    /**
     * Default of 600000 ms (10 minutes), replaced by any positive server timeout in onSuccess.
     */
    private int inventoryCacheTimeoutMs = 600000;
    private boolean offersAvailable;
    /**
     * Set on the first canShowAd and never cleared here; it gates both the cache timestamp and the
     * listener replies.
     */
    private boolean canShowAdRequested;

    DraraTixOfferHolderImpl() {
    }

    /**
     * Add object to required information that will be added to request.
     */
    public void addToRequiredInformation(String key, String value) {
        Utils.assertRunningOnMainThread();
        requiredInformation.put(key, value);
    }

    /**
     * Verify if the configured time for the inventory cache is valid or not.
     *
     * @return validity of the cache
     */
    public boolean cacheInventoryTimeValid() {
        Utils.assertRunningOnMainThread();
        // Example: with a timestamp of 1,000,000 and the default timeout, the cache is valid
        // through 1,600,000 ms inclusive; a timestamp of 0 is never valid.
        return cacheTimestamp > 0
                && System.currentTimeMillis() - cacheTimestamp <= inventoryCacheTimeoutMs;
    }

    @Override
    public void canShowAd(OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();
        // Set before the version check, so a rejected call still counts as initiated.
        canShowAdRequested = true;
        if (Utils.isBuildVersionUnsupported()) {
            DraraTixLog.v("Request failed because DraraTix SDK supports api 19 and above.");
            listener.onCanShowAd(false);
            return;
        }

        // A cache hit answers synchronously with no network call.
        if (cacheInventoryTimeValid()) {
            listener.onCanShowAd(offersAvailable);
        } else {
            // Cleared first because onSuccess stamps a new time only while this is 0.
            cacheTimestamp = 0;
            offersAvailable = false;
            requestOffers("inventoryCheck", listener);
        }
    }

    /**
     * Clone a new required information map.
     *
     * @return clone of the required information map.
     */
    public HashMap<String, String> cloneRequiredInformation() {
        Utils.assertRunningOnMainThread();
        // Sends a snapshot, so later puts or the clear in onSuccess do not change a request
        // already handed off.
        final HashMap<String, String> clone = new HashMap<>(requiredInformation.size());

        for (final String key : requiredInformation.keySet()) {
            clone.put(key, requiredInformation.get(key));
        }

        return clone;
    }

    /**
     * Returns the current offers response.
     *
     * @return current offers response.
     */
    public OffersAvailableResponse getCurrentOffers() {
        Utils.assertRunningOnMainThread();
        return offersResponse;
    }

    @Override
    public boolean isCanShowAdInitiated() {
        Utils.assertRunningOnMainThread();
        return canShowAdRequested;
    }

    @Override
    public boolean isOfferAvailable() {
        Utils.assertRunningOnMainThread();
        return offersAvailable;
    }

    /**
     * Resets all the cached offers and availability values.
     */
    public void offerHasBeenShown() {
        Utils.assertRunningOnMainThread();
        // With the timestamp at 0, the next canShowAd always starts a fresh request.
        offersResponse = null;
        offersAvailable = false;
        cacheTimestamp = 0;
    }

    /**
     * The ex argument must not be null because its message is logged. cacheTimestamp is left as it
     * is.
     */
    public void onFailure(final int errorType,
                          final Exception ex,
                          final OnOffersAvailableBaseImpl impl,
                          final OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.e("Failed to receive offer: " + ex.getMessage());
        offersResponse = null;
        offersAvailable = false;

        impl.onError(errorType, ex);
        // A listener gets a reply only once canShowAd has been called at some point.
        if (canShowAdRequested && listener != null) {
            listener.onCanShowAd(false);
        }
    }

    @Override
    public void onSuccess(OffersAvailableResponse offersAvailableResponse,
                          Response originalResponse,
                          OnOffersAvailableBaseImpl impl,
                          OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();
        offersResponse = offersAvailableResponse;
        requiredInformation.clear();
        // Stamps only when no timestamp is set, so more successes inside the window do not extend
        // it.
        if (canShowAdRequested && cacheTimestamp == 0) {
            cacheTimestamp = System.currentTimeMillis();
        }

        offersAvailable = checkOfferAvailability();
        // Gives the offer a random UUID when the response has none, so the offer always carries a
        // transaction id after this point.
        if (offersResponse.getOffer() != null && offersResponse.getOffer().getTransactionId() == null) {
            offersResponse.getOffer().setTransactionId(UUID.randomUUID().toString());
        }

        // Callbacks are skipped when impl is null; the six-argument requestOffers always provides
        // one.
        if (impl != null) {
            if (offersAvailable) {
                impl.onOffersAvailable(offersResponse);
            } else {
                impl.onNoOffersAvailable(offersResponse);
            }
        }

        if (canShowAdRequested && listener != null) {
            listener.onCanShowAd(offersAvailable);
        }

        List<OfferToPreload> offersToPreload = offersResponse.getOffersToPreload();
        if (offersToPreload != null && offersToPreload.size() > 0) {
            DependencyHolder.getInstance().cacheManager.handleOffersToPreloadDirective(offersToPreload);
        }
        // Converts seconds to ms, e.g. 30 becomes 30000. A value of 0 or less keeps the old
        // timeout. The new value applies to later validity checks.
        if (offersResponse.getInventoryCacheTimeoutInSecs() > 0) {
            inventoryCacheTimeoutMs = offersResponse.getInventoryCacheTimeoutInSecs() * 1000;
        }

        DraraTixViewUtilities.preloadRequiredImages(offersAvailableResponse);
    }

    @Override
    public void requestOffers(OnOffersAvailableBaseImpl impl,
                              String requestType) {
        Utils.assertRunningOnMainThread();
        // Missing arguments are passed as null; the six-argument form fills in the defaults.
        requestOffers(requestType, null, null, impl, null, null);
    }

    @Override
    public void requestOffers(OnOffersAvailableBaseImpl impl,
                              List<DraraTixReward> rewards,
                              String requestType) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestType, null, null, impl, rewards, null);
    }

    @Override
    public void requestOffers(String requestType) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestType, null, null, null, null, null);
    }

    /**
     * Request an offer.
     *
     * @param requestType type of request.
     */
    public void requestOffers(String requestType, OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();
        // This is the path canShowAd uses; the reply comes later through the request rather than
        // from this call.
        requestOffers(requestType, null, null, null, null, listener);
    }

    @Override
    public void requestOffers(String requestType, String offerId, String viewingId) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestType, offerId, viewingId, null, null, null);
    }

    @Override
    public void requestOffers(final String requestType, String offerId, String viewingId,
                              OnOffersAvailableBaseImpl impl,
                              List<DraraTixReward> rewards,
                              OnCanShowAdListener canDisplayListener) {
        Utils.assertRunningOnMainThread();
        List<DraraTixReward> offersRewards = rewards;

        // If the parameter provided is null just assume the user has not requested to override any rewards.
        if (rewards == null) {
            offersRewards = DraraTixHelper.getInstance().getRewardsList();
        }

        // Returns before sending anything, so neither impl nor the listener is called.
        if (DependencyHolder.getInstance().cacheManager.getOfferCacheMap() == null) {
            DraraTixLog.d("Preloaded offers has not finished loading yet");
            return;
        }

        // The default only logs, so error handling always has an impl to call.
        if (impl == null) {
            impl = new OnOffersAvailableBaseImpl() {
                @Override
                public void onError(int code, Exception ex) {
                    DraraTixLog.e("Error in offers available request with context: " + requestType, ex);
                }
            };
        }

        DependencyHolder.getInstance().apiHelper.requestOffers(cloneRequiredInformation(),
                offersRewards,
                requestType,
                offerId,
                viewingId,
                this,
                impl,
                canDisplayListener);
    }

    private boolean checkOfferAvailability() {
        Utils.assertRunningOnMainThread();
        List<Requirement> reqs = offersResponse.getRequiredInformation();
        // && binds tighter than ||, so this is true when either list is non-empty. For example, no
        // offers but one requirement gives true.
        return offersResponse.getOffersAvailable() != null
                && offersResponse.getOffersAvailable().size() > 0
                || reqs != null
                && reqs.size() > 0;
    }
}
