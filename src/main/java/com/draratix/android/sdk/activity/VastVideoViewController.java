/*
 * Plays a cached VAST video ad inside the hosting activity, then shows a thank-you web page and
 * reports the outcome to the activity as its result. initLayout builds everything in order: a
 * hidden WebView with a JavaScript bridge, the offer's cache entity and tracking lists, a
 * background player request that yields the thank-you URL and duration-tracking data, the asset
 * file lookup (which pauses disk IO), the VideoView and the overlay controllers. Once the video is
 * prepared, playVideo starts two self-reposting handler runnables that fire VAST tracking URLs and
 * refresh the countdown widgets; stopProgressTracking cancels them. Completion or skip leads to
 * showThankYouPage, errors lead to handleLoadError and its dialog, and every exit funnels into
 * closeOffer, which runs once, sets OFFER_COMPLETED or OFFER_CANCELLED and finishes the activity.
 * Most methods assert the main thread, and JavaScript bridge callbacks post their work back to it
 * before touching fields.
 */
package com.draratix.android.sdk.activity;

import static com.draratix.android.sdk.utility.Utils.assertRunningOnBackgroundThread;
import static com.draratix.android.sdk.utility.Utils.assertRunningOnMainThread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.graphics.DraraTixLearnMoreController;
import com.draratix.android.sdk.graphics.DraraTixSkipController;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.CTASharingRequest;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.DurationTrackingRequest;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity drives this controller through initLayout and the lifecycle overrides below. Its
 * flags (skipped, closed, payoutComplete, progressTrackingActive) together decide which of the
 * playback, thank-you and exit paths a later event may still take.
 */
final class VastVideoViewController extends DraraTixBaseViewController {

    /**
     * Filled from the trampoline of the player request or from saved state; stays null until then.
     * It goes into the CTA request, is parsed back to an int for duration tracking, and is put
     * into the result intent by closeOffer.
     */
    String viewingId;
    /**
     * Created lazily on the first sampled duration hit and then reused for every later second of
     * the same viewing.
     */
    DurationTrackingRequest durationTrackingRequest;

    /**
     * Static and single-threaded, so player requests from successive ad views run one after
     * another and never in parallel.
     */
    private static final ExecutorService playerRequestExecutor = BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);

    /**
     * If true, the close button is shown.
     */
    private boolean showCloseButton = true;

    /**
     * Static, so the ids are generated once when the class loads and every instance reuses the
     * same two ids.
     */
    private static final int webViewId = Utils.generateViewIdCompat();
    private static final int closableWebViewId = Utils.generateViewIdCompat();

    /**
     * Asked first on every back press; when it reports the press as handled, nothing else in
     * onBackPressed runs.
     */
    private DraraTixWebChromeClient webChromeClient;

    /**
     * WebView which is created programmatically to show the thank you page.
     */
    WebView webView;

    /**
     * Whether the reward has already been earned or not.
     */
    protected boolean payoutComplete;

    /**
     * Whether the offer is complete or not.
     */
    protected boolean offerComplete;

    /**
     * Probability used to decide on duration update hits.
     */
    float durationUpdateProbability;
    /**
     * Created in initLayout just before playback can start; shouldTrackDurationUpdate draws from
     * it on the main thread only.
     */
    Random random;

    /**
     * Position in the video saved when playback is paused.
     */
    private int savedPosition;

    /**
     * Set only when the asset lookup returns a non-null path; the same value is handed to the
     * VideoView, which then prepares and starts playback.
     */
    private String videoPath;

    /**
     * Tracking flags for existing VAST tags.
     */
    boolean progressTrackingActive;

    /**
     * Each quartile and start flag lets its URL list fire at most once per controller; none is
     * ever reset, so pausing and resuming never refires them.
     */
    boolean firstQuartileTracked;
    boolean midpointTracked;
    boolean thirdQuartileTracked;
    boolean startTracked;

    /**
     * Last whole second seen by progressUpdater, starting at -1. Because a duration hit needs
     * lastSecond > 0, the earliest hit is at second 2: at second 0 and 1 lastSecond is still -1 or
     * 0, at second 2 it is 1.
     */
    int lastSecond;

    /**
     * Set by the skip button or by natural completion. Once true, playVideo and pauseVideo return
     * at once and the tap handlers ignore input, so the thank-you page is opened only once.
     */
    boolean skipped;
    /**
     * Guard that makes closeOffer do its work only on the first call.
     */
    private boolean closed;

    /**
     * Duration of the video until the skip offset is reached.
     */
    private int skipOffset = 0;

    /**
     * Duration of the video.
     */
    private int videoDuration = 0;

    /**
     * Assigned once in initLayout and set back to null in onDestroy; the null checks elsewhere
     * rely on that.
     */
    VideoView videoView;

    /**
     * Handler to do checks for network errors.
     */
    final Handler handler;

    /**
     * URL lists for each VAST event. The progress list is mutated by progressUpdater, which
     * removes each entry after firing it.
     */
    VastVideoTracking vastVideoTracking;

    DraraTixSkipController skipController;
    DraraTixVideoController videoController;

    DraraTixLearnMoreController learnMoreController;

    /**
     * Stays null if initLayout returns before reaching the audio setup; setAudioFocus then does
     * nothing.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Makes the creativeView and impression URLs fire only once per controller instance.
     */
    private boolean creativeEventsSent;

    /**
     * Set by onStop when it dismisses a showing network error dialog; removeBlankClosableWebView
     * reads it to show the dialog again and then clears it.
     */
    private boolean errorDialogPending;

    /**
     * The Click Through URL of the VAST Ad.
     */
    String clickThroughUrl;

    /**
     * The OfferCacheEntity for the current Offer.
     */
    OfferCacheEntity offerCacheEntity;

    /**
     * The CacheManager.
     */
    final CacheManager cacheManager;

    /**
     * The current Offer.
     */
    private final Offer offer;

    /**
     * The current Offer ID.
     */
    String offerId;

    /**
     * The thank you URL.
     */
    String thankYouUrl;

    /**
     * Dialog that is created to determine if the user wants to exit the ad experience.
     */
    private AlertDialog exitDialog;

    /**
     * Dialog that informs the user of a network error.
     */
    private AlertDialog networkErrorDialog;

    /**
     * The recovery URL set by the offer page.
     */
    String recoveryUrl;

    /**
     * Non-null only when the activity is being recreated; initLayout then restores the page or
     * closes, and never replays the video.
     */
    private Bundle savedState;

    /**
     * The token that uniquely identifies the duration tracking http request for this offer.
     */
    String trackingToken;

    /**
     * Builds the player request body and reports client errors with a type, message and numeric
     * level.
     */
    final ApiHelper apiHelper;

    /**
     * Handles running the duration update
     */
    Runnable progressUpdater;

    /**
     * Updates the duration widgets.
     */
    Runnable durationUpdater;

    /**
     * Only stores collaborators; no view exists until initLayout runs, and it must be called on
     * the main thread.
     */
    public VastVideoViewController(Activity activity,
                                   Bundle savedState,
                                   Offer offer,
                                   ApiHelper apiHelper,
                                   CacheManager cacheManager,
                                   Handler handler,
                                   OrientationListener orientationListener) {
        super(activity, orientationListener);
        assertRunningOnMainThread();

        this.savedState = savedState;
        this.offer = offer;
        this.apiHelper = apiHelper;
        this.cacheManager = cacheManager;
        this.handler = handler;
    }

    /**
     * Returns true if the attempt to track duration should be successful for this request.
     */
    private boolean shouldTrackDurationUpdate() {
        assertRunningOnMainThread();
        // Precedence is: a global probability when it is not negative, then the per-viewing value
        // from the trampoline unless it is -1, then a 20% default. Example: global -1 and
        // trampoline 0.5 means about half of the eligible seconds send a hit. A probability of 0
        // in the first two branches never tracks, since nextFloat is never below 0.
        if (Utils.getTrackingProbability() >= 0) {
            return random.nextFloat() < Utils.getTrackingProbability();
        } else if (durationUpdateProbability != -1) {
            return random.nextFloat() < durationUpdateProbability;
        } else {
            return random.nextFloat() <= 0.2f;
        }
    }

    /**
     * Attempts to hit a given endpoint.
     */
    private void fireTrackingUrl(final String url) {
        // Fire-and-forget: the GET is queued asynchronously, the response is closed so the
        // connection is released, and a failure is only logged with no retry.
        HttpRequest.createGet(url).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // We don't care about the result of this call.
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                DraraTixLog.d("Failed to hit tracking endpoint: " + url);
            }
        });
    }

    /**
     * Attempts to hit each of the provided endpoints.
     * The list may be null.
     */
    private void fireTrackingUrls(List<String> urls) {
        // A null list means the event has no URLs; otherwise each URL becomes its own independent
        // request, so one failing does not stop the rest.
        assertRunningOnMainThread();
        if (urls != null) {
            for (String url : urls) {
                fireTrackingUrl(url);
            }
        }
    }

    /**
     * Start or stop our application from being the source of audio focus.
     *
     * @param audioFocusStatus whether or not we should become the source of audio
     *                         focus for the application.
     */
    final void setAudioFocus(boolean audioFocusStatus) {
        assertRunningOnMainThread();

        if (audioManager != null) {
            if (audioFocusStatus) {
                // Asks for full focus on the music stream. The same listener object is passed to
                // abandonAudioFocus so that the same registration is released.
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } else {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * Pause the VAST video.
     */
    final void pauseVideo() {
        assertRunningOnMainThread();
        // Returns before saving anything when not playing, so savedPosition keeps the value from
        // the last real pause.
        if (skipped || videoView == null || !videoView.isPlaying()) {
            return;
        }

        // Tracking stops before the pause so the runnables stop posting and no progress event
        // fires while the video is paused.
        stopProgressTracking();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Start playing the VAST video.
     */
    final void playVideo() {
        assertRunningOnMainThread();
        // Playback never resumes once a network error dialog has been created (the field is never
        // reset), after a skip or completion, after onDestroy, or when already playing.
        if (networkErrorDialog != null || skipped || videoView == null || videoView.isPlaying()) {
            return;
        }

        // Resuming playback hides the in-app web view that a Learn More tap may have opened.
        if (closableNavBarWebView != null && closableNavBarWebView.isShown()) {
            closableNavBarWebView.setVisibility(View.GONE);
        }

        if (clickThroughUrl != null) {
            learnMoreController.setVisibility(View.VISIBLE);
        }

        videoView.setVisibility(View.VISIBLE);

        assertRunningOnMainThread();
        // The guard keeps the runnables from being started twice; each one reposts itself, so a
        // second start would make both run at double rate.
        if (!progressTrackingActive) {
            progressTrackingActive = true;
            progressUpdater.run();
            durationUpdater.run();
        }

        // Seeks to the position recorded by the last pause, so a resume continues where it
        // stopped.
        videoView.seekTo(savedPosition);
        videoView.start();

        // Temporarily hide the video controls and skip button immediately. They will re-appear on click.
        videoController.setVisibility(View.INVISIBLE);
        // Both overlays start hidden on every start or resume; a tap on the layout toggles them
        // back.
        skipController.setVisibility(View.INVISIBLE);
    }

    /**
     * Create layout params that place the skip controller at the desired location on the screen,
     * dependent on the current screen orientation.
     */
    private RelativeLayout.LayoutParams createSkipButtonLayoutParams() {
        // Right margin is 20 dp, dropping to 7 dp in portrait and reverse portrait, with a 25 dp
        // bottom margin. The button sits above the video controller, so videoController must
        // already exist when this runs.
        int rightMargin = 20;
        int screenOrientation = Utils.getCurrentScreenOrientation(activity);

        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            rightMargin = 7;
        }

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ABOVE, videoController.getId());
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int rightPx = DraraTixViewUtilities.convertDpToPixel(rightMargin, activity);
        int bottomPx = DraraTixViewUtilities.convertDpToPixel(25, activity);

        relativeLayoutParams.setMargins(0, 0, rightPx, bottomPx);

        return relativeLayoutParams;
    }

    /**
     * Create layout params that place the learn more controller at the desired location on the
     * screen, relative to the screen orientation.
     */
    private RelativeLayout.LayoutParams createLearnMoreLayoutParams() {
        // Mirror of the skip button layout on the left edge: 20 dp, or 7 dp in either portrait
        // orientation, and 25 dp above the video controller.
        int marginLeftDp = 20;
        int screenOrientation = Utils.getCurrentScreenOrientation(activity);
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            marginLeftDp = 7;
        }
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ABOVE, videoController.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int marginLeft = DraraTixViewUtilities.convertDpToPixel(marginLeftDp, activity);
        int marginBottom = DraraTixViewUtilities.convertDpToPixel(25, activity);

        relativeParams.setMargins(marginLeft, 0, 0, marginBottom);
        return relativeParams;
    }

    /**
     * Builds a new dialog on each call. Cancel only dismisses it; Quit turns off JavaScript on the
     * thank-you web view and closes the offer, which reports a cancel unless the payout already
     * arrived.
     */
    final void showExitDialog() {
        assertRunningOnMainThread();

        DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                if (exitDialog != null && exitDialog.isShowing()) {
                    dialog.dismiss();
                }
                webView.getSettings().setJavaScriptEnabled(false);
                closeOffer();
            }
        });

        // Cancelable by the back key and by touching outside, so the user can drop it without
        // choosing.
        exitDialog = new AlertDialog.Builder(activity)
                .setMessage("Your reward has not been delivered yet!\nAre you sure you want to exit?")
                .setNegativeButton("Quit", clickListener)
                .setPositiveButton("Cancel", null)
                .setCancelable(true)
                .create();

        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
        clickListener.clearOnDetach(exitDialog);
    }

    private void showNetworkErrorDialog() {
        assertRunningOnMainThread();
        // One error dialog at a time: while one shows, a later error adds no second one.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }
        // The message comes from the utility for this activity. The dialog cannot be cancelled, so
        // its only way out is Ok, which always closes the offer.
        String networkErrorMessage = Utils.getActivityNetworkErrorMsg(activity);
        DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
                    dialog.dismiss();
                }
                closeOffer();
            }
        });

        networkErrorDialog = new AlertDialog.Builder(activity)
                .setMessage(networkErrorMessage)
                .setNegativeButton("Ok", clickListener)
                .setCancelable(false)
                .create();

        networkErrorDialog.setCanceledOnTouchOutside(false);
        networkErrorDialog.show();
        clickListener.clearOnDetach(networkErrorDialog);
    }


    /**
     * Removing the pending posts stops the next runs; clearing the flag also stops a run that is
     * already in progress from posting itself again.
     */
    final void stopProgressTracking() {
        assertRunningOnMainThread();
        if (progressTrackingActive) {
            progressTrackingActive = false;
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacks(durationUpdater);
        }
    }

    /**
     * Order matters here. The web view is built first because both the restore path and the
     * thank-you path need it, the restore path returns before any video view exists, and a null
     * offer or cache entity closes the offer early with nothing else built.
     */
    @Override
    final void initLayout() {
        super.initLayout();
        assertRunningOnMainThread();

        webView = new WebView(activity);
        webView.setTag(WebView.class.getSimpleName());
        webView.setId(webViewId);
        // JavaScript is on so the offer page can call the bridge added below; DOM storage and
        // multiple windows are also enabled for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.BLACK);

        // The chrome client gets the layout, the handler and this controller; onBackPressed gives
        // it the first chance at each back press.
        webChromeClient = new DraraTixWebChromeClient(layout, layout, null, handler, null, this);
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error hides the page and routes to handleLoadError, which
                // shows the network error dialog.
                super.onReceivedError(view, errorCode, description, failingUrl);
                DraraTixLog.d("ERROR: " + errorCode + " " + description);
                DraraTixLog.d("ERROR: " + failingUrl);
                webView.setVisibility(View.GONE);
                handleLoadError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient implementation cancels the load on an SSL error; the page
                // is then hidden and treated like any other load error.
                super.onReceivedSslError(view, handler, error);
                DraraTixLog.d("ERROR: " + error.toString());
                webView.setVisibility(View.GONE);
                handleLoadError();
            }
        });

        assertRunningOnMainThread();
        // The bridge calls these methods off the main thread, as the background-thread asserts
        // show. Each one that changes state posts to the UI thread, because the fields it touches
        // are otherwise used only there. notifyVideoEnd, throwBoomerang and pageReady are ignored.
        OnJSEventListener eventListener = new OnJSEventListener() {
            @Override
            public void closeOfferViewer() {
                assertRunningOnBackgroundThread();
                DraraTixLog.d("closeOfferViewer()");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Goes through onBackPressed rather than closeOffer, so an unfinished
                        // offer still gets the exit dialog instead of closing outright.
                        onBackPressed();
                    }
                });
            }

            @Override
            public void notifyVideoEnd() {
                // Do nothing.
            }

            @Override
            public void throwBoomerang(String boomerang) {
                // Do nothing.
            }

            @Override
            public void pageReady() {
                // Do nothing.
            }

            @Override
            public void offerDidComplete() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lets a later back press close the offer directly without asking.
                        offerComplete = true;
                    }
                });
            }

            @Override
            public void onError() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLoadError();
                    }
                });
            }

            @Override
            public void setRecoveryUrl(final String url) {
                assertRunningOnBackgroundThread();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assertRunningOnMainThread();
                        // Saved in onSaveInstanceState and preferred over the thank-you URL when a
                        // recreated controller reloads the page.
                        recoveryUrl = url;
                    }
                });
            }

            @Override
            public void payoutComplete() {
                assertRunningOnBackgroundThread();
                DraraTixLog.d("Payout completed notification.");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decides the result code in closeOffer and whether a recreated controller
                        // reloads the page or closes.
                        payoutComplete = true;
                    }
                });
            }
        };

        OfferJSInterface javascriptInterface = new OfferJSInterface();
        javascriptInterface.setOnJSEventListener(eventListener);
        // The page's JavaScript reaches the bridge under this global name.
        webView.addJavascriptInterface(javascriptInterface, "AndroidOfferViewerJavascriptInterface");

        assertRunningOnMainThread();
        // Added hidden; it stays behind the video until showThankYouPage or the restore path shows
        // it.
        layout.addView(webView, layoutParams);
        webView.setVisibility(View.GONE);

        // Restore path. With payout complete the recovery URL wins, then the thank-you URL; if
        // both are null an error is reported and the offer closes. Without payout the offer closes
        // at once with a cancelled result. Example: payout true, recovery null, thank-you set
        // loads the thank-you page and returns.
        if (savedState != null) {
            payoutComplete = savedState.getBoolean("payout_complete");
            thankYouUrl = savedState.getString("thank_you_url");
            viewingId = savedState.getString("viewing_id");
            recoveryUrl = savedState.getString("recovery_url");
            if (payoutComplete) {
                webView.setVisibility(View.VISIBLE);

                if (recoveryUrl != null) {
                    webView.loadUrl(recoveryUrl);
                    return;
                }

                if (thankYouUrl != null) {
                    webView.loadUrl(thankYouUrl);
                    return;
                }

                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "thank_you_url cannot be null, when payout is complete.", 4);
            }
            closeOffer();
            return;
        }

        if (offer == null) {
            DraraTixLog.e("Offer is null. The operation could not be completed. VAST Asset Removed before Offer presented.");
            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Offer is null. The operation could not be completed. VAST Asset Removed before Offer presented.", 4);
            closeOffer();
            return;
        }

        // Controls both the close button on the video controller and whether a back press during
        // the video may open the exit dialog; when false, back during playback does nothing.
        showCloseButton = offer.isShowCloseButton();

        assertRunningOnMainThread();
        offerId = offer.getId();

        // Uses the application context to obtain the system audio service.
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        assertRunningOnMainThread();
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onAudioFocusChange(int focusChange) {
                assertRunningOnMainThread();
                // Any kind of focus gain resumes playback after 500 ms and any kind of loss pauses
                // it. The delayed playVideo still applies its own guards, so a skipped or
                // destroyed video stays stopped.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (videoView != null && !videoView.isPlaying()) {
                            // Wait for 500ms before starting playback.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playVideo();
                                }
                            }, 500);

                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (videoView != null && videoView.isPlaying()) {
                            pauseVideo();
                        }
                        break;
                }
            }
        };

        // The cached entity holds the tracking lists, skip offset, duration, click-through URL and
        // asset key; without it nothing can play, so the offer is reported and closed.
        offerCacheEntity = cacheManager.getOfferCacheEntity(offer.getId());

        if (offerCacheEntity == null) {
            DraraTixLog.e("Offer state is not valid. The operation could not be completed.");
            apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "Offer state is not valid. The operation could not be completed.", 4);
            closeOffer();
            return;
        }

        vastVideoTracking = offerCacheEntity.getVastVideoTracking();

        // These two values decide further down whether a skip button is added at all.
        skipOffset = offerCacheEntity.getSkipOffset();
        videoDuration = offerCacheEntity.getVideoDuration();

        clickThroughUrl = offerCacheEntity.getClickThroughUrl();

        // Only fetched when not already known. The request runs on the single-thread executor and
        // onComplete comes back on the main thread. A failure calls handleLoadError even
        // mid-video, and a null request body sends nothing, so thankYouUrl stays null and
        // showThankYouPage later shows a toast and closes.
        if (thankYouUrl == null) {
            assertRunningOnMainThread();

            RequestBody requestBody = apiHelper.getPlayerRequestBody(offer.getId(),
                    offer.getTransactionId(), offer.getRewardToken());

            if (requestBody != null) {
                new PlayerRequestTask(new PlayerRequestTask.PlayerRequestTaskListener() {
                    @Override
                    public void onComplete(boolean success, String thankYouUrl, Trampoline trampoline) {
                        assertRunningOnMainThread();
                        if (success && thankYouUrl != null) {
                            VastVideoViewController.this.thankYouUrl = thankYouUrl;
                            // The trampoline's numeric viewing id is kept as a string;
                            // progressUpdater parses it back to an int for duration tracking.
                            VastVideoViewController.this.viewingId = Integer.toString(trampoline.getViewingId());
                            VastVideoViewController.this.durationUpdateProbability = trampoline.getProbabilityOfDurationUpdate();
                            VastVideoViewController.this.trackingToken = trampoline.getToken();

                        } else {
                            handleLoadError();
                            DraraTixLog.e("Error with call to catalog frame for vast with offer id: " + offer.getId());
                        }
                    }
                }).executeOnExecutor(playerRequestExecutor, requestBody);
            }
        }

        random = new Random();

        progressTrackingActive = false;
        // savedPosition and lastSecond start at -1; lastSecond at -1 keeps duration hits off until
        // at least second 2.
        savedPosition = -1;
        lastSecond = -1;

        // Disk IO is paused while the video plays. showThankYouPage, onDestroy and closeOffer each
        // resume it.
        cacheManager.pauseAndRetrieveAssetFilePath(offerCacheEntity.getAssetKey(), new CacheManager.RetrieveAssetFileListener() {
            /**
             * Receives the asset's file path, or null if the file is missing.
             */
            @Override
            public void onResult(String filePath) {
                // A null path means the cache said the asset was complete but the file is gone:
                // the asset is marked incomplete, deleted from disk, reported and the offer
                // closed. A valid path is handed to the VideoView, whose preparation leads to
                // onPrepared.
                assertRunningOnMainThread();
                if (filePath == null) {
                    DraraTixLog.e("Video does not exist, even though assetCacheEntity  is stating it is completed.");
                    cacheManager.setAssetIncomplete(offerCacheEntity.getAssetKey());
                    cacheManager.removeAssetFromDisk(offerCacheEntity.getAssetKey());
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "Video does not exist, even though assetCacheEntity  is stating it is completed.", 4);
                    closeOffer();
                } else {
                    videoPath = filePath;
                    videoView.setVideoPath(videoPath);
                }
            }
        }, activity);

        assertRunningOnMainThread();

        // Create the video view and place it in the correct spot on the layout.
        assertRunningOnMainThread();
        // The video view is built with the application context and stays off the layout until the
        // end of this method.
        VideoView vastvideoView = new VideoView(activity.getApplicationContext());
        vastvideoView.setTag(VideoView.class.getSimpleName());
        vastvideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                assertRunningOnMainThread();
                setAudioFocus(true);
                playVideo();
            }
        });
        vastvideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The skipped flag keeps completion and a skip tap from both opening the thank-you
                // page; true marks a natural end, so completion URLs fire.
                if (!skipped) {
                    skipped = true;
                    showThankYouPage(true);
                }
            }
        });

        assertRunningOnMainThread();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the video is still on screen, a tap anywhere toggles the video controls
                // and skip button together; after a skip or completion taps do nothing.
                if (!skipped) {
                    assertRunningOnMainThread();
                    if (videoController.getVisibility() == View.INVISIBLE) {
                        videoController.setVisibility(View.VISIBLE);
                        skipController.setVisibility(View.VISIBLE);
                    } else {
                        videoController.setVisibility(View.INVISIBLE);
                        skipController.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        vastvideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DraraTixLog.d("There was an error trying to play the video.");
                        cacheManager.setAssetIncomplete(offerCacheEntity.getAssetKey());
                        cacheManager.removeAssetFromDisk(offerCacheEntity.getAssetKey());
                        assertRunningOnMainThread();
                        apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "There was an error trying to play the video for offer id: " + offerId, 3);
                        stopProgressTracking();
                        closeOffer();
                    }
                });
                return true;
            }
        });
        // The only place the field is assigned; other methods reach the video only through it.
        videoView = vastvideoView;
        videoView.requestFocus();

        assertRunningOnMainThread();
        // With showCloseButton false no close listener is set, so the controller offers no way to
        // open the exit dialog.
        videoController = new DraraTixVideoController(activity.getApplicationContext(), showCloseButton);

        if (showCloseButton) {
            videoController.setCloseButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });
        }

        videoController.setVisibility(View.INVISIBLE);
        assertRunningOnMainThread();
        layout.addView(videoController, DraraTixVideoController.getVideoControllerLayout(activity));

        // Always created because other methods call it unconditionally, but it is wired up and
        // added to the layout only when the offset is non-zero and shorter than the video.
        // Example: offset 5 with duration 30 adds it; offset 0, or 30 with duration 30, does not.
        skipController = new DraraTixSkipController(activity, skipOffset);

        if (skipOffset != 0 && skipOffset < videoDuration) {
            skipController.setOnSkipOffsetReachedListener(new DraraTixSkipController.Listener() {
                @Override
                public void onSkipOffsetReached() {
                    videoController.showCloseButton(false);
                }
            });

            skipController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A skip fires the skip URLs and opens the thank-you page with false, so
                    // completion URLs are not sent.
                    fireTrackingUrls(vastVideoTracking.getSkips());
                    skipped = true;
                    showThankYouPage(false);
                }
            });

            assertRunningOnMainThread();
            layout.addView(skipController, createSkipButtonLayoutParams());
        }

        // Always created for the same reason as the skip controller, but added and shown only when
        // a click-through URL exists.
        learnMoreController = new DraraTixLearnMoreController(activity);

        if (clickThroughUrl != null) {
            learnMoreController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the overlays, pauses the video (saving its position) and hides it,
                    // then tries to open the URL in another activity. If that fails and the scheme
                    // is supported, the URL opens in the in-app closable web view instead, whose
                    // removal later resumes playback.
                    if (!skipped) {
                        learnMoreController.setVisibility(View.INVISIBLE);
                        videoController.setVisibility(View.INVISIBLE);
                        skipController.forceVisibility(View.INVISIBLE);
                        pauseVideo();
                        videoView.setVisibility(View.GONE);
                        String scheme = Uri.parse(clickThroughUrl).getScheme();

                        boolean urlOpened = Utils.openUrlInNewActivity(activity, clickThroughUrl);
                        // If cannot be opened in the new activity, show the url in the WebView with Closable Navigation Bar.
                        if (!urlOpened && Utils.isSupportedUriForBrowserActivity(scheme)) {
                            addNewClosableWebView();
                            closableNavBarWebView.loadUrl(clickThroughUrl);
                        }

                        // The click is still reported with a null viewing id; the log only records
                        // that the player request had not yet answered.
                        if (viewingId == null) {
                            DraraTixLog.e("The Viewing ID was never received before the user tapped the Learn More button");
                        }

                        // Report the click on the learn more button.
                        new CTASharingRequest(viewingId).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                DraraTixLog.e(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                response.close();
                            }
                        });

                        // VAST click URLs fire on every Learn More tap, not just the first.
                        fireTrackingUrls(vastVideoTracking.getClicks());
                    }
                }
            });
            assertRunningOnMainThread();
            layout.addView(learnMoreController, createLearnMoreLayoutParams());
            learnMoreController.setVisibility(View.VISIBLE);
        }

        // Lifts the overlays above each other in this order; the video view itself is inserted at
        // index 0 at the end of this method, beneath everything else.
        videoView.bringToFront();
        videoController.bringToFront();
        skipController.bringToFront();
        learnMoreController.bringToFront();

        // Creative-view and impression URLs fire at layout time, before the video is prepared.
        if (!creativeEventsSent) {
            creativeEventsSent = true;
            fireTrackingUrls(vastVideoTracking.getCreativeView());

            fireTrackingUrls(vastVideoTracking.getImpressionTracker());
        }

        // Runs every 500 ms while tracking is active; duration and position are in milliseconds.
        // Start fires after one second, quartiles once progress passes 0.25, 0.5 and 0.75.
        // Example: duration 20000 and position 5500 give progress 0.275, which fires the first
        // quartile.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                assertRunningOnMainThread();

                final float duration = videoView.getDuration();
                final float currentPosition = videoView.getCurrentPosition();
                final int currentSecond = (int) (currentPosition / 1000);

                // Before the player has a duration this is 0 or less, so the event flags and
                // lastSecond are left untouched until then.
                if (duration > 0) {
                    final float progress = currentPosition / duration;

                    if (!startTracked && currentPosition >= 1000) {
                        startTracked = true;
                        fireTrackingUrls(vastVideoTracking.getStarts());
                    }

                    if (!firstQuartileTracked && progress > 0.25f) {
                        firstQuartileTracked = true;
                        fireTrackingUrls(vastVideoTracking.getFirstQuartiles());
                    }

                    if (!midpointTracked && progress > 0.5f) {
                        midpointTracked = true;
                        fireTrackingUrls(vastVideoTracking.getMidPoints());
                    }

                    if (!thirdQuartileTracked && progress > 0.75f) {
                        thirdQuartileTracked = true;
                        fireTrackingUrls(vastVideoTracking.getThirdQuartiles());
                    }

                    // A duration hit needs a new whole second, the token and viewing id from the
                    // player request, and a successful random draw; each qualifying second is sent
                    // at most once.
                    if (currentSecond != lastSecond && lastSecond > 0 &&
                            trackingToken != null && viewingId != null &&
                            shouldTrackDurationUpdate()) {
                        assertRunningOnMainThread();
                        if (durationTrackingRequest == null) {
                            durationTrackingRequest = new DurationTrackingRequest(trackingToken, Integer.parseInt(viewingId));
                        }
                        durationTrackingRequest.enqueue(Integer.toString(currentSecond));
                    }

                    lastSecond = currentSecond;
                }

                // Each progress entry whose offset is already behind the playhead fires once and
                // is removed through the iterator, so the list shrinks as playback advances and
                // nothing fires twice.
                List<VastVideoTracking.Progress> progressList = vastVideoTracking.getProgress();
                Iterator<VastVideoTracking.Progress> iterator = progressList.iterator();

                while (iterator.hasNext()) {
                    VastVideoTracking.Progress progress = iterator.next();
                    if (progress.offset < currentPosition) {
                        fireTrackingUrl(progress.URL);
                        iterator.remove();
                    }
                }

                // Reposts itself only while active; stopProgressTracking clears the flag, which
                // ends the chain.
                if (progressTrackingActive) {
                    handler.postDelayed(progressUpdater, 500);
                }
            }
        };

        durationUpdater = new Runnable() {
            @Override
            public void run() {
                // Passes the remaining time in milliseconds (duration minus position) every 200 ms
                // while tracking is active.
                videoController.updateDurationWidget(videoView.getDuration() - videoView.getCurrentPosition());

                // The skip controller exists even when unused; a parent means it was added to the
                // layout, and only then is it updated.
                if (skipController.getParent() != null) {
                    skipController.updateDurationWidget(videoView.getCurrentPosition(), videoView.getDuration() - videoView.getCurrentPosition());
                }

                if (progressTrackingActive) {
                    handler.postDelayed(durationUpdater, 200);
                }
            }
        };

        assertRunningOnMainThread();
        // Index 0 places the video beneath the web view and all overlays already added.
        layout.addView(vastvideoView, 0, layoutParams);
    }

    @Override
    final void onSaveInstanceState(Bundle outState) {
        // These four values are what the restore path at the top of initLayout reads back; the
        // video position is not saved, so recreation never resumes the video.
        outState.putBoolean("payout_complete", payoutComplete);
        outState.putString("thank_you_url", thankYouUrl);
        outState.putString("recovery_url", recoveryUrl);
        outState.putString("viewing_id", viewingId);
    }

    final void showThankYouPage(boolean videoCompletedSuccessfully) {
        assertRunningOnMainThread();
        // Resumes the disk IO paused during the asset lookup, hides the overlays, releases audio
        // focus and stops tracking before switching to the page.
        cacheManager.resumeDiskIOExecutor();
        videoController.setVisibility(View.GONE);
        skipController.setVisibility(View.GONE);
        learnMoreController.setVisibility(View.GONE);
        setAudioFocus(false);

        stopProgressTracking();

        if (videoCompletedSuccessfully) {
            fireTrackingUrls(vastVideoTracking.getCompletes());
        }

        assertRunningOnMainThread();
        // Without a thank-you URL (player request failed, sent nothing, or has not answered yet)
        // the user sees a toast and the offer closes, reporting a cancel unless payout arrived.
        if (thankYouUrl != null) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(thankYouUrl);

            // After 8 s, a thank-you page whose progress is not 100 is treated as a load error.
            // webView may be null by then if onDestroy ran.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // If the thank you page has not finished loading after 8 seconds,
                    // treat it as a load error.
                    if (webView != null && webView.getProgress() != 100) {
                        handleLoadError();
                    }
                }
            }, 8000);

        } else {
            DraraTixViewUtilities.showProblemToast(activity, "There was a problem with the network call.");
            DraraTixLog.d("Error with call to catalog frame for vast");
            closeOffer();
        }

        // An exit dialog left open when the video ended is dismissed, since the page now replaces
        // the video.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void addNewClosableWebView() {
        // A new web view is created on each call with the same fixed id and added over the whole
        // layout.
        closableNavBarWebView = new DraraTixWebViewWithClosableNavBar(activity, this);
        closableNavBarWebView.setId(closableWebViewId);
        assertRunningOnMainThread();
        layout.addView(closableNavBarWebView, layoutParams);
    }

    @Override
    protected final void removeBlankClosableWebView() {
        // After the base class removes the blank view, the thank-you web view resumes and a
        // pending error dialog is shown again.
        super.removeBlankClosableWebView();
        if (webView != null) {
            webView.onResume();
        }

        // Re-shows the network error dialog if onStop dismissed it while the closable web view was
        // up; one still showing stays as it is.
        if (networkErrorDialog != null && (networkErrorDialog.isShowing() || errorDialogPending)) {
            showNetworkErrorDialog();
            errorDialogPending = false;
        }

        // Resumes the video after 300 ms; playVideo's guards keep it stopped once a network error
        // dialog exists or after a skip.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 300);
    }

    @Override
    final void onPause() {
        // pauseVideo saves the position for the next playVideo; it does nothing after a skip or
        // when not playing.
        pauseVideo();
        if (webView != null) {
            // This will pause any playing HTML5 video.
            webView.onPause();
        }
    }

    @Override
    final void onStop() {

        // A dialog showing at stop time is dismissed and remembered in errorDialogPending, so
        // removeBlankClosableWebView can show it again.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            errorDialogPending = true;
            networkErrorDialog.dismiss();
        }
    }

    @Override
    final void onDestroy() {
        // Disk IO is resumed here as well, for the case where the thank-you page and closeOffer
        // never ran.
        if (cacheManager != null) {
            cacheManager.resumeDiskIOExecutor();
        }

        setAudioFocus(false);

        // Clearing the fields makes later posted work, such as the 8 s page check and a delayed
        // playVideo, see null and do nothing.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }

        if (webView != null) {
            // The web view is removed and destroyed whether it is shown or still hidden behind the
            // video.
            assertRunningOnMainThread();
            layout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    final void onConfigurationChanged() {
        // Recomputes the overlay margins for the new orientation, but only while payout is not
        // complete.
        if (!payoutComplete) {
            learnMoreController.setLayoutParams(createLearnMoreLayoutParams());
            skipController.setLayoutParams(createSkipButtonLayoutParams());
            videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(activity));
        }
    }

    @Override
    public final DraraTixWebViewWithClosableNavBar getDraraTixWebViewWithClosableNavBar() {
        return closableNavBarWebView;
    }

    /**
     * Allows external callers to request the ad to close.
     */
    protected final void closeOffer() {
        // Later calls return at once, so close URLs and the result are sent only once. The result
        // code follows payoutComplete, and the viewing id, which may be null, is attached to the
        // activity's intent under a fixed key.
        assertRunningOnMainThread();
        if (closed) {
            return;
        }
        if (cacheManager != null) {
            cacheManager.resumeDiskIOExecutor();
        }
        closed = true;

        if (webView != null) {
            // The page is blanked before finishing so it stops loading and running scripts.
            webView.loadUrl("about:blank");
        }

        assertRunningOnMainThread();
        activity.getIntent().putExtra("draratix_viewing_id_key", viewingId);
        if (payoutComplete) {
            activity.setResult(DraraTixHelper.OFFER_COMPLETED, activity.getIntent());
        } else {
            activity.setResult(DraraTixHelper.OFFER_CANCELLED, activity.getIntent());
        }

        if (vastVideoTracking != null) {
            fireTrackingUrls(vastVideoTracking.getCloses());
        }

        activity.finish();
    }

    protected final void handleLoadError() {
        assertRunningOnMainThread();
        // Skips the dialog while the activity is finishing, for example after closeOffer. Other
        // calls show the error dialog unless it already shows.
        if (activity.isFinishing()) {
            return;
        }

        if (webView != null) {
            webView.loadUrl("about:blank");
        }

        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        showNetworkErrorDialog();
    }

    /**
     * Allows external callers to signal that a back press has been received.
     */
    @Override
    final void onBackPressed() {

        // Priority order: the chrome client first, then the in-app web view's back stack, then a
        // direct close once payout or offer completion is known, and otherwise the exit dialog is
        // toggled when the close button is allowed.
        if (webChromeClient.onHandleBackPressed()) {
            return;
        }

        if (closableNavBarWebView != null && closableNavBarWebView.getVisibility() == View.VISIBLE) {
            closableNavBarWebView.popWebViewFromBackStack(this);
        } else if (payoutComplete || offerComplete) {
            closeOffer();
        } else {
            if (showCloseButton) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                } else {
                    showExitDialog();
                }
            }
        }
    }

    @Override
    public final void removeNewClosableWebViewAndResumeOffer(boolean shouldResumeOffer) {
        // Hides and detaches the in-app web view; the video resumes only when the caller asks, and
        // still subject to playVideo's guards.
        DraraTixLog.d("Hiding WebView with closable nav bar.");
        closableNavBarWebView.setVisibility(View.GONE);
        assertRunningOnMainThread();
        layout.removeView(closableNavBarWebView);

        if (shouldResumeOffer) {
            playVideo();
        }
    }
}
