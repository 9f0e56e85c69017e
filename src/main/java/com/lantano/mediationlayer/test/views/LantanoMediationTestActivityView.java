/*
 * Android test screen for the mediation layer. A caller launches it through start, which stores
 * the app id, flags, mediation list and four ad adapters in static fields. onCreate hands those
 * values to the presenter and then signals onViewReady. The activity is the passive view of a
 * presenter contract: button and list clicks go to the presenter, and the presenter updates the
 * screen through the Contract methods, most of which post their work to a main-looper Handler. A
 * console TextView collects log lines newest-first, and a static counter decides when the fetch
 * controls are disabled and re-enabled while fetches overlap. Pause and resume are passed on to
 * the LantanoMediation singleton.
 */
package com.lantano.mediationlayer.test.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.R;
import com.lantano.mediationlayer.adapters.BannerMediationAdapter;
import com.lantano.mediationlayer.adapters.InterstitialMediationAdapter;
import com.lantano.mediationlayer.adapters.RewardedMediationAdapter;
import com.lantano.mediationlayer.adapters.VideoMediationAdapter;
import com.lantano.mediationlayer.adapters.models.Mediations;
import com.lantano.mediationlayer.test.adapters.ItemTestAdapter;
import com.lantano.mediationlayer.test.base.BaseActivity;
import com.lantano.mediationlayer.test.models.ItemTest;
import com.lantano.mediationlayer.test.presenters.LantanoMediationTestActivityPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class LantanoMediationTestActivityView extends BaseActivity<LantanoMediationTestActivityPresenter, LantanoMediationTestActivityPresenter.Contract> implements LantanoMediationTestActivityPresenter.Contract {

    public static final boolean DEFAULT_TEST_AUTO_FETCH = false;
    public static final boolean DEFAULT_TEST_AUTO_START = true;
    private static final int MAX_TEXTVIEW_LENGTH = Integer.MAX_VALUE / 2;
    @SuppressWarnings(value = "All")
    private static final AtomicInteger buttonEnabledCounter = new AtomicInteger();
    /**
     * Static hand-off from start to onCreate, because the Intent carries no extras; these keep
     * their last values across instances, so an instance created without a prior start call reads
     * whatever was stored before, or null and false if start never ran.
     */
    private static boolean autoStart;
    private static boolean autoFetch;
    private static String appId;
    private static Mediations remoteMediations;
    private static BannerMediationAdapter bannerMediationAdapter;
    private static InterstitialMediationAdapter interstitialMediationAdapter;
    private static VideoMediationAdapter videoMediationAdapter;
    private static RewardedMediationAdapter rewardedMediationAdapter;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread in posting
     * order, even when posted from a background callback; posting from the UI thread still defers
     * the work until the current callback returns.
     */
    private final Handler UIHandler = new Handler(Looper.getMainLooper());
    private Button buttonInit;
    private Button buttonFetch;
    private ScrollView scrollConsole;
    private TextView textConsole;
    private TextView textTitle;
    private ProgressBar progressBarFetch;
    private ItemTestAdapter adapter;
    /**
     * Routes row clicks from the list adapter to the presenter, passing this activity as the
     * contract so the presenter can call back into it.
     */
    private final ItemTestAdapter.OnItemClickListener onItemClickListener = new ItemTestAdapter.OnItemClickListener() {
        @Override
        public void onNetworkClick(int position, int mediationType, boolean futureFeature) {
            getPresenter().onMediationClick(LantanoMediationTestActivityView.this, position, mediationType, futureFeature);
        }

        @Override
        public void onFetchClick(int position, boolean futureFeature) {
            getPresenter().onMediationFetchClick(LantanoMediationTestActivityView.this, position, futureFeature);
        }
    };

    /**
     * Starts the LantanoMediation Activity so that you can easily test your Fetching and Mediation.
     *
     * @param activity  Your activity
     * @param appId     Your App id
     * @param autoStart If you set as true, your fetching and mediation will be tested automatically
     * @param autoFetch If you set as true, all mediations will fetch automatically after starts
     * @param mediations The Mediations object containing the networks to test
     *
     * @param bannerMediationAdapter The BannerMediationAdapter for checking required networks
     * @param interstitialMediationAdapter The InterstitialMediationAdapter for checking required networks
     * @param videoMediationAdapter The VideoMediationAdapter for checking required networks
     * @param rewardedMediationAdapter The RewardedMediationAdapter for checking required networks
     */
    public static void start(@NonNull Activity activity, @NonNull String appId, boolean autoStart, boolean autoFetch, @NonNull Mediations mediations,
                             @NonNull BannerMediationAdapter bannerMediationAdapter,
                             @NonNull InterstitialMediationAdapter interstitialMediationAdapter,
                             @NonNull VideoMediationAdapter videoMediationAdapter,
                             @NonNull RewardedMediationAdapter rewardedMediationAdapter) {
        // These statics must be set before startActivity, because onCreate of the new instance
        // reads them to set up the presenter.
        LantanoMediationTestActivityView.appId = appId;
        LantanoMediationTestActivityView.autoStart = autoStart;
        LantanoMediationTestActivityView.autoFetch = autoFetch;
        remoteMediations = mediations;
        LantanoMediationTestActivityView.bannerMediationAdapter = bannerMediationAdapter;
        LantanoMediationTestActivityView.interstitialMediationAdapter = interstitialMediationAdapter;
        LantanoMediationTestActivityView.videoMediationAdapter = videoMediationAdapter;
        LantanoMediationTestActivityView.rewardedMediationAdapter = rewardedMediationAdapter;
        Intent intent = new Intent(activity, LantanoMediationTestActivityView.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks rotation to the orientation the device is in at creation, so the screen does not
        // switch between portrait and landscape while tests run.
        setRequestedOrientation(getOrientation());
        // Views are bound before the presenter is set up, because the contract methods the
        // presenter calls touch these fields and would hit nulls if called earlier.
        initializeViews();
        getPresenter().setUp(appId, autoStart, autoFetch, remoteMediations, bannerMediationAdapter, interstitialMediationAdapter, videoMediationAdapter, rewardedMediationAdapter);
        getPresenter().onViewReady(this);
    }

    private int getOrientation() {
        int orientation;
        // The SENSOR_ variants keep the chosen orientation but let the device flip it by 180
        // degrees; any configuration value other than portrait, including undefined, maps to
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return orientation;
    }

    private void initializeViews() {
        textTitle = findViewById(R.id.text_title);
        buttonInit = findViewById(R.id.button_init);
        buttonFetch = findViewById(R.id.button_fetch);
        progressBarFetch = findViewById(R.id.progressbar_fetch);
        Button buttonUp = findViewById(R.id.button_up);
        Button buttonClear = findViewById(R.id.button_clear);
        scrollConsole = findViewById(R.id.scroll_console);
        textConsole = findViewById(R.id.text_console);
        ListView listView = findViewById(R.id.listView);
        // Long-pressing the title enables the fetch button directly, bypassing
        // buttonEnabledCounter, the adapter's fetchable flag and the progress bar.
        textTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                buttonFetch.setEnabled(true);
                return true;
            }
        });
        buttonInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().initMediation(LantanoMediationTestActivityView.this);
            }
        });
        buttonFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deferred through the Handler so that initFetching runs on the UI thread after
                // the click callback has finished.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().initFetching(LantanoMediationTestActivityView.this);
                    }
                });
            }
        });
        buttonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollConsole.scrollTo(0, 0);
            }
        });
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textConsole.setText("");
            }
        });
        textConsole.setMovementMethod(new ScrollingMovementMethod());
        // Starts with an empty list; rows arrive later through updateList.
        adapter = new ItemTestAdapter(this, new ArrayList<>(), onItemClickListener);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the LantanoMediation singleton's pause and resume in step with this activity's
        // lifecycle.
        LantanoMediation.INSTANCE.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LantanoMediation.INSTANCE.resume();
    }

    @Override
    @UiThread
    public void onInitialized(boolean isSuccess) {
        // Posted so that initAutoFetching runs on the UI thread, whichever thread reports the
        // initialization result.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                getPresenter().initAutoFetching(LantanoMediationTestActivityView.this);
            }
        });
    }

    @Override
    public void setTitle(@NonNull final String message) {
        // Not posted, unlike the other contract methods, so callers must already be on the UI
        // thread.
        textTitle.setText(message);
    }

    @UiThread
    @Override
    public void setInitVisibility(final int visibility) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                buttonInit.setVisibility(visibility);
            }
        });
    }

    @UiThread
    @Override
    public void setFetchVisibility(final int visibility) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                buttonFetch.setVisibility(visibility);
            }
        });
    }

    @UiThread
    @Override
    public void setFetchEnabled(final boolean enable) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the edges of the count change the UI. The first disable (count 0 to 1)
                // disables the button and list fetches and shows the progress bar. Only the enable
                // that brings the count back to 0 restores them. Example: disable, disable,
                // enable, enable gives counts 1, 2, 1, 0, so the controls are disabled at the
                // first call and re-enabled only at the fourth.
                if (!enable && buttonEnabledCounter.incrementAndGet() == 1) {
                    buttonFetch.setEnabled(false);
                    adapter.setItemFetcheable(false);
                    progressBarFetch.setVisibility(View.VISIBLE);
                } else if (enable && buttonEnabledCounter.decrementAndGet() == 0) {
                    buttonFetch.setEnabled(true);
                    adapter.setItemFetcheable(true);
                    progressBarFetch.setVisibility(View.GONE);
                }
            }
        });
    }

    @UiThread
    @Override
    public void logToConsole(@NonNull final String message, final boolean printTime) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Caps the text at MAX_TEXTVIEW_LENGTH characters (Integer.MAX_VALUE / 2) by
                // keeping the leading part, which in newest-first order is the most recent output.
                if (textConsole.getText().length() > MAX_TEXTVIEW_LENGTH) {
                    textConsole.setText(textConsole.getText().subSequence(0, MAX_TEXTVIEW_LENGTH));
                }
                // New entries are prepended, so the console reads newest first; with printTime
                // true, message "Load: x" becomes "14:03:09: Load: x", then a blank line, then the
                // earlier text.
                textConsole.setText(String.format("%s%s\n\n%s", printTime ? getConsoleTime() + ": " : "", message, textConsole.getText()));
            }
        });
    }

    @UiThread
    @Override
    public void updateList(@NonNull final List<ItemTest> list) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is captured by reference and applied later on the UI thread, so the
                // adapter sees any changes the caller makes to it before the Runnable runs.
                adapter.update(list);
            }
        });
    }

    @NonNull
    private String getConsoleTime() {
        // Formats the current local time as a 24-hour hour (space-padded by %k), minutes and
        // seconds, for example 14:03:09.
        Time time = new Time();
        time.setToNow();
        return time.format("%k:%M:%S");
    }
}
