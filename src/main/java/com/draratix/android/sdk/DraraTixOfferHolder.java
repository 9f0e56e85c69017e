package com.draratix.android.sdk;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Fetches and holds the SDK's offer inventory. The source or calling-method string only tells the
 * holder where a request came from. DraraTixHelper passes "start" on load and "inventoryCheck" for
 * getOffers. After a VAST video it passes "postViewRecheck" together with the viewed offer's ID
 * and the viewing ID. DraraTixHelper calls offerHasBeenShown on every completed, cancelled or
 * unknown result from its activity, before notifying its listener. Required information passed
 * through addToRequiredInformation accumulates, because DraraTixHelper never clears it.
 */
public interface DraraTixOfferHolder {

    /**
     * Requests new offers from the DraraTix server.
     *
     * @param source where the request is coming from, e.g. "start".
     */
    void requestOffers(String source);

    /**
     * Requests new offers from the DraraTix server.
     *
     * @param listener listener that will be told whether the ad can be shown.
     * @param source   where the request is coming from.
     */
    void requestOffers(String source, OnCanShowAdListener listener);

    /**
     * Requests new offers from the DraraTix server.
     *
     * @param onOffersAvailableResponseListener listener to be called once the offers are returned.
     * @param callingListenerString             where the request came from, e.g. "inventoryCheck".
     */
    void requestOffers(OnOffersAvailableBaseImpl onOffersAvailableResponseListener, String callingListenerString);

    /**
     * Sets up offer mediation to start off inventory check
     *
     * @param listenerImpl   listeners to be called throughout offer mediation
     * @param rewards        rewards to be sent to offer mediation
     * @param callingMethode where the request came from.
     */
    void requestOffers(OnOffersAvailableBaseImpl listenerImpl, List<DraraTixReward> rewards, String callingMethode);

    /**
     * Requests new offers from the DraraTix server.
     *
     * @param callingMethod where the request came from, e.g. "postViewRecheck".
     * @param offerID       id of the offer that was viewed
     * @param viewingID     id of the viewing
     */
    void requestOffers(String callingMethod, String offerID, String viewingID);

    /**
     * Requests new offers from the DraraTix server.
     *
     * @param callingMethod                     where the request came from.
     * @param offerID                           id of the offer that was viewed
     * @param viewingID                         id of the viewing
     * @param onOffersAvailableResponseListener listener to be called once the offers are returned.
     * @param rewards                           rewards to be sent with the request.
     * @param onCanShowAdEventListener          listener to be told whether the ad can be shown.
     */
    void requestOffers(String callingMethod, String offerID, String viewingID, OnOffersAvailableBaseImpl onOffersAvailableResponseListener,
                       List<DraraTixReward> rewards, OnCanShowAdListener onCanShowAdEventListener);

    /**
     * Returns the current offers.
     *
     * @return offers retreieved from server
     */
    OffersAvailableResponse getCurrentOffers();

    /**
     * Boolean indicating whether valid offers exist.
     *
     * @return true if any offer is available.
     */
    boolean isOfferAvailable();

    /**
     * Used for canShowAd. Is there a check in progress
     *
     * @return Is there a check in progress
     */
    boolean isCanShowAdInitiated();

    /**
     * Marks the current offer holder as having been shown.
     */
    void offerHasBeenShown();

    /**
     * The method that gets called after the response is successfully retrieved.
     *
     * @param serverResponse           parsed object containing the server's response to the offer request API call.
     * @param response                 the raw response.
     * @param wrapper                  Listener wrapper for getOffers.
     * @param onCanShowAdEventListener Listener for canShowAd.
     */
    void onSuccess(OffersAvailableResponse serverResponse, Response response, OnOffersAvailableBaseImpl wrapper, OnCanShowAdListener onCanShowAdEventListener);

    /**
     * The method that gets called after the response fails to retrieve.
     *
     * @param errorType                The type of error
     * @param exception                Exception that caused the failure. Can be null.
     * @param wrapper                  Listener wrapper for getOffers.
     * @param onCanShowAdEventListener Listener for canShowAd.
     */
    void onFailure(final int errorType, final Exception exception,
                   final OnOffersAvailableBaseImpl wrapper, final OnCanShowAdListener onCanShowAdEventListener);

    /**
     * Should be added to the required information fields when requesting a new offer.
     *
     * @param key   for the value
     * @param value for the map
     */
    void addToRequiredInformation(String key, String value);

    /**
     * Should return a copy of the required information in a shallow clone.
     *
     * @return a shallow clone of the map of required information.
     */
    HashMap<String, String> cloneRequiredInformation();

    /**
     * Whether the cached inventory is still recent enough to be used.
     *
     * @return true if the time is still valid; false if it no longer is.
     */
    boolean cacheInventoryTimeValid();

    /**
     * Tells the listener whether an ad can be shown, from the cached answer while it is valid.
     *
     * @param listener listener that will be told whether the ad can be shown.
     */
    void canShowAd(OnCanShowAdListener listener);

    /**
     * Receives the canShowAd answer. The flag is true when an ad can be shown.
     */
    public interface OnCanShowAdListener {
        public void onCanShowAd(boolean ad);
    }
}
