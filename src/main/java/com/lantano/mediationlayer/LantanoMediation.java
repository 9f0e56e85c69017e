/*
 * The enum's single instance holds the app id, the last configuration fetched and one adapter per
 * format. init stores the id once, then fetch requests the configuration asynchronously through
 * OkHttp. The result is handed to fetched, which runs on the main thread, builds fresh adapters,
 * inits them and tells the listener. The show methods return false until an init has been followed
 * by a successful fetch. pause and resume do nothing before that.
 */
package com.lantano.mediationlayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.lantano.mediationlayer.adapters.BannerMediationAdapter;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.VideoMediationAdapter;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.delegates.LantanoMediationDelegate;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;
import com.lantano.mediationlayer.test.views.LantanoMediationTestActivityView;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;
import com.lantano.mediationlayer.utils.StringsConstants.ERROR;
import com.lantano.mediationlayer.utils.StringsConstants.TEXT;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The mediation's entry: init with the app's id fetches the app's configuration from the
 * mediation server and loads each format's networks; then show a banner, an interstitial, a video
 * or a rewarded ad. The app forwards its activities' pause and resume.
 */
public enum LantanoMediation {
    INSTANCE;

    /**
     * A system property with this name replaces the server base URL. It is read on every fetch and
     * on every Analytics send.
     */
    public static final String SERVER_PROPERTY = "mediation.server";
    public static final String DEFAULT_SERVER = "https://mediation.lantano.example";

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so that adapter setup and OnFetchListener calls run on the main
     * thread, whichever thread OkHttp calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null means initialized. It is set once by init and not cleared anywhere in this class.
     */
    private String appId;
    private Mediations mediations;
    /**
     * The four adapters are set together in fetched, so bannerAdapter being non-null stands for
     * all of them.
     */
    private BannerMediationAdapter bannerAdapter;
    private InterstitialMediationAdapter interstitialAdapter;
    private VideoMediationAdapter videoAdapter;
    private RewardedMediationAdapter rewardedAdapter;

    public interface OnFetchListener {
        void onFetched(boolean success);
    }

    public void init(@NonNull Activity activity, @NonNull String appId, @Nullable OnFetchListener listener) {
        PreConditions.check(activity);
        PreConditions.checkAppId(appId);
        PreConditions.checkMandatoryMediation();
        // A later init with any id is ignored without calling the listener. The precondition
        // checks above still run first.
        if (this.appId != null) {
            Logger.INSTANCE.D(TEXT.ALREADY_INITIALIZED);
            return;
        }
        // Must be set before fetch, whose initialization check would otherwise stop the request.
        this.appId = appId;
        Analytics.INSTANCE.setAppId(appId);
        fetch(activity, listener);
    }

    public boolean isInitialized() {
        return appId != null;
    }

    /**
     * Fetches the app's configuration and loads each format's networks again.
     */
    public void fetch(@NonNull final Activity activity, @Nullable final OnFetchListener listener) {
        PreConditions.check(activity);
        if (!PreConditions.checkInitialized(isInitialized())) return;
        Logger.INSTANCE.d(DEBUG.FETCHING, appId);
        // With no property set this builds DEFAULT_SERVER + "/config?appId=" + the id. HttpUrl.get
        // throws IllegalArgumentException if the property holds an invalid URL.
        HttpUrl url = HttpUrl.get(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/config").newBuilder().addQueryParameter("appId", appId).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported like an unreadable configuration: fetched receives
                // null.
                fetched(activity, null, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Mediations mediations = null;
                try {
                    if (response.isSuccessful()) {
                        // A non-success status or a Gson parse error leaves mediations null.
                        mediations = new Gson().fromJson(response.body().string(), Mediations.class);
                    }
                } catch (RuntimeException | IOException ignore) {
                    // An unreadable or malformed configuration counts as none
                } finally {
                    response.close();
                }
                fetched(activity, mediations, listener);
            }
        });
    }

    private void fetched(@NonNull final Activity activity, @Nullable final Mediations mediations, @Nullable final OnFetchListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed fetch keeps the previous configuration and adapters, so ads already set
                // up keep working.
                if (mediations == null) {
                    Logger.INSTANCE.D(ERROR.PREFIX + ERROR.UNKNOWN_ERROR);
                } else {
                    // Each successful fetch replaces all four adapters with new ones built from
                    // the new configuration.
                    LantanoMediation.this.mediations = mediations;
                    bannerAdapter = new BannerMediationAdapter();
                    // In inter-video mode the interstitial adapter loads the class list from
                    // getInterVideoClazzes instead of the default interstitial list.
                    if (mediations.isInterVideo()) {
                        Logger.INSTANCE.d(TEXT.MIXED_ON);
                        interstitialAdapter = new InterstitialMediationAdapter(ClazzesMediation.getInterVideoClazzes());
                    } else {
                        interstitialAdapter = new InterstitialMediationAdapter();
                    }
                    videoAdapter = new VideoMediationAdapter();
                    rewardedAdapter = new RewardedMediationAdapter();
                    // Adapters are inited in the order banner, interstitial, video, rewarded.
                    for (MediationAdapter adapter : adapters()) {
                        adapter.init(activity, mediations);
                    }
                }
                // Runs after the adapters are inited. success is true only when a configuration
                // was parsed.
                if (listener != null) listener.onFetched(mediations != null);
            }
        });
    }

    @NonNull
    private MediationAdapter[] adapters() {
        // Before the first successful fetch this returns an empty array, so the loops in pause and
        // resume do nothing.
        return bannerAdapter == null ? new MediationAdapter[0] : new MediationAdapter[]{bannerAdapter, interstitialAdapter, videoAdapter, rewardedAdapter};
    }

    private boolean ready(@Nullable Activity activity) {
        PreConditions.check(activity);
        // Requires both the id and a successful fetch; the && stops the show methods before they
        // touch a null adapter.
        return PreConditions.checkInitialized(isInitialized()) && bannerAdapter != null;
    }

    /**
     * Shows the first loaded banner in the given view, or the first one to load later.
     */
    public boolean showBanner(@NonNull Activity activity, @NonNull LantanoMediationBannerView bannerView) {
        PreConditions.check(bannerView);
        return ready(activity) && bannerAdapter.show(activity, bannerView);
    }

    public boolean showInterstitial(@NonNull Activity activity, @Nullable String extra) {
        return ready(activity) && interstitialAdapter.show(activity, PreConditions.checkExtra(extra));
    }

    public boolean showVideo(@NonNull Activity activity, @Nullable String extra) {
        return ready(activity) && videoAdapter.show(activity, PreConditions.checkExtra(extra));
    }

    public boolean showRewarded(@NonNull Activity activity, @Nullable String extra) {
        return ready(activity) && rewardedAdapter.show(activity, PreConditions.checkExtra(extra));
    }

    /**
     * Opens the test screen on this mediation's configuration and networks, once fetched.
     */
    public boolean startTestActivity(@NonNull Activity activity, boolean autoStart, boolean autoFetch) {
        if (!ready(activity)) return false;
        // The test screen receives the live adapter instances, not copies.
        LantanoMediationTestActivityView.start(activity, appId, autoStart, autoFetch, mediations, bannerAdapter, interstitialAdapter, videoAdapter, rewardedAdapter);
        return true;
    }

    /**
     * Registers the app's listener of shows, clicks and closes (null removes it).
     */
    public void setDelegate(@Nullable LantanoMediationDelegate delegate) {
        DelegateManager.INSTANCE.setDelegate(delegate);
    }

    /**
     * Forwards to every network of every adapter.
     */
    public void pause() {
        for (MediationAdapter adapter : adapters()) {
            adapter.pause();
        }
    }

    public void resume() {
        for (MediationAdapter adapter : adapters()) {
            adapter.resume();
        }
    }
}
