/*
 * Runs an offer screen that shows the ad server's player page in a web view. initLayout builds the
 * views, then loadContent starts the handler's timeout, sends the player request through
 * PlayerRequestTask and loads the returned URL. Page events from OfferJSInterface arrive off the
 * main thread and are posted through the OfferViewerHandler. There, payoutComplete sets
 * completionSent, while page close calls, errors, the timeout and back all lead to closeOffer.
 * closeOffer acts only once: it fixes the result, drops queued handler messages, and finishes the
 * activity with the offer and the viewing id.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

import okhttp3.RequestBody;

/**
 * The base of the offer screens that show a web page: it builds the offer container with the web
 * view and a loading view, asks the ad server for the offer's player page and loads it, hears
 * the page through {@link OfferJSInterface}, and closes with result 1 once the page reports the
 * payout, else 2.
 */
public abstract class DraraTixBaseWebViewController extends DraraTixBaseViewController
        implements OfferViewerHandler.OfferViewerHandlerListener {

    public interface BaseWebViewListener {
        void handleOnProgressChanged(WebView view, int newProgress);
    }

    public interface PageLoadListener {
        void onPageStarted(String url);

        void handleOnPageFinished(String url);
    }

    /**
     * When set, this one listener takes page start and finish events ahead of a subclass that
     * implements PageLoadListener itself.
     */
    public interface WebViewEventListener extends PageLoadListener, BaseWebViewListener {
    }

    public interface WebTrafficListener {
        void loadWebTrafficOffer(WebTrafficObject webTrafficObject);
    }

    /**
     * Supplied by the constructor and never replaced, so the web view, handler and JS interface
     * stay the same for the screen's life.
     */
    final Offer offer;
    final ApiHelper apiHelper;
    final DraraTixWebView webView;
    final OfferViewerHandler handler;
    final OfferJSInterface offerJSInterface;

    WebTrafficListener webTrafficListener;
    WebViewEventListener webViewEventListener;
    DraraTixBaseWebViewController viewController;

    RelativeLayout contentView;
    RelativeLayout offerContainer;
    RelativeLayout.LayoutParams containerLayoutParams;
    View loadingView;
    /**
     * The page a closable web view shows over the offer, if any.
     */
    DraraTixWebViewWithClosableNavBar closableWebView;

    /**
     * Set in onDestroy; a player request that answers later checks it and does nothing.
     */
    boolean destroyed;
    boolean isShown;
    boolean isClosed;
    /**
     * Written only by the posted payout event, and read once by closeOffer to choose the result.
     */
    boolean completionSent;
    boolean webTrafficLoaded;
    boolean showCloseButton;
    boolean progressEnabled = true;
    /**
     * The result the screen is closing with, once a close was asked for.
     */
    Integer closeRequest;
    /**
     * 30000 ms, i.e. 30 seconds, passed to the handler when loadContent starts.
     */
    int timeoutMillis = 30000;
    private String viewingId;

    DraraTixBaseWebViewController(Activity activity, Bundle savedInstanceState, Offer offer,
                                  OrientationListener orientationListener, ApiHelper apiHelper,
                                  DraraTixWebView webView, OfferViewerHandler handler,
                                  OfferJSInterface offerJSInterface) {
        super(activity, orientationListener);
        this.offer = offer;
        this.apiHelper = apiHelper;
        this.webView = webView;
        this.handler = handler;
        this.offerJSInterface = offerJSInterface;
        this.showCloseButton = offer.isShowCloseButton();
        // The handler holds this controller only through a WeakReference, so the handler does not
        // keep it reachable.
        handler.listenerRef = new java.lang.ref.WeakReference<OfferViewerHandler.OfferViewerHandlerListener>(this);
    }

    @Override
    void initLayout() {
        // The base layout must exist first, because initViews adds to layout and loadContent needs
        // the web view in place.
        super.initLayout();
        initViews();
        loadContent();
    }

    void initViews() {
        // Every view here is created and attached on the main thread; the assertion enforces that.
        Utils.assertRunningOnMainThread();
        contentView = new RelativeLayout(activity);
        contentView.setBackgroundColor(Color.BLACK);
        layout.addView(contentView, layoutParams);
        offerContainer = new RelativeLayout(activity);
        containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(offerContainer, containerLayoutParams);
        // The player page and the injected interface below both need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Start events go to the combined listener if one is set, otherwise to this
                // controller when a subclass implements PageLoadListener, and otherwise nowhere.
                if (webViewEventListener != null) {
                    webViewEventListener.onPageStarted(url);
                } else if (DraraTixBaseWebViewController.this instanceof PageLoadListener) {
                    ((PageLoadListener) DraraTixBaseWebViewController.this).onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner goes away at the first finished page, unless web traffic has been
                // loaded.
                if (!webTrafficLoaded && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (webViewEventListener != null) {
                    webViewEventListener.handleOnPageFinished(url);
                } else if (DraraTixBaseWebViewController.this instanceof PageLoadListener) {
                    ((PageLoadListener) DraraTixBaseWebViewController.this).handleOnPageFinished(url);
                } else {
                    // Only when neither listener exists does a finished page count as loaded and
                    // stop the timeout; otherwise pageReady or the listener has to do it.
                    handler.cancelTimeout();
                }
            }
        });
        // The chrome client gets the value webViewEventListener holds at this moment, so a
        // listener assigned later never reaches it.
        webView.setWebChromeClient(new DraraTixWebChromeClient(layout, layout, null, handler, webViewEventListener, this));
        // The page's script reaches the SDK under this exact name.
        webView.addJavascriptInterface(offerJSInterface, "AndroidOfferViewerJavascriptInterface");
        offerJSInterface.setOnJSEventListener(new PageEvents());
        // A view can have only one parent, and addView throws if the web view is still attached
        // elsewhere, so it is detached first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        offerContainer.addView(webView, containerLayoutParams);
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centered.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the offer container, so the spinner is drawn over the web view, centered.
        loadingView = new ProgressBar(activity);
        contentView.addView(loadingView, centered);
        isShown = true;
    }

    /**
     * Asks the ad server for the offer's player page and loads it in the web view.
     */
    protected void loadContent() {
        RequestBody body = apiHelper.getPlayerRequestBody(offer.getId(), offer.getTransactionId(), offer.getRewardToken());
        // The timeout starts before the request, so it covers both the player request and the page
        // load until pageReady, a plain page finish or closeOffer clears it.
        handler.startTimeout(timeoutMillis);
        new PlayerRequestTask(new PlayerRequestTask.PlayerRequestTaskListener() {
            @Override
            public void onComplete(boolean success, String url, Trampoline trampoline) {
                // A late answer after onDestroy must not load into the stopped web view.
                if (destroyed) {
                    return;
                }
                if (success && url != null) {
                    // The viewing id is kept as text so closeOffer can return it.
                    viewingId = String.valueOf(trampoline.getViewingId());
                    webView.loadUrl(url);
                } else {
                    // A failed request and a success without a URL both end the screen as an
                    // error.
                    finishWithError(activity);
                }
            }
        }).execute(body);
    }

    @Override
    public void onHandleMessageTimeOut() {
        DraraTixLog.e("The offer took too long to load.");
        finishWithError(activity);
    }

    void handleNoConnection(Activity activity) {
        DraraTixLog.w(Utils.getActivityNetworkErrorMsg(activity));
        finishWithError(activity);
    }

    /**
     * This only logs and closes; the result still comes from completionSent, so a payout reported
     * before the error still returns completed.
     */
    void finishWithError(Activity activity) {
        DraraTixLog.e(Utils.getActivityNetworkErrorMsg(activity));
        closeOffer();
    }

    void onCloseButtonClicked() {
        closeOffer();
    }

    /**
     * Finishes the screen with result 1 once the payout is complete, else 2.
     */
    void closeOffer() {
        Utils.assertRunningOnMainThread();
        // After the first call every later one returns here, e.g. when close, through onHide,
        // reaches closeOffer a second time.
        if (closeRequest != null) {
            return;
        }
        // Page events are posted in order, so payoutComplete followed by closeOfferViewer gives 1
        // (completed); closing before any payout gives 2 (cancelled).
        closeRequest = completionSent ? DraraTixHelper.OFFER_COMPLETED : DraraTixHelper.OFFER_CANCELLED;
        // Clears the pending timeout and any queued page events, so nothing runs against the
        // finishing screen.
        handler.removeCallbacksAndMessages(null);
        Intent data = new Intent();
        data.putExtra("&%&hyprmx_offerkey()*", offer);
        // The viewing id is null when the player request never succeeded.
        data.putExtra("draratix_viewing_id_key", viewingId);
        activity.setResult(closeRequest, data);
        activity.finish();
    }

    protected void onHide() {
        // The content is hidden before closeOffer, which returns at once if a result is already
        // set.
        isShown = false;
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        closeOffer();
    }

    protected void close() {
        isClosed = true;
        onHide();
    }

    /**
     * The activity's resume comes here.
     */
    @Override
    protected void removeBlankClosableWebView() {
        super.removeBlankClosableWebView();
        // Resumes the web view that onPause paused.
        webView.onResume();
    }

    @Override
    void onPause() {
        webView.onPause();
    }

    @Override
    void onDestroy() {
        destroyed = true;
        // Stops page loading; destroyed also silences a player request still in flight.
        webView.stopLoading();
    }

    @Override
    void onBackPressed() {
        // Back first closes the closable page over the offer, and only closes the offer when none
        // is showing.
        if (closableWebView != null && closableWebView.getVisibility() == View.VISIBLE) {
            closableWebView.popWebViewFromBackStack(this);
        } else {
            closeOffer();
        }
    }

    @Override
    public void addNewClosableWebView() {
        closableWebView = new DraraTixWebViewWithClosableNavBar(activity, this);
        // The base class's reference points to the same view, so both sides see the same closable
        // page.
        closableNavBarWebView = closableWebView;
        layout.addView(closableWebView, layoutParams);
    }

    @Override
    public void removeNewClosableWebViewAndResumeOffer(boolean reloadMainWebView) {
        if (closableWebView != null) {
            layout.removeView(closableWebView);
            closableWebView = null;
            closableNavBarWebView = null;
        }
        // The caller chooses whether the offer page reloads after the closable page goes away.
        if (reloadMainWebView) {
            webView.reload();
        }
    }

    /**
     * What the offer page tells the SDK; the page calls from its own thread.
     */
    private class PageEvents implements OnJSEventListener {

        /**
         * The page calls from a non-UI thread. Posting through the handler queues every event in
         * order on the handler's thread, where closeOffer checks for the main thread.
         */
        private void onMain(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void closeOfferViewer() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    closeOffer();
                }
            });
        }

        @Override
        public void payoutComplete() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    completionSent = true;
                }
            });
        }

        @Override
        public void offerDidComplete() {
            // A completed offer is handled exactly like a reported payout.
            payoutComplete();
        }

        @Override
        public void onError() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    finishWithError(activity);
                }
            });
        }

        @Override
        public void pageReady() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    handler.cancelTimeout();
                }
            });
        }

        @Override
        public void notifyVideoEnd() {
        }

        @Override
        public void throwBoomerang(String boomerang) {
        }

        @Override
        public void setRecoveryUrl(String url) {
        }
    }
}
