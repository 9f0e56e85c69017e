package com.draratix.android.sdk.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * The custom web chrome client with support for video.
 */
public class DraraTixWebChromeClient extends WebChromeClient {

    private ViewGroup rootView;
    private RelativeLayout contentView;
    private FrameLayout customViewContainer;

    private boolean isCustomViewShowing = false;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private View videoLoadingProgressView;

    private Handler handler;

    private DraraTixBaseWebViewController.BaseWebViewListener listener;

    private DraraTixBaseViewController viewController;

    /**
     * Initializes the class.
     */
    public DraraTixWebChromeClient(ViewGroup containerView,
                                 RelativeLayout contentView,
                                 View videoLoadingProgressView,
                                 Handler handler,
                                 DraraTixBaseWebViewController.BaseWebViewListener listener,
                                 DraraTixBaseViewController viewController) {
        super();

        Utils.assertRunningOnMainThread();
        this.rootView = containerView;
        this.contentView = contentView;
        this.videoLoadingProgressView = videoLoadingProgressView;
        this.handler = handler;
        this.listener = listener;
        this.viewController = viewController;
    }

    /**
     * Gets default video poster
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap result = super.getDefaultVideoPoster();

        if (result == null) {
            // When the platform supplies no poster, return a blank 10x10 ARGB_8888 bitmap instead
            // of null.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        return result;
    }

    /**
     * Gets video loading progress view
     */
    @Override
    public View getVideoLoadingProgressView() {
        Utils.assertRunningOnMainThread();
        // The custom progress view is made visible each time it is handed out.
        if (videoLoadingProgressView != null) {
            videoLoadingProgressView.setVisibility(View.VISIBLE);
            return videoLoadingProgressView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Called when a new window is created, allows for a closable web view
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // init and set up a close button web view
        viewController.addNewClosableWebView();

        // The result message goes to the new closable web view so the new window opens there;
        // returning true tells the WebView the window was created.
        viewController.getDraraTixWebViewWithClosableNavBar().notifyTransportOfWebView(resultMsg);
        return true;
    }

    /**
     * Handle back press for custom webviews.
     * @return True if the back press was handled, otherwise false.
     */
    public boolean onHandleBackPressed() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("DraraTixWebChromeClient - onHandleBackPressed");

        // Back first closes full-screen video; false leaves the back press to the caller.
        if (isCustomViewShowing) {
            onHideCustomView();
            return true;
        }

        return false;
    }

    /**
     * Video specific method, hides video custom.
     */
    @Override
    public void onHideCustomView() {
        Utils.assertRunningOnMainThread();
        if (isCustomViewShowing) {
            // Hide the root container before removing the video; the page content reappears 300 ms
            // later on the given handler.
            rootView.setVisibility(View.INVISIBLE);
            rootView.removeView(customViewContainer);
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    contentView.setVisibility(View.VISIBLE);
                }
            }, 300);

            // The callback is not invoked when its class name contains ".chromium."; it is cleared
            // in every case.
            if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                customViewCallback.onCustomViewHidden();
            }

            customViewCallback = null;
            isCustomViewShowing = false;
        }
    }

    /**
     * Passes the loading progress to our listener.
     * @param newProgress the progress of loading the url
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.handleOnProgressChanged(view, newProgress);
        }
    }

    /**
     * Video specific method, shows video custom view
     * @param view the view to be shown
     * @param callback reference to the CustomViewCallback class
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Utils.assertRunningOnMainThread();
        if (view != null) {
            // Assumes the shown view is a FrameLayout, otherwise a ClassCastException is thrown; a
            // null view leaves all state unchanged.
            FrameLayout frame = (FrameLayout)view;
            isCustomViewShowing = true;
            customViewContainer = frame;
            customViewCallback = callback;

            // Content is hidden at once and the video root shown 300 ms later, the reverse of
            // onHideCustomView.
            contentView.setVisibility(View.INVISIBLE);
            rootView.addView(customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        rootView.setVisibility(View.VISIBLE);
                    }
            }, 300);
        }
    }
}
