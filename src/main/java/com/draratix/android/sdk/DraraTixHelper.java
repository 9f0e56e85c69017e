package com.draratix.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.LocationHelper;
import com.draratix.android.sdk.utility.ManifestUtils;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseReceivedImpl;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entry point and process-wide singleton of the SDK. State that must outlive a lost instance (the
 * three IDs, the rewards and the VAST cache version) is kept in the "draratix_prefs_internal"
 * preferences, so reinitialize can rebuild it. Most entry points assert that they run on the main
 * thread.
 */
public class DraraTixHelper implements DraraTixHelperInterface {

    // Public facing result codes for onActivityResult.
    public static final int DRARATIX_ACTIVITY_REQUEST_CODE = 17;
    /**
     * processActivityResult reads these codes. Codes 1 and 2 report the offer to the listener.
     * Codes 3 and 4 only hand off to the view transition. Any other value is handled like 2.
     */
    public static final int OFFER_COMPLETED = 1;
    public static final int OFFER_CANCELLED = 2;
    public static final int REQUIRED_INFO_ENTERED = 3;
    public static final int REQUIRED_INFO_BACK_PRESS = 4;

    // Instance variables
    final String distributorId;
    final String propertyId;
    final String userId;
    private final String userAgent;
    private List<DraraTixReward> rewards;
    private boolean initialized;
    /**
     * The cache-journal callback in initialize reads this field when it runs. When it is true,
     * offers are requested with source "start".
     */
    boolean requestOffersOnLoad;

    /**
     * This class only ever sets this to an application context, through setContext. It must be set
     * before an instance is built, because the constructor reads it to build the user agent.
     */
    static Context context;
    /**
     * Guards the reads and writes made through getContext and setContext.
     */
    private static Object contextLock = new Object();
    // The presentation to re-enable when a DraraTix activity returns.
    private static WeakReference<DraraTixPresentation> presentationRef;

    // Singleton instance of this class.
    private static DraraTixHelper instance = null;
    /**
     * Static so that the static entry points (processActivityResult and recheckOfferAfterView) can
     * use it without an instance. Each new instance replaces it.
     */
    static DraraTixOfferHolder offerHolder;

    // Static dependencies of the DraraTixHelper.
    private static ApiHelper apiHelper;
    static CacheManager cacheManager;

    // Location data
    private Location currentLocation;
    /**
     * LocationHelper callbacks fill these fields later, so their accessors are synchronized. Each
     * field stays null until its callback runs, and stays null for good without a location
     * permission.
     */
    private String currentCountryCode;
    private String currentPostalCode;

    /**
     * Private constructor for a new DraraTixHelper
     * @param distributorId
     * @param propertyId
     * @param userId
     * @param offerHolder
     * @param apiHelper
     * @param cacheManager
     */
    private DraraTixHelper(String distributorId, String propertyId, String userId, DraraTixOfferHolder offerHolder, ApiHelper apiHelper, CacheManager cacheManager) {
        // The IDs are checked before any static field is written. A rejected construction
        // therefore leaves the previous dependencies in place.
        Utils.assertRunningOnMainThread();

        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("User Id cannot be null or empty.");
        }
        if (TextUtils.isEmpty(distributorId)) {
            throw new IllegalArgumentException("Distributor ID cannot be null or empty.");
        }
        if (TextUtils.isEmpty(propertyId)) {
            throw new IllegalArgumentException("Property ID cannot be null or empty.");
        }
        this.distributorId = distributorId;
        this.propertyId = propertyId;
        this.userId = userId;
        // Needs DraraTixHelper.context to be set already. Both callers call setContext before they
        // construct.
        this.userAgent = buildUserAgent(DraraTixHelper.context);
        this.rewards = new ArrayList<>();

        // Save off the dependencies; initialize hands them on to the dependency holders.
        DraraTixHelper.cacheManager = cacheManager;
        // These class-wide dependencies are shared by every static method. initialize then copies
        // them into each package's holder.
        DraraTixHelper.apiHelper = apiHelper;
        DraraTixHelper.offerHolder = offerHolder;
    }

    /**
     * Reinitializes the SDK from the settings saved to SharedPreferences.
     *
     * @param context - activity for reinitialize
     */
    protected static void reinitialize(Context context) {
        // Rebuilds the singleton from the IDs that the cache callback in initialize saved. If
        // either the distributor or the property ID was never saved, it returns without an
        // instance, so callers must still handle a null instance.
        DraraTixLog.d("Reinitializing DraraTix SDK.");

        if (context == null) {
            DraraTixLog.e("Activity passed in is null");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
        String savedDistributorId = prefs.getString("distributor_id", null);
        String savedPropertyId = prefs.getString("property_id", null);
        String savedUserId = prefs.getString("user_id", null);

        // Only the cache-journal callback writes property_id. An SDK that never finished loading
        // its journal cannot be restored here.
        if (savedDistributorId == null || savedPropertyId == null) {
            DraraTixLog.e("savedDistributorId and savedPropertyId must not be null");
            return;
        }

        setContext(context.getApplicationContext());

        instance = new DraraTixHelper(
                savedDistributorId,
                savedPropertyId,
                savedUserId,
                DependencyHolder.getInstance().getDraraTixOfferHolder(),
                DependencyHolder.getInstance().getApiHelper(),
                DependencyHolder.getInstance().getCacheManager()
        );
        // Always requests offers on load, unlike getInstance, where the caller decides.
        instance.initialize(true);

        // Reload rewards.
        Gson gson = new Gson();
        List<DraraTixReward> rewards = new ArrayList<>();
        // Reads -1 when no rewards were ever saved. For -1 or 0, the empty list from the
        // constructor is kept.
        int rewardsSize = prefs.getInt("draratix_rewards_size", -1);
        if (rewardsSize > 0) {
            // Only the first rewardsSize keys are read. Stale higher-numbered keys left by an
            // earlier, longer list are ignored.
            for (int i = 0; rewardsSize > i; i++) {
                String rewardJson = prefs.getString("draratix_rewards" + i, null);
                // A missing key puts a null reward into the list.
                DraraTixReward reward = gson.fromJson(rewardJson, DraraTixReward.class);
                rewards.add(reward);
            }
            instance.rewards = rewards;
        }
    }

    /**
     * Static set function for the DraraTixPresentation reference that will be set when the presentation is initialized.
     *
     * @param presentation - DraraTixPresentation
     */
    protected static void setPresentation(DraraTixPresentation presentation) {
        Utils.assertRunningOnMainThread();
        // Held weakly so this static field does not keep the presentation alive.
        // processActivityResult re-enables the presentation only if it has not been collected.
        presentationRef = new WeakReference<>(presentation);
    }

    /**
     * Requests an inventory check to check if there is an offer available after view.
     *
     * @param offer - The offer
     * @param viewingId - The viewing ID
     */
    private static void recheckOfferAfterView(Offer offer, String viewingId) {
        // If we watched a VAST video, we should re-check inventory to see if we can play another video.
        if (offer != null && offer.getType().equals("vast_video") && DraraTixHelper.getInstance() != null) {
            // Only VAST video offers trigger a recheck, and only while an instance exists. The
            // offer and viewing IDs identify the view that just ended.
            offerHolder.requestOffers("postViewRecheck", offer.getId(), viewingId);
        }
    }

    /**
     * Defers to the internal offer holder to get the offers info.
     *
     * @param wrapper - Either Response type wrapper for the OfferHolder.OnOffersAvailableResponseReceivedListener
     *                or OnOffersAvailableResponseListener
     */
    private static void requestInventoryCheck(OnOffersAvailableBaseImpl wrapper) {
        Utils.assertRunningOnMainThread();
        offerHolder.requestOffers(wrapper, "inventoryCheck");
    }

    /**
     * Wires the dependencies, then loads the cache journal. All preference bookkeeping and the
     * "start" request wait for the load callback. On an unsupported build the dependencies are
     * still wired, but nothing is loaded and initialized stays false.
     */
    private void initialize(boolean requestOffersOnLoad) {
        Utils.assertRunningOnMainThread();

        // Hand the dependencies to each package's dependency holder
        com.draratix.android.sdk.DependencyHolder.getInstance().apiHelper = DraraTixHelper.apiHelper;
        com.draratix.android.sdk.DependencyHolder.getInstance().cacheManager = DraraTixHelper.cacheManager;
        com.draratix.android.sdk.DependencyHolder.getInstance().draraTixOfferHolder = DraraTixHelper.offerHolder;
        // Each package keeps its own holder. Every holder that later code reads must be set here
        // whenever a new instance replaces the dependencies.
        com.draratix.android.sdk.vast.DependencyHolder.getInstance().setApiHelper(DraraTixHelper.apiHelper);
        com.draratix.android.sdk.vast.DependencyHolder.getInstance().setCacheManager(DraraTixHelper.cacheManager);
        com.draratix.android.sdk.utility.DependencyHolder.getInstance().setDraraTixOfferHolder(DraraTixHelper.offerHolder);
        com.draratix.android.sdk.utility.DependencyHolder.getInstance().setApiHelper(DraraTixHelper.apiHelper);
        com.draratix.android.sdk.api.data.DependencyHolder.getInstance().setApiHelper(DraraTixHelper.apiHelper);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setApiHelper(DraraTixHelper.apiHelper);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setDraraTixOfferHolder(DraraTixHelper.offerHolder);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setCacheManager(DraraTixHelper.cacheManager);


        // Only API 19 and above are supported.
        if (Utils.isBuildVersionUnsupported()) {
            DraraTixLog.i("Request failed because DraraTix SDK supports api 19 and above.");
        } else {
            // Load the cache journal from disk
            Utils.assertRunningOnMainThread();
            // Clearing the cache and requesting offers both need the journal, so that work runs
            // only in this callback.
            DraraTixHelper.cacheManager.loadCacheJournalFromDisk(DraraTixHelper.context, new CacheManager.CacheLoadListener() {
                @Override
                public void onCacheJournalLoaded() {
                    Utils.assertRunningOnMainThread();
                    DraraTixLog.d("onCacheJournalLoaded");

                    SharedPreferences prefs = DraraTixHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
                    String savedDistributorId = prefs.getString("distributor_id", null);
                    String savedUserId = prefs.getString("user_id", null);
                    // If the distributorId or the userId changes, clear the cache
                    if (!distributorId.equals(savedDistributorId) || !userId.equals(savedUserId)) {
                        // The test-cache property keeps its cache across ID changes. The new IDs
                        // are still saved.
                        if (propertyId != null && !propertyId.equals("1111testcache1111")) //Do not clear the cache for the testcache app
                            cacheManager.clearCache(getContext());
                        prefs.edit()
                                .putString("distributor_id", distributorId)
                                .putString("user_id", userId)
                                .apply();
                    }

                    // Ensure that the cache is cleared whenever the VAST cache version (currently 1) changes
                    prefs = DraraTixHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
                    // A missing key reads as 0. So the first run of this code clears the cache
                    // once and stores 1; later runs leave it alone.
                    int savedVastCacheVersion = prefs.getInt("vast_cache_version", 0);
                    DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: " + savedVastCacheVersion);
                    DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: 1");
                    if (savedVastCacheVersion != 1) {
                        cacheManager.clearCache(getContext());
                        prefs.edit()
                                .putInt("vast_cache_version", 1)
                                .apply();
                    }

                    // Record distributorId, propertyId, and userId to SharedPreferences
                    DraraTixHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
                            .edit()
                            .putString("distributor_id", distributorId)
                            .putString("property_id", propertyId)
                            .putString("user_id", userId)
                            .apply();

                    // If the caller doesn't specify that offers should be fetched on load, exit quickly and do nothing here.
                    if (DraraTixHelper.this.requestOffersOnLoad) {
                        DraraTixHelper.offerHolder.requestOffers("start");
                    }
                }
            });

            // The callback above reads this field, not the parameter, at the moment it runs.
            this.requestOffersOnLoad = requestOffersOnLoad;

            // Logs warnings to the terminal if the manifest is configured incorrectly and features won't work.
            ManifestUtils.checkAndDisplayWarningForMissingActivities(DraraTixHelper.context);
            ManifestUtils.checkAndDisplayWarningForMissingPermissions(DraraTixHelper.context);

            // Create a new LocationHelper to fetch location.
            // Check that at least one of location permissions are granted.
            boolean permitted = ((DraraTixHelper.context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, DraraTixHelper.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) || (DraraTixHelper.context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, DraraTixHelper.context.getPackageName()) == PackageManager.PERMISSION_GRANTED));
            // Either fine or coarse permission is enough. Without either, the location fields stay
            // null.
            if (permitted) {
                LocationHelper.LocationHelperListener locationHelperListener = new LocationHelper.LocationHelperListener() {
                    @Override
                    public void onCountryCodeFetched(String countryCode) {
                        DraraTixLog.d("CountryCode fetched: " + countryCode.toString());
                        setCurrentCountryCode(countryCode);
                    }

                    @Override
                    public void onLocationFetched(Location location) {
                        DraraTixLog.d("Location fetched: " + location.toString());
                        setLocation(location);
                    }

                    @Override
                    public void onPostalCodeFetched(String postalCode) {
                        DraraTixLog.d("PostalCode fetched: " + postalCode.toString());
                        setCurrentPostalCode(postalCode);
                    }
                };
                // The listener fills the location fields later, possibly after initialize has
                // returned.
                new LocationHelper(DraraTixHelper.context, locationHelperListener).getLocation();
            } else {
                DraraTixLog.d("Cannot get location since Location permission is missing from Manifest.");
            }
            // Reached only on a supported build. It does not wait for the cache journal or for
            // location.
            initialized = true;
        }
    }

    /**
     * Private helper to build the user agent string for the SDK.
     *
     * @param context - Context used to get the default WebView UA
     * @return the user agent, or null below API 19
     */
    private static String buildUserAgent(Context context) {
        Utils.assertRunningOnMainThread();
        String userAgent = null;

        try {
            // The class lookup succeeds only when Robolectric is on the classpath, which gives a
            // fixed agent for tests.
            Class.forName("org.robolectric.Robolectric");
            userAgent = "RobolectricUserAgent";
        } catch (ClassNotFoundException e) {
            // Not running with Robolectric, so use the non-mocked version of the userAgent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Below KITKAT the agent stays null. Newlines are replaced with spaces so the
                // agent stays on one line.
                String defaultUserAgent = WebSettings.getDefaultUserAgent(context);
                // Remove any newlines.
                userAgent = defaultUserAgent.replace("\n", " ");
            }
        }

        return userAgent;
    }

    /**
     * Static setter for the context, protected by the {@link #contextLock}.
     *
     * @param ctx
     */
    private static void setContext(Context ctx) {
        Utils.assertRunningOnMainThread();
        synchronized (contextLock) {
            context = ctx;
        }
    }

    /**
     * Empties the cache directory.
     */
    @Deprecated
    public static void clearDraraTixCache() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Clearing Cache.");
        // Requires an earlier getInstance or reinitialize, since only those set cacheManager and
        // context.
        cacheManager.clearCache(getContext());
    }

    /**
     * Static getter for the context, protected by the {@link #contextLock}.
     *
     * @return {@link #context}
     */
    public static Context getContext() {
        synchronized (contextLock) {
            return context;
        }
    }

    /**
     * Returns the current instance of DraraTixHelper. This method will return null if it is called
     * before the singleton instance is initialized.
     *
     * @return the {@link #instance} of DraraTixHelper or null
     */
    public static synchronized DraraTixHelper getInstance() {
        // Logs but does not throw, so callers must check for null.
        if (instance == null) {
            DraraTixLog.e("DraraTixHelper is uninitialized. Make sure you call getInstance with options first!");
        }
        return instance;
    }

    /**
     * Returns the current DraraTixHelper instance. If no instance exists one will be created using
     * the provided parameters. Note that this method will then ignore all of the parameters on
     * successive calls and deliver with the first set provided until the instance is reset, as
     * is the case with {@link #resetInstance()}.
     *
     * @param context       the {@link Activity} of the app calling
     * @param distributorId the {@param distributorId} of the initiating app incorporating the DraraTix SDK
     * @param propertyId    the {@param propertyId} of the initiating app incorporating the DraraTix SDK
     * @param userId        the user's unique identifier
     * @return the {@link #instance} of DraraTixHelper
     */
    public static synchronized DraraTixHelper getInstance(Context context, String distributorId, String propertyId, String userId) {
        // Requests offers on load by default.
        return getInstance(context, distributorId, propertyId, userId, true);
    }

    /**
     * Returns the current DraraTixHelper instance. If no instance exists one will be created using
     * the provided parameters. Note that this method will then ignore all of the parameters on
     * successive calls and deliver with the first set provided until the instance is reset, as
     * is the case with {@link #resetInstance()}.
     *
     * @param context          the {@link Activity} of the app calling
     * @param distributorId    the {@param distributorId} of the initiating app incorporating the DraraTix SDK
     * @param propertyId       the {@param propertyId} of the initiating app incorporating the DraraTix SDK
     * @param userId           the user's unique identifier
     * @param forceOfferUpdate will request offers once the cache journal has loaded
     * @return the {@link #instance} of DraraTixHelper
     */
    public static synchronized DraraTixHelper getInstance(Context context, String distributorId, String propertyId, String userId, boolean forceOfferUpdate) {
        Utils.checkRunningOnMainThread();
        // userId is not checked here. The constructor rejects a null or empty one with its own
        // message.
        if (context == null || distributorId == null || propertyId == null) {
            throw new IllegalArgumentException("context, distributorId, and propertyId must be non-null");
        }

        if (instance == null) {
            // Stores the application context so the static field does not hold on to the activity
            // that was passed in.
            setContext(context.getApplicationContext());
            // Assign the DraraTixHelper static dependencies.

            // Initialize the Singletons and Dependency holders on this thread.
            instance = new DraraTixHelper(
                    distributorId,
                    propertyId,
                    userId,
                    DependencyHolder.getInstance().getDraraTixOfferHolder(),
                    DependencyHolder.getInstance().getApiHelper(),
                    DependencyHolder.getInstance().getCacheManager()
            );
            // Runs only for a new instance, so forceOfferUpdate has no effect on later calls.
            instance.initialize(forceOfferUpdate);
        }
        return instance;
    }

    /**
     * No longer needed; does nothing.
     */
    @Deprecated
    public static void handleOnBackPressed() {
    }

    /**
     * Not required; does nothing.
     *
     * @param activity The activity instance that this method is being called from.
     * @param savedInstanceState The saved instance state from the activity.
     */
    @Deprecated
    public static void handleOnCreate(Activity activity, Bundle savedInstanceState) {
    }

    // Main handlers for the DraraTix activity. Processes the result code.
    public static void processActivityResult(final Activity activity, int requestCode, int resultCode, Intent data, final DraraTixHelper.DraraTixListener listener) {
        // Callers forward every onActivityResult here. For other request codes, only the instance
        // rebuild and the presentation re-enable happen.
        Utils.assertRunningOnMainThread();

        // Checks if the instance is null and hasn't been initialized. If it hasn't, we reinitialize.
        if (getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null.");
            // Rebuilds from saved preferences so the offerHolder and apiHelper used below are
            // restored ones. If no IDs were saved, no instance is built, and the default ones
            // handle the result.
            reinitialize(activity);
            if (offerHolder == null) {
                offerHolder = DependencyHolder.getInstance().getDraraTixOfferHolder();
                apiHelper = DependencyHolder.getInstance().getApiHelper();
            }
        }

        // Re-enable the presentation.
        if (presentationRef != null) {
            DraraTixPresentation presentation = presentationRef.get();
            if (presentation != null) {
                presentation.setEnabled(true);
            }
        }

        final Offer offer;
        String viewingId = null;

        // DraraTix video activity has completed.
        if (requestCode == DRARATIX_ACTIVITY_REQUEST_CODE) {
            DraraTixLog.v("Got a DraraTix result: " + resultCode);

            if (data != null) {
                offer = (Offer) data.getSerializableExtra("&%&hyprmx_offerkey()*");
                viewingId = data.getStringExtra("draratix_viewing_id_key");
            } else {
                DraraTixLog.v("Data was NULL, no offer.");
                offer = null;
            }

            // If the user has completed the offer
            // but no data is present to process it, we should cancel.
            if (resultCode == OFFER_COMPLETED && offer == null) {
                DraraTixLog.w("Offer completed but offer is null.\nSetting result code to \"Canceled\"");
                // The error is reported before the code is downgraded, so the listener then
                // receives a cancel with a null offer.
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "No offer object specified with \"offer completed\" result", 5);
                resultCode = OFFER_CANCELLED;
            }
            switch (resultCode) {
                case OFFER_COMPLETED:
                    DraraTixLog.v("offer completed");
                    // In every path that reports an offer, the offer is marked shown before the
                    // listener callback.
                    offerHolder.offerHasBeenShown();
                    listener.onOfferCompleted(offer);
                    recheckOfferAfterView(offer, viewingId);
                    break;

                case OFFER_CANCELLED:
                    DraraTixLog.v("offer canceled");
                    offerHolder.offerHasBeenShown();
                    listener.onOfferCancelled(offer);
                    recheckOfferAfterView(offer, viewingId);
                    break;

                case REQUIRED_INFO_ENTERED:
                    // The info codes carry no offer, so the transition gets null. The flag is true
                    // only for a back press.
                    DraraTixViewUtilities.handleTransition(activity, null, false);
                    break;
                case REQUIRED_INFO_BACK_PRESS:
                    DraraTixViewUtilities.handleTransition(activity, null, true);
                    break;

                // In case we receive an invalid result code, assume something went very wrong
                // and that the offer was, in fact, cancelled.
                default:
                    // Handled the same as OFFER_CANCELLED. So every code other than 3 and 4 ends
                    // in a listener callback.
                    DraraTixLog.w("invalid result code: " + resultCode);
                    DraraTixLog.v("offer canceled");
                    offerHolder.offerHasBeenShown();
                    listener.onOfferCancelled(offer);
                    recheckOfferAfterView(offer, viewingId);
            }
        }
    }

    /**
     * Resets the dependency holder and sets the singleton instance to null. After this method is
     * called, {@link #getInstance(Context, String, String, String)} should be called to initialize
     * another instance.
     */
    @Deprecated
    public static synchronized void resetInstance() {
        Utils.assertRunningOnMainThread();
        // The static dependency and context fields keep their values until the next instance is
        // built.
        DependencyHolder.reset();
        instance = null;
    }

    /**
     * Requests an inventory check and reports the result to the supplied listener.
     *
     * @param listener the listener to be used when getting automatic updates on the status
     *                 of available offers.
     */
    @Override
    public void getOffers(OnOffersAvailableResponseListener listener) {
        Utils.assertRunningOnMainThread();

        // Wraps the listener so the offer holder can call it through the common base type.
        requestInventoryCheck(new OnOffersAvailableResponseImpl(listener));
    }

    /**
     * Provides an update to the caller on whether offers can be shown.
     *
     * @param listener - {@link OfferHolder.OnOffersAvailableResponseReceivedListener} to receive the callback when offers are retrieved.
     */
    @Deprecated
    public void getOffers(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.assertRunningOnMainThread();

        requestInventoryCheck(new OnOffersAvailableResponseReceivedImpl(listener));
    }

    /**
     * @return the rewards as an array, or an empty array if there are none.
     */
    @Deprecated
    public DraraTixReward[] getRewards() {
        Utils.assertRunningOnMainThread();
        // Returns a new array, so changes to it do not reach the stored list. A null list gives an
        // empty array.
        return rewards != null ? rewards.toArray(new DraraTixReward[rewards.size()]) : new DraraTixReward[0];
    }

    /**
     * @return the list of rewards currently stored.
     */
    public List<DraraTixReward> getRewardsList() {
        Utils.assertRunningOnMainThread();
        // Returns the stored list itself. After setRewards it is a fixed-size view of the caller's
        // array. After reinitialize it is a plain ArrayList.
        return rewards;
    }

    public synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    protected final synchronized void setLocation(Location location) {
        this.currentLocation = location;
    }

    public synchronized String getCurrentCountryCode() {
        return currentCountryCode;
    }

    public synchronized void setCurrentCountryCode(String countryCode) {
        this.currentCountryCode = countryCode;
    }

    public synchronized String getCurrentPostalCode() {
        return currentPostalCode;
    }

    @Override
    public long getInternalStorageFreeSpace() {
        return Utils.getAvailableInternalMemorySpace();
    }

    @Override
    public void setRewards(DraraTixReward[] rewards) {
        Utils.checkRunningOnMainThread();
        SharedPreferences sharedPrefs = DraraTixHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        Gson gson = new Gson();

        // A null array is ignored: neither the list nor the saved entries change.
        if (rewards != null) {
            // Arrays.asList is backed by the caller's array. Later writes to that array show up in
            // getRewardsList, but not in the saved copy until setRewards runs again.
            this.rewards = Arrays.asList(rewards);

            int index = 0;
            for (DraraTixReward reward : this.rewards) {
                String rewardJson = gson.toJson(reward);
                // Keys run "draratix_rewards0", "draratix_rewards1", and so on. For three rewards,
                // keys 0 to 2 are written and the size is 3. Keys left from an earlier, longer
                // list stay in the file but are never read.
                prefsEditor.putString("draratix_rewards" + index, rewardJson);
                ++index;
            }
            // The size goes out in the same apply as the entries, so the size and its entries are
            // committed together.
            prefsEditor.putInt("draratix_rewards_size", index);
            prefsEditor.apply();
        }
    }

    @Override
    public void displayOffer(Activity activity, Offer offer) {
        Utils.assertRunningOnMainThread();
        DraraTixViewUtilities.handleTransition(activity, offer, false);
    }

    public synchronized void setCurrentPostalCode(String postalCode) {
        this.currentPostalCode = postalCode;
    }

    /**
     * No longer needed; does nothing.
     *
     * @param activity The activity for which rewards should be delivered.
     */
    @Deprecated
    public void deliverPendingRewards(Activity activity) {
        // Deprecated.
    }


    // --- Required User Information ---
    public void setRequiredInformation(HashMap<String, String> required) {
        Utils.assertRunningOnMainThread();
        // Entries are passed to the offer holder one at a time. This method does not clear earlier
        // entries.
        Set<String> keys = required.keySet();
        for (String key: keys) {
            offerHolder.addToRequiredInformation(key, required.get(key));
        }
    }

    /**
     * Listener for the result of an offer.
     */
    public interface DraraTixListener {

        /**
         * Deprecated.
         */
        @Deprecated
        void onUserOptedOut();

        /**
         * Deprecated.
         */
        @Deprecated
        void onNoContentAvailable();

        /**
         * Should be called by the DraraTix SDK into the calling app when an advertisement is
         * completed so that the calling app can grant the user a reward for completing the offer.
         *
         * @param offer - The {@link Offer} that the user has just completed.
         */
        void onOfferCompleted(Offer offer);

        /**
         * Should be called by the DraraTix SDK into the calling app when an advertisement is
         * cancelled.
         *
         * @param offer - The {@link Offer} that the user has just cancelled.
         */
        void onOfferCancelled(Offer offer);
    }

    /**
     * Returns the unique identifier passed into the getInstance method.
     *
     * @return a string containing the unique identifier fo the user.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns the distributor ID passed into the getInstance method.
     *
     * @return a string containing the distributor ID.
     */
    public String getDistributorId() {
        return distributorId;
    }

    /**
     * Returns the property ID passed into the getInstance method.
     *
     * @return a string containing the property ID.
     */
    public String getPropertyId() {
        return propertyId;
    }

    /**
     * Returns whether the DraraTixHelper has finished initialization.
     *
     * @return a boolean flag indicating whether initialization has run.
     */
    public boolean isInitialized() {
        // True once initialize has run on a supported build, even while the cache journal is still
        // loading.
        Utils.assertRunningOnMainThread();
        return initialized;
    }

    /**
     * Returns the already configured User Agent string for this app
     *
     * @return a string containing the User Agent for this app. Example: Mozilla/5.0 (Linux; U; Android 2.2; en-us;
     * Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1
     */
    public String getUserAgent() {
        // Null below API 19.
        return userAgent;
    }

    /**
     * Clears the preferences saved to disk.
     */
    @Deprecated
    public void resetSettings() {
        Utils.assertRunningOnMainThread();
        // Also removes the saved IDs, the rewards and the VAST cache version. reinitialize cannot
        // restore anything until initialize saves the IDs again, and the next initialize also
        // clears the cache.
        SharedPreferences sharedPrefs = context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.clear();
        prefEditor.apply();
    }

    /**
     * Access map of offer cache entities
     *
     * @return map of offer cache entities
     */
    public Map<String, OfferCacheEntity> getOfferCacheMap() {
        // Works only when cacheManager is a CacheManagerImpl. Any other implementation throws
        // ClassCastException.
        return ((CacheManagerImpl) cacheManager).getOfferCacheMap();
    }

    /**
     * Gets the cache entry of an asset
     *
     * @param fileNameWithExtension - the file name of the cache entry
     * @return the cache entry
     */
    public AssetCacheEntity getAssetCacheEntity(String fileNameWithExtension) {
        // Same CacheManagerImpl requirement as getOfferCacheMap.
        return ((CacheManagerImpl)cacheManager).getAssetCacheEntity(fileNameWithExtension);
    }
}
