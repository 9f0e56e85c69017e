/*
 * Drives the mediation test screen. setUp stores the app id, the auto-start and auto-fetch flags,
 * the configured networks and the four format adapters, and onViewReady routes the mediation's log
 * to the view's console. Initializing, fetching and showing then work on the adapters' mediations,
 * and each load answer rebuilds the list of networks. Row clicks come back as positions into
 * items, the list last built.
 */
package com.lantano.mediationlayer.test.presenters;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.BannerMediationAdapter;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.VideoMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.test.models.ItemTest;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;
import com.lantano.mediationlayer.utils.StringsConstants.ERROR;
import com.lantano.mediationlayer.utils.StringsConstants.TEXT;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The test screen's logic: init the mediation, fetch (load) every configured network or one, show
 * one network's format, and list the configured networks with what each has loaded. Every step
 * goes to the console through the mediation's logger; each fetch in progress keeps the fetch
 * buttons locked until its network answers.
 */
public class LantanoMediationTestActivityPresenter {
    private static final String VERSION_NAME = "1.14.1";
    /**
     * Extra passed to every show, so delegate callbacks and analytics from this screen carry
     * "test".
     */
    private static final String EXTRA = "test";
    private String appId;
    private boolean autoStart;
    private boolean autoFetch;
    private Mediations mediations;
    /**
     * Indexed by MediationType ordinal; find relies on that order.
     */
    private MediationAdapter[] adapters;
    private List<ItemTest> items = new ArrayList<>();

    /**
     * Must run before the other calls, which read these fields.
     */
    public void setUp(@NonNull String appId, boolean autoStart, boolean autoFetch, @NonNull Mediations mediations,
                      @NonNull BannerMediationAdapter bannerMediationAdapter,
                      @NonNull InterstitialMediationAdapter interstitialMediationAdapter,
                      @NonNull VideoMediationAdapter videoMediationAdapter,
                      @NonNull RewardedMediationAdapter rewardedMediationAdapter) {
        this.appId = appId;
        this.autoStart = autoStart;
        this.autoFetch = autoFetch;
        this.mediations = mediations;
        // In MediationType order
        this.adapters = new MediationAdapter[]{bannerMediationAdapter, interstitialMediationAdapter, videoMediationAdapter, rewardedMediationAdapter};
    }

    public <V extends Activity & Contract> void onViewReady(@NonNull final V view) {
        view.setTitle(String.format(TEXT.VERSION, VERSION_NAME));
        // Logging is forced on, and every message goes to the view's console with printTime set; a
        // null message shows as "null".
        Logger.INSTANCE.setLogging(true);
        Logger.INSTANCE.setListener(new Logger.LoggerDelegate() {
            @Override
            public void d(@Nullable String message) {
                view.logToConsole(String.valueOf(message), true);
            }
        });
        // Fetch stays hidden until an initialization succeeds.
        view.setFetchVisibility(View.GONE);
        if (autoStart) {
            initMediation(view);
        }
    }

    public <V extends Activity & Contract> void initMediation(@NonNull final V view) {
        // Locked until the mediation answers. The answer unlocks it whether or not it succeeded,
        // and only success swaps the init control for the fetch control.
        view.setFetchEnabled(false);
        LantanoMediation.OnFetchListener listener = new LantanoMediation.OnFetchListener() {
            @Override
            public void onFetched(boolean success) {
                view.setFetchEnabled(true);
                if (success) {
                    view.setInitVisibility(View.GONE);
                    view.setFetchVisibility(View.VISIBLE);
                }
                // The list is rebuilt on failure too, so the rows still show the configured
                // networks.
                updateList(view);
                view.onInitialized(success);
            }
        };
        // An initialized mediation only logs so, and keeps its configuration and networks
        boolean initialized = LantanoMediation.INSTANCE.isInitialized();
        LantanoMediation.INSTANCE.init(view, appId, listener);
        if (initialized) {
            listener.onFetched(true);
        }
    }

    public <V extends Activity & Contract> void initAutoFetching(@NonNull V view) {
        if (autoFetch) {
            initFetching(view);
        }
    }

    /**
     * Fetches every mediation of every format adapter; each fetch locks the fetch buttons until
     * its first answer.
     */
    public <V extends Activity & Contract> void initFetching(@NonNull V view) {
        for (MediationAdapter adapter : adapters) {
            for (Mediation mediation : adapter.getMediations()) {
                fetch(view, mediation);
            }
        }
    }

    /**
     * A future-feature network, one with no mediation in any adapter, only gets a console line.
     * Otherwise each format it has a mediation for is fetched, for example banner and rewarded for
     * a network held by both of those adapters.
     */
    public <V extends Activity & Contract> void onMediationFetchClick(@NonNull V view, int position, boolean futureFeature) {
        if (futureFeature) {
            view.logToConsole(DEBUG.NO_DEPENDENCIES + items.get(position).getName(), true);
            return;
        }
        for (MediationType type : MediationType.values()) {
            Mediation mediation = find(type, items.get(position).getMediationName());
            if (mediation != null) {
                fetch(view, mediation);
            }
        }
    }

    public <V extends Activity & Contract> void onMediationClick(@NonNull V view, int position, int mediationType, boolean futureFeature) {
        // The format arrives as an ordinal from the row's button. When the network has no
        // mediation of that format, the click is logged like a missing dependency.
        Mediation mediation = find(MediationType.values()[mediationType], items.get(position).getMediationName());
        if (futureFeature || mediation == null) {
            view.logToConsole(DEBUG.NO_DEPENDENCIES + items.get(position).getName(), true);
            return;
        }
        boolean shown;
        if (mediation instanceof BannerMediation) {
            // The banner shows in a dialog of its own
            LantanoMediationBannerView bannerView = new LantanoMediationBannerView(view);
            ((BannerMediation) mediation).setBannerView(bannerView);
            // The banner view is attached before show because the banner base returns false
            // without one; the dialog opens only if the ad was placed.
            shown = mediation.show(view, EXTRA);
            if (shown) {
                new AlertDialog.Builder(view).setView(bannerView).show();
            }
        } else {
            shown = mediation.show(view, EXTRA);
        }
        if (!shown) {
            // Any refusal, such as no ad loaded, is reported on the console.
            view.logToConsole(ERROR.NO_ADS, true);
        }
    }

    private <V extends Activity & Contract> void fetch(@NonNull final V view, @NonNull Mediation mediation) {
        view.setFetchEnabled(false);
        Logger.INSTANCE.d(DEBUG.FETCHING, mediation.getType(), MediationNames.convertMediationIntToStringName(mediation.getName()));
        mediation.init(view, new MediationAdapter.MediationAdapterListener() {
            // Only the first answer unlocks fetching; later answers, such as a reload after an ad
            // closes, just refresh the list.
            private boolean answered;

            @Override
            public void onLoad(boolean isContent) {
                if (!answered) {
                    answered = true;
                    view.setFetchEnabled(true);
                }
                updateList(view);
            }
        });
    }

    @Nullable
    private Mediation find(@NonNull MediationType type, int mediationName) {
        for (Mediation mediation : adapters[type.ordinal()].getMediations()) {
            if (mediation.getType() == type && mediation.getName() == mediationName) {
                return mediation;
            }
        }
        return null;
    }

    /**
     * Lists each configured network, in code order.
     */
    private <V extends Activity & Contract> void updateList(@NonNull V view) {
        List<ItemTest> list = new ArrayList<>();
        for (int code : MediationNames.getMediationNames()) {
            // Formats come from the configuration and loaded from the live mediations. A network
            // configured for banner and rewarded whose rewarded mediation holds an ad gets formats
            // {BANNER, REWARDED} and loaded {REWARDED}.
            Set<MediationType> formats = EnumSet.noneOf(MediationType.class);
            Set<MediationType> loaded = EnumSet.noneOf(MediationType.class);
            boolean available = false;
            boolean premium = false;
            for (MediationType type : MediationType.values()) {
                for (Mediations.Network network : mediations.get(type)) {
                    if (network.getName() == code) {
                        formats.add(type);
                    }
                }
                Mediation mediation = find(type, code);
                if (mediation != null) {
                    // A code counts as available once any adapter holds a mediation for it, and as
                    // premium if any of its formats is premium.
                    available = true;
                    premium |= mediation.isPremium();
                    if (mediation.isLoaded()) {
                        loaded.add(type);
                    }
                }
            }
            // Codes with no configured format are left off the list.
            if (!formats.isEmpty()) {
                list.add(new ItemTest(code, MediationNames.convertMediationIntToStringName(code), getVersion(view, code), available, premium, formats, loaded));
            }
        }
        // items is replaced together with the view's list, so click positions match.
        items = list;
        view.updateList(list);
    }

    @NonNull
    private static String getVersion(@NonNull Activity activity, int mediationName) {
        try {
            // The code maps to an enum class whose first constant serves as the VersionInterface.
            // A missing class, a class that is not an enum (getEnumConstants returns null) or a
            // failing cast all end in ERROR.NO_DEPENDENCIES.
            return ((VersionInterface) Class.forName(MediationNames.convertMediationIntToClassMain(mediationName)).getEnumConstants()[0]).getVersion(activity);
        } catch (Exception | LinkageError e) {
            return ERROR.NO_DEPENDENCIES;
        }
    }

    /**
     * What the test activity offers the presenter; every call passes the activity itself, typed as
     * both Activity and Contract.
     */
    public interface Contract {
        void onInitialized(boolean isSuccess);

        void setTitle(@NonNull String message);

        void setInitVisibility(int visibility);

        void setFetchVisibility(int visibility);

        void setFetchEnabled(boolean enable);

        void logToConsole(@NonNull String message, boolean printTime);

        void updateList(@NonNull List<ItemTest> list);
    }
}
