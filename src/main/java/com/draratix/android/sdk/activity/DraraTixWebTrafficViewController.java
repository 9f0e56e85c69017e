/*
 * Runs a web traffic offer, which is a series of pages shown one at a time in a WebView below a
 * header with a close button, a page counter, a countdown timer and a next button.
 * loadWebTrafficOffer receives the pages. When the offer skips the proscenium, this class gets
 * them itself from a native player request and turns the returned trampoline into a
 * WebTrafficObject. Each loadPage arms a fallback timeout. The countdown starts when the page
 * finishes or when that timeout fires, ticks once a second on the shared handler, and enables the
 * next button at zero. On the last page the button leads to loadThankYouPage. initViews must run
 * before initLayout and loadPage, because both use the views it builds.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.graphics.BitmapDrawables;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.DurationTrackingRequest;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.PlayerRequestTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.draratix.android.sdk.utility.Utils.assertRunningOnMainThread;

public class DraraTixWebTrafficViewController extends DraraTixBaseWebViewController implements DraraTixBaseWebViewController.WebTrafficListener, DraraTixBaseWebViewController.WebViewEventListener {

    /*
     * Static members.
     */
    private static final ExecutorService playerRequestExecutor = BaseThreadPoolExecutor.newFixedThreadPool("player_request_thread", 1);
    /**
     * Read once from the offer. When true, loadContent fetches pages through a native player
     * request instead of the base controller's loading.
     */
    protected final boolean skipProscenium;

    /*
     * Members
     */
    private PlayerRequestTask playerRequestTask;
    /**
     * Built in handleTrampoline from the player's base URL plus completion query parameters, then
     * passed into the WebTrafficObject it creates.
     */
    private String thankYouUrl;
    /**
     * Fallback that starts the countdown if the current page does not finish within the offer's
     * maximum wait. It is replaced on every loadPage.
     */
    private Runnable pageTimeoutTask;
    /**
     * Non-null exactly while a tick is scheduled on the handler. startCountdown checks for null so
     * that two sources (page finish and timeout) cannot schedule two ticks.
     */
    private Runnable countdownTask = null;

    private WebTrafficObject trafficObject;
    /**
     * Index into trafficObject's URL list. It only moves forward, through the next button.
     */
    private int currentPageIndex = 0;

    /**
     * Set by loadWebTrafficOffer and cleared by the first onPageStarted, which moves the WebView
     * into the web traffic layout.
     */
    private boolean awaitingFirstPage = false;
    /**
     * Once true, back presses no longer walk the history, and a finished page re-attaches the
     * WebView to the offer container instead of updating the progress bar.
     */
    private boolean showingThankYou = false;
    /**
     * Makes a page's finish start the countdown only once, even when redirects or in-page loads
     * fire finish again.
     */
    private boolean pageFinished = false;
    /**
     * True while a countdown has time left, including while it is paused. loadPage keeps
     * remainingSeconds when this is set and otherwise resets it to the minimum visit time.
     */
    private boolean countdownPending = false;
    /**
     * Set by onPause when it drops a scheduled tick, and cleared by removeBlankClosableWebView.
     * While set, startCountdown schedules nothing.
     */
    private boolean countdownPaused = false;
    /**
     * True from loadPage until the page's first finish. Progress updates reach the bar only during
     * this window.
     */
    private boolean pageLoading = false;

    /**
     * A zero or negative step count checked by onBackPressed. Back navigation stays inside the
     * WebView only while this many back steps exist.
     */
    private int historyOffset;
    /**
     * Seconds still to wait before the next button enables. It is decremented by each countdown
     * tick.
     */
    private int remainingSeconds;

    protected LinearLayout webTrafficLinearLayout;
    private ProgressBar progressBar;
    private TextView pageCounterText;
    private TextView timerText;
    private ImageView closeButton;
    private Button nextButton;

    DraraTixWebTrafficViewController(Activity activity, Bundle savedInstanceState, Offer offer,
                                   DraraTixBaseViewController.OrientationListener orientationListener, ApiHelper apiHelper, DraraTixWebView webView,
                                   OfferViewerHandler offerViewerHandler, OfferJSInterface offerJSInterface) {
        super(activity, savedInstanceState, offer, orientationListener, apiHelper, webView, offerViewerHandler, offerJSInterface);
        this.skipProscenium = offer.isSkipProscenium();
        // Registers this controller as both listeners, so the base class routes traffic loading
        // and page events back here.
        this.webTrafficListener = this;
        this.webViewEventListener = this;
    }

    /**
     * The index must lie within trafficObject's URL list, since get throws otherwise.
     */
    private void loadPage(int index) {
        assertRunningOnMainThread();
        pageLoading = true;

        DraraTixLog.d("Open Web Page: " + String.valueOf(index));

        final WebTrafficObject.WebTrafficURL webTrafficURL = trafficObject.getUrls().get(index);
        final String url = webTrafficURL.getUrl();

        // Measured before loadUrl, so it reflects the history as it was before the new page. For
        // example, a limit of -3 gives an offset of -4.
        historyOffset = findBackHistoryLimit() - 1;

        assertRunningOnMainThread();
        webView.loadUrl(url);
        assertRunningOnMainThread();
        webView.requestFocus();

        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        pageFinished = false;
        // If the page never finishes, this timeout still starts the countdown after the maximum
        // wait, so the user cannot get stuck. The previous page's timeout, if still waiting, goes.
        if (pageTimeoutTask != null) {
            handler.removeCallbacks(pageTimeoutTask);
        }
        pageTimeoutTask = new Runnable() {
            @Override
            public void run() {
                pageTimeoutTask = null;
                startCountdown();
            }
        };
        // The wait is given in seconds and converted to milliseconds. For example, 30 seconds
        // gives a delay of 30000.
        handler.postDelayed(pageTimeoutTask, (trafficObject.getMaximumPageLoadWaitTimeInSeconds()) * 1000);

        assertRunningOnMainThread();
        // Shown one-based. With index 1 of five URLs, this reads "2 of 5".
        pageCounterText.setText(String.valueOf(currentPageIndex + 1) + " of " + String.valueOf(trafficObject.getUrls().size()));
        nextButton.setText("LOADING...");
        // When a countdown was pending, its remaining time carries over. Otherwise the page gets
        // the full minimum visit time.
        remainingSeconds = countdownPending ? remainingSeconds : trafficObject.getMinimumVisitTimeInSeconds();
        // A minimum visit time of zero or less enables the button at once. In that case
        // startCountdown schedules no tick, so the "LOADING..." label is not replaced.
        nextButton.setEnabled(remainingSeconds <= 0);
        countdownPending = false;
        updateTimerText();

        // Reports one impression per loadPage call, tied to the traffic object's viewing id.
        apiHelper.sendTrackWebViewImpression(url, trafficObject.getViewingId());
    }

    /**
     * Static and main-thread only. It is called from handleTrampoline with the trampoline's token
     * and viewing id.
     */
    protected static void enqueueDurationTracking(String token, int viewingId) {
        assertRunningOnMainThread();

        new DurationTrackingRequest(token, viewingId).enqueue("0");
    }

    /**
     * Walks backwards one step at a time until the WebView reports it can no longer move that far,
     * then returns that first unreachable step. For example, with two back entries, -1 and -2
     * succeed, -3 fails, and -3 is returned. A WebView that rejects step 0 yields 0.
     */
    private int findBackHistoryLimit() {
        assertRunningOnMainThread();

        int limit = 0;
        while (true) {
            assertRunningOnMainThread();
            if (!webView.canGoBackOrForward(limit)) {
                break;
            }
            limit--;
        }
        return limit;
    }

    private void startCountdown() {
        assertRunningOnMainThread();
        // Schedules nothing when a tick is already queued, no time is left, or the screen is
        // paused. That makes repeated calls from the timeout and from page finish harmless.
        if (countdownTask == null && remainingSeconds > 0 && !countdownPaused) {
            countdownPending = true;
            countdownTask = new Runnable() {

                @Override
                public void run() {
                    // Each tick removes one second and reschedules itself until the count reaches
                    // zero. For example, with 3 seconds left, ticks run at 1, 2 and 3 seconds, and
                    // the third one enables the button and clears the countdown state.
                    --remainingSeconds;
                    if (remainingSeconds <= 0) {
                        DraraTixLog.d("CountDownTimer fired!");
                        nextButton.setEnabled(true);
                        countdownPending = false;
                        countdownTask = null;
                    } else {
                        DraraTixWebTrafficViewController.this.handler.postDelayed(countdownTask, 1000);
                    }

                    assertRunningOnMainThread();

                    // The label is refreshed on every tick, so it replaces "LOADING..." from the
                    // first second onward.
                    if (currentPageIndex == trafficObject.getUrls().size() - 1) {
                        // Last Page
                        nextButton.setText("FINISH");
                    } else {
                        nextButton.setText("NEXT");
                    }
                    updateTimerText();
                }
            };
            handler.postDelayed(countdownTask, 1000);
        }
    }

    private void updateTimerText() {
        assertRunningOnMainThread();

        StringBuilder sb = new StringBuilder();

        // Splits the count into h:mm:ss, or m:ss under an hour. For example, 3725 gives 5 seconds,
        // 62 minutes mod 60 = 2, hours (62 - 2) / 60 = 1, so "1:02:05". 125 gives "2:05".
        int seconds = remainingSeconds % 60;
        int minutes = ((remainingSeconds - seconds)/60) % 60;
        int hours = ((((remainingSeconds - seconds)/60) - minutes)/60);

        if (hours > 0) {
            sb.append(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
        } else {
            sb.append(String.format(Locale.US, "%d:%02d", minutes, seconds));
        }

        timerText.setText(sb.toString());
    }

    @Override
    final void initLayout() {
        super.initLayout();
        // Buttons are wired only when no close request is pending and completion has not been
        // sent. Otherwise they keep no listeners.
        if (closeRequest == null && !completionSent) {

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPageIndex == trafficObject.getUrls().size() - 1) {
                        // Last Page
                        nextButton.setEnabled(false);
                        loadThankYouPage();
                    } else {
                        ++currentPageIndex;
                        // Cleared before loadPage so the next page starts from the full minimum
                        // visit time instead of the leftover count.
                        countdownPending = false;
                        loadPage(currentPageIndex);
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseButtonClicked();
                }
            });

            if (showCloseButton) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    protected final void handleTrampoline(boolean trampolineSuccess, String baseUrl, Trampoline trampoline, String offerId) {
        // Any missing piece (a failed request, a null base URL or trampoline, or an empty URL
        // list) ends the offer with an error instead of loading traffic.
        if (trampolineSuccess && baseUrl != null && trampoline != null && trampoline.getUrls() != null && trampoline.getUrls().size() > 0) {

            thankYouUrl = baseUrl + "&do_completion=1&phase=thank_you&recovery=1";
            final String viewingId = String.valueOf(trampoline.getViewingId());

            // The viewing id is turned into a string for the traffic object and parsed back to an
            // int for duration tracking.
            enqueueDurationTracking(trampoline.getToken(), Integer.parseInt(viewingId));

            final String trackingImpressionHtml = trampoline.getTrackingImpressingHtml();
            if (trackingImpressionHtml != null) {
                // Pulls the URL between `<img src="` and the next quote. For example, `<img
                // src="abc">` gives start 10 and end 13, so the URL is "abc". The image is then
                // fetched directly, with the response ignored.
                if (trackingImpressionHtml.startsWith("<img src=\"")) {
                    String imgUrlPart = "<img src=\"";
                    int start = trackingImpressionHtml.indexOf(imgUrlPart) + imgUrlPart.length();
                    int end = trackingImpressionHtml.indexOf("\"", start + 1);
                    final String trackingImpressionImgUrl = trackingImpressionHtml.substring(start, end);

                    assertRunningOnMainThread();

                    HttpRequest.createGet(trackingImpressionImgUrl).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            DraraTixLog.e("Error sending tracking webview impression.", e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Don't care.
                            response.close();
                        }
                    });

                } else {
                    // An unexpected tracking format is logged and reported as a client error, but
                    // traffic still loads.
                    DraraTixLog.d("trackingImpressionHtml expected to start with <img src=\" but wasn't the case for viewing id " + viewingId);
                    apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeUnspecified, "Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId, 5);
                }
            }

            List<WebTrafficObject.WebTrafficURL> webTrafficUrls = new ArrayList<>();
            // Each map entry pairs a URL index with an index into the page-load script list, and
            // each page gets that single script. Only URLs named as keys become pages, in the
            // order the map yields its entries.
            for (Map.Entry<Integer, Integer> entry : trampoline.getPageLoadJS().getMap().entrySet()) {
                int urlIndex = entry.getKey();
                int pageLoadJSIndex = entry.getValue();
                List<String> jsList = Collections.singletonList(trampoline.getPageLoadJS().getJs().get(pageLoadJSIndex));
                webTrafficUrls.add(new WebTrafficObject.WebTrafficURL(trampoline.getUrls().get(urlIndex), jsList));
            }
            final WebTrafficObject webTrafficObject =
                    new WebTrafficObject(
                            thankYouUrl,
                            viewingId,
                            trampoline.getVisitLength(),
                            trampoline.getMaxPageLoadTimeSec(),
                            webTrafficUrls,
                            trampoline.getRewardToken(),
                            trampoline.getToken());

            // Goes through the same entry point as traffic supplied by the base controller.
            loadWebTrafficOffer(webTrafficObject);
        } else {
            finishWithError(activity);
            DraraTixLog.e("Error with call to catalog frame for WebtrafficOffer with offer id: " + offerId);
        }
    }

    @Override
    protected final void removeBlankClosableWebView() {
        // The base class runs first, then the countdown state is restored.
        super.removeBlankClosableWebView();

        // Lifts the pause set in onPause and resumes a countdown that was still running.
        countdownPaused = false;
        if (countdownPending) {
            startCountdown();
        }
    }

    @Override
    final void onPause() {
        assertRunningOnMainThread();

        // Clears every pending callback on the handler, the page load timeout included.
        if (countdownTask != null) {
            // Only runs when a tick is scheduled. Otherwise a pending page timeout stays queued.
            // countdownPending is left set, so a later startCountdown resumes from
            // remainingSeconds.
            handler.removeCallbacksAndMessages(null);
            countdownTask = null;
            countdownPaused = true;
        }

        // Make sure we cancel the PlayerRequestTask.
        if (playerRequestTask != null) {
            // Interrupts a player request still in flight, so its trampoline is not handled after
            // the pause.
            playerRequestTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void handleOnPageFinished(String url) {
        assertRunningOnMainThread();

        // Blank pages are ignored, and so are pages that finish before traffic loads unless the
        // offer skips the proscenium.
        if (!url.equals("about:blank") && (webTrafficLoaded || skipProscenium)) {

            // Hide the pre-loading view once a page has finished loading.
            if (skipProscenium && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            assertRunningOnMainThread();
            if (webView.getVisibility() == View.GONE) {
                assertRunningOnMainThread();
                webView.setVisibility(View.VISIBLE);
            }
            assertRunningOnMainThread();
            // Only the first finish of a page starts the countdown. Redirects that finish again
            // leave it alone.
            if (!pageFinished) {
                pageFinished = true;
                startCountdown();
            }

            assertRunningOnMainThread();
            // The current page's scripts are injected on every finish, not only the first, so
            // in-page navigations get them too.
            if (trafficObject != null && trafficObject.getUrls() != null) {
                final WebTrafficObject.WebTrafficURL webTrafficURL = trafficObject.getUrls().get(currentPageIndex);
                final List<String> javascriptList = webTrafficURL.getOnPageLoadJS();

                DraraTixLog.d("Executing JavaScript");
                for (String js : javascriptList) {
                    assertRunningOnMainThread();
                    if (webView != null) {
                        assertRunningOnMainThread();
                        webView.loadUrl("javascript:" + js);
                    }
                }
            }

            // The bar is set to full and hidden 100 ms later, so a fast load still shows it
            // complete briefly. Clearing pageLoading stops later finishes and progress events from
            // touching the bar.
            if (pageLoading) {
                pageLoading = false;
                progressBar.setProgress(100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 100);
            } else if (showingThankYou) {
                assertRunningOnMainThread();
                DraraTixLog.d("Adding WebView to Offer Container. \nWebView parents: " + webView.getParent());
                assertRunningOnMainThread();
                //if the web view has been removed from the layout add it back.
                if (webView.getParent() != offerContainer) {
                    assertRunningOnMainThread();
                    offerContainer.addView(webView, containerLayoutParams);
                }
            }
        }
    }

    @Override
    public void handleOnProgressChanged(WebView view, int newProgress) {
        // progressEnabled is read from the base class. Progress is ignored outside the initial
        // load of each page.
        if (pageLoading && progressEnabled) {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    final void initViews() {
        super.initViews();

        assertRunningOnMainThread();

        webTrafficLinearLayout = new LinearLayout(activity);
        // These fixed ids (650 to 656) identify the header views built here.
        webTrafficLinearLayout.setId(653);
        webTrafficLinearLayout.setOrientation(LinearLayout.VERTICAL);
        webTrafficLinearLayout.setBackgroundColor(Color.BLACK);

        RelativeLayout progressBarUpperLayout = new RelativeLayout(activity);
        progressBarUpperLayout.setId(650);
        progressBarUpperLayout.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButtonParams.setMargins(DraraTixViewUtilities.convertDpToPixel(10, activity), 0, 0, 0);

        Resources resources;
        assertRunningOnMainThread();

        resources = activity.getResources();

        float density = resources.getDisplayMetrics().density;
        Bitmap closeResource;

        // Picks the close bitmap by screen density. 0.75 and the range 1.0 to below 1.5 share the
        // MDPI bitmap, and any density not matched, such as 0.9, below 0.75, or above 3, falls to
        // XXXHDPI. For example, 2.625 selects XXHDPI.
        if (density == 0.75f) {
            closeResource = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("LDPI");
        } else if (density >= 1.0f && density < 1.5f) {
            closeResource = BitmapDrawables.X_CLOSE_MDPI.getBitmap();
            DraraTixLog.d("MDPI");
        } else if (density == 1.5f) {
            closeResource = BitmapDrawables.X_CLOSE_HDPI.getBitmap();
            DraraTixLog.d("HDPI");
        } else if (density > 1.5f && density <= 2.0f) {
            closeResource = BitmapDrawables.X_CLOSE_XHDPI.getBitmap();
            DraraTixLog.d("XHDPI");
        } else if (density > 2.0f && density <= 3.0f) {
            closeResource = BitmapDrawables.X_CLOSE_XXHDPI.getBitmap();
            DraraTixLog.d("XXHDPI");
        } else {
            closeResource = BitmapDrawables.X_CLOSE_XXXHDPI.getBitmap();
            DraraTixLog.d("XXXHDPI");
        }

        closeButton = new ImageView(activity);
        closeButton.setId(655);
        closeButton.setImageBitmap(closeResource);
        closeButton.setPadding(DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity), DraraTixViewUtilities.convertDpToPixel(4, activity));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setAdjustViewBounds(true);
        closeButton.setTag("closeButton");


        progressBarUpperLayout.addView(closeButton, closeButtonParams);

        // Page counter and countdown timer.
        LinearLayout counterAndTimerLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams counterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        counterLayoutParams.gravity = Gravity.CENTER;

        pageCounterText = new TextView(activity);
        pageCounterText.setId(651);
        // Placeholder text. loadPage and updateTimerText overwrite both labels before the first
        // page shows.
        pageCounterText.setText("1 of 20");
        pageCounterText.setTextColor(Color.WHITE);
        pageCounterText.setGravity(Gravity.CENTER);
        pageCounterText.setTextSize(17);
        counterAndTimerLayout.addView(pageCounterText, counterLayoutParams);

        LinearLayout.LayoutParams timerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        timerLayoutParams.gravity = Gravity.CENTER;
        timerLayoutParams.setMargins(DraraTixViewUtilities.convertDpToPixel(20, activity), 0, 0, 0);
        timerText = new TextView(activity);
        timerText.setId(652);
        timerText.setText("10:00");
        timerText.setTextColor(Color.WHITE);
        timerText.setGravity(Gravity.CENTER);
        timerText.setTextSize(17);
        counterAndTimerLayout.addView(timerText, timerLayoutParams);

        RelativeLayout.LayoutParams counterAndTimerRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        counterAndTimerRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        counterAndTimerRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        progressBarUpperLayout.addView(counterAndTimerLayout, counterAndTimerRelativeParams);

        RelativeLayout.LayoutParams nextButtonParam = new RelativeLayout.LayoutParams(DraraTixViewUtilities.convertDpToPixel(85, activity), RelativeLayout.LayoutParams.MATCH_PARENT);
        nextButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonParam.setMargins(0, DraraTixViewUtilities.convertDpToPixel(10, activity), DraraTixViewUtilities.convertDpToPixel(6, activity), DraraTixViewUtilities.convertDpToPixel(10, activity));
        nextButton = new Button(activity);
        nextButton.setId(654);
        StateListDrawable states = new StateListDrawable();
        // The first matching state wins, so the disabled and pressed entries must come before the
        // empty set, which matches every state.
        states.addState(new int[]{ -android.R.attr.state_enabled}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(activity));
        states.addState(new int[]{ android.R.attr.state_pressed}, BitmapDrawables.GRAY_BUTTON.getBitmapDrawable(activity));
        states.addState(new int[]{}, BitmapDrawables.GREEN_BUTTON.getBitmapDrawable(activity));
        nextButton.setBackground(states);
        nextButton.setTextSize(12);
        nextButton.setText("NEXT");
        nextButton.setSingleLine(true);
        nextButton.setTextColor(Color.BLACK);
        nextButton.setPadding(0, 0, 0, 0);
        progressBarUpperLayout.addView(nextButton, nextButtonParam);

        RelativeLayout.LayoutParams progressBarForegroundParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DraraTixViewUtilities.convertDpToPixel(45, activity));
        // The header goes at index 0 and the progress bar at index 1. onPageStarted later inserts
        // the WebView at index 2, below both.
        webTrafficLinearLayout.addView(progressBarUpperLayout, 0, progressBarForegroundParam);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(656);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMax(100);

        assertRunningOnMainThread();

        final String hexColor = "#45ac43";
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(0);
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        ShapeDrawable progressShape = new ShapeDrawable();
        progressShape.getPaint().setStyle(Paint.Style.FILL);
        progressShape.getPaint().setColor(Color.parseColor(hexColor));
        // The clip reveals the green fill from the left in proportion to its level. The
        // transparent stroke layer draws nothing visible.
        ClipDrawable progress = new ClipDrawable(progressShape, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{progress, shapeDrawable});
        progressBar.setProgressDrawable(layerDrawable);

        LinearLayout.LayoutParams progressBarBackgroundParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DraraTixViewUtilities.convertDpToPixel(2, activity));
        webTrafficLinearLayout.addView(progressBar, 1, progressBarBackgroundParam);
    }

    @Override
    protected final void loadContent() {
        if (skipProscenium) {
            assertRunningOnMainThread();
            DraraTixLog.d("Request to Player natively.");
            RequestBody requestBody = apiHelper.getPlayerRequestBody(offer.getId(), offer.getTransactionId(), offer.getRewardToken());
            if (requestBody != null) {
                // This timeout is cancelled in loadWebTrafficOffer once traffic arrives. If the
                // request never completes, the handler's timeout handling takes over.
                handler.startTimeout(timeoutMillis);
                playerRequestTask = (PlayerRequestTask) new PlayerRequestTask(new PlayerRequestTask.PlayerRequestTaskListener() {
                    @Override
                    public void onComplete(boolean trampolineSuccess, String baseUrl, Trampoline trampoline) {
                        assertRunningOnMainThread();
                        handleTrampoline(trampolineSuccess, baseUrl, trampoline, offer.getId());
                    }
                }).executeOnExecutor(playerRequestExecutor, requestBody);
            } else {
                DraraTixLog.e("Catalog Frame request body null.");
                // Without a request body there is nothing to load, so the offer closes instead of
                // waiting for the timeout.
                closeOffer();
            }

        } else {
            super.loadContent();
        }
    }

    public void loadThankYouPage() {
        assertRunningOnMainThread();

        if (offer.isSkipThankYouScreen()) {
            // The client side thank you page is skipped and an offer completion request is sent instead.
            String distributorId = DraraTixHelper.getInstance().getDistributorId();
            String viewingId = trafficObject.getViewingId();
            String token = trafficObject.getToken();
            String rewardToken = trafficObject.getRewardToken();
            String userId = DraraTixHelper.getInstance().getUserId();

            // The callbacks post to the UI thread before touching views or state.
            apiHelper.sendOfferCompletionRequest(userId, rewardToken, token, viewingId, distributorId, new ApiHelper.OnComplete() {
                @Override
                public void onFailure(final int resultCode, final Exception e, final OnOffersAvailableBaseImpl onOfferAvailShouldNotDisplay, final DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure closes the offer without setting completionSent.
                            DraraTixLog.e("Error handling offer completion with RESULT CODE: " + resultCode + " and ERROR MSG: " + e.getMessage());
                            closeOffer();
                        }
                    });
                }

                @Override
                public void onSuccess(Object result, Response response, OnOffersAvailableBaseImpl onOfferAvailShouldNotDisplay, final DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before closing so the base controller can see that completion
                            // went through.
                            completionSent = true;
                            closeOffer();
                        }
                    });
                }
            });
        } else {
            offerContainer.setBackgroundColor(Color.WHITE);

            //remove webTrafficLinearLayout and other views
            assertRunningOnMainThread();
            // Both removals are needed: the WebView leaves the traffic layout, and the header
            // leaves the screen. handleOnPageFinished re-adds the WebView alone.
            webTrafficLinearLayout.removeView(webView);
            offerContainer.removeView(webTrafficLinearLayout);
            assertRunningOnMainThread();
            //Stop current web traffic
            webView.stopLoading();
            // These are set before loadUrl so the finish handler re-attaches the WebView, even when
            // the last page never finished, and back presses stop walking the history.
            pageLoading = false;
            showingThankYou = true;
            assertRunningOnMainThread();
            webView.loadUrl(trafficObject.getCompletionUrl());
        }
    }

    @Override
    public void loadWebTrafficOffer(WebTrafficObject webTrafficObject) {
        assertRunningOnMainThread();
        // Marks traffic as loaded, which lets handleOnPageFinished act on pages even when the
        // proscenium is shown.
        webTrafficLoaded = true;
        awaitingFirstPage = true;
        handler.cancelTimeout();
        trafficObject = webTrafficObject;
        if (skipProscenium && loadingView.getVisibility() == View.VISIBLE) {
            // remove the pre-loading view, its functionality is finished.
            loadingView.setVisibility(View.GONE);
        }
        // remove webView from offer container
        assertRunningOnMainThread();
        // The WebView is kept out of the layout here. onPageStarted inserts it under the header
        // once the first page starts.
        offerContainer.removeView(webView);

        // add the webTrafficLinearLayout to the view hierarchy (without the webView inside)
        assertRunningOnMainThread();
        offerContainer.addView(webTrafficLinearLayout, containerLayoutParams);
        // currentPageIndex is 0 on the first delivery, so traffic starts at the first URL.
        loadPage(currentPageIndex);
    }

    @Override
    public void onBackPressed() {
        assertRunningOnMainThread();
        // Navigate back through the web traffic history until the recorded history offset is reached.
        if (webView.canGoBackOrForward(historyOffset) && !showingThankYou && !completionSent) {
            assertRunningOnMainThread();
            // For example, with historyOffset -4, a back press stays inside the WebView only while
            // four back steps exist. Otherwise the base class handles it.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Runs once, on the first page after loadWebTrafficOffer. Later pages reuse the WebView
        // already in the layout.
        if (awaitingFirstPage && currentPageIndex == 0) {
            awaitingFirstPage = false;

            // remove webView from offer container
            assertRunningOnMainThread();
            offerContainer.removeView(webView);

            // add webView back to web traffic container
            assertRunningOnMainThread();
            // Index 2 places the WebView below the header and progress bar, filling the rest of
            // the layout.
            webTrafficLinearLayout.addView(webView, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (!skipProscenium) {
                // This is recomputed once the first page has started loading, and here it
                // subtracts two instead of the one used in loadPage. For example, a limit of -3
                // gives an offset of -5. Offers that skip the proscenium keep the value set by
                // loadPage.
                historyOffset = findBackHistoryLimit() - 2;
            }
        }
    }
}
