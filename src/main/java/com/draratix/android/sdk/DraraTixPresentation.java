package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.OnCanShowAdImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseReceivedImpl;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * The presentation api is where we will display the OfferBuilder and rewarding content.
 */
public class DraraTixPresentation {
    /**
     * Each prepare call replaces this, so only the latest callback is held.
     */
    private OnOffersAvailableBaseImpl offersCallback;
    private boolean canDisplay;
    private boolean enabled = true;
    /**
     * Null lets requestOffers fall back to the rewards list from DraraTixHelper.
     */
    private List<DraraTixReward> rewards = null;
    
    public void canShowAd(DraraTixOfferHolder.OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();
        DependencyHolder.getInstance().draraTixOfferHolder.canShowAd(new OnCanShowAdImpl(listener));
    }

    /**
     * Returns whether or not the game wants to have this presentation display.
     *
     * @return true if the game wants this presentation to display, false otherwise.
     */
    public boolean isEnabled() {
        Utils.assertRunningOnMainThread();
        return enabled;
    }

    /**
     * Checks to see if we have an offer integration available to display without interrupting the game. The main moment to use is
     * this method is to check and see if we have content available you can bring up the offer builder dialog as soon as possible.
     */
    @Deprecated
    public void prepare(final OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.checkRunningOnMainThread();
        if (Utils.isBuildVersionUnsupported()) {
            if (listener != null) {
                DraraTixLog.d("No offers available because DraraTix SDK supports api 19 and above.");
                // On an unsupported device, the listener gets an empty response rather than an
                // error, and no request is made.
                listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
            return;
        }
        final DraraTixHelper draraTixHelper = DraraTixHelper.getInstance();
        // The helper is reinitialized, but this call still reports error code 0 and requests
        // nothing. The caller has to call prepare again.
        if (draraTixHelper == null) {
            DraraTixLog.w("DraraTixHelper instance is null. Reinitializing DraraTixHelper.");
            Context context = AppHolder.getContext();
            // Without a context, reinitialization is skipped, but the error is still reported.
            if (context != null) {
                DraraTixHelper.reinitialize(context);
            }
            if (listener != null) {
                listener.onError(0);
            }
        } else {
            DraraTixLog.resetLoggedMessages();
            offersCallback = new OnOffersAvailableResponseReceivedImpl(listener);
            DependencyHolder.getInstance().draraTixOfferHolder.requestOffers(offersCallback, rewards, "inventoryCheck");
        }
    }

    /**
     * Checks to see if we have an offer integration available to display without interrupting the game. The main moment to use is
     * this method is to check and see if we have content available you can bring up the offer builder dialog as soon as possible.
     */
    public void prepare(final OnOffersAvailableResponseListener listener) {
        Utils.checkRunningOnMainThread();
        if (Utils.isBuildVersionUnsupported()) {
            if (listener != null) {
                DraraTixLog.d("No offers available because DraraTix SDK supports api 19 and above.");
                listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
            return;
        }
        final DraraTixHelper draraTixHelper = DraraTixHelper.getInstance();
        if (draraTixHelper == null) {
            DraraTixLog.w("DraraTixHelper instance is null.");
            Context context = AppHolder.getContext();
            if (context != null) {
                DraraTixHelper.reinitialize(context);
            }
            // As in the deprecated overload, a missing helper fails this call even after
            // reinitialization. Here the failure is an exception instead of a bare code.
            if (listener != null) {
                listener.onError(0, new Exception("Request failed because DraraTixHelper had to be reinitialized"));
            }
        } else {
            DraraTixLog.resetLoggedMessages();
            DraraTixLog.d("Prepare called.");
            offersCallback = new OnOffersAvailableResponseImpl(listener);
            DependencyHolder.getInstance().draraTixOfferHolder.requestOffers(offersCallback, rewards, "inventoryCheck");
        }
    }
    
    public void setCanDisplay(boolean canDisplay) {
        Utils.assertRunningOnMainThread();
        this.canDisplay = canDisplay;
    }

    /**
     * Set whether or not the game wants this presentation to display.
     *
     * @param enabled true if the game wants this presentation to display,
     *                false otherwise.
     */
    public void setEnabled(boolean enabled) {
        Utils.assertRunningOnMainThread();
        this.enabled = enabled;
    }

    /** Pass array of {@link DraraTixReward} objects to be shown in the offer builder UX. */
    public void setRewards(List<DraraTixReward> rewards) {
        Utils.checkRunningOnMainThread();
        this.rewards = rewards;
    }

    /**
     * Launches the offer display if an offer is available and this presentation is enabled.
     */
    public void show(Activity activity) {
        Utils.checkRunningOnMainThread();
        DraraTixLog.d("show method called.");
        // When the helper is missing, this call only reinitializes and displays nothing.
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null. Reinitializing DraraTixHelper.");
            DraraTixHelper.reinitialize(activity);
        } else {
            // Display requires both an available offer and enabled. enabled is cleared before the
            // transition, so repeated show calls do nothing until setEnabled(true).
            if (DependencyHolder.getInstance().draraTixOfferHolder.isOfferAvailable() && enabled) {
                DraraTixLog.d("show");
                enabled = false;

                DraraTixHelper.getInstance().setPresentation(this);
                DependencyHolder.getInstance().apiHelper.sendTrackImpression("offerImpressionAttempt", null, null, 0, 0, 0, 0);
                DraraTixViewUtilities.handleTransition(activity, null, false);
            } else {
                // This only logs while enabled. A disabled presentation returns silently.
                if (!DependencyHolder.getInstance().draraTixOfferHolder.isOfferAvailable() && enabled) {
                    DraraTixLog.w("No offers available");
                }
            }
        }
    }
}
