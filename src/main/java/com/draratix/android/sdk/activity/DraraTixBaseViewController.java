/*
 * Abstract base for controllers that draw the SDK's content inside a host Activity. initLayout
 * makes a full-screen, centred black RelativeLayout the activity's content view. Lifecycle hooks
 * default to no-ops, while pause, back-press and the closable nav-bar web view handling are left
 * to subclasses. Orientation requests are sent out through OrientationListener.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.utility.Utils;

/**
 * DraraTixBaseViewController is the base class for the controllers that manage our internal display.
 */
public abstract class DraraTixBaseViewController {
    protected DraraTixWebViewWithClosableNavBar closableNavBarWebView;
    final OrientationListener orientationListener;
    final Activity activity;
    RelativeLayout layout;
    RelativeLayout.LayoutParams layoutParams;

    interface OrientationListener {
        void onSetRequestedOrientation(final int newOrientation);
    }

    DraraTixBaseViewController(final Activity activity, final OrientationListener listener) {
        Utils.assertRunningOnMainThread();
        this.activity = activity;
        this.orientationListener = listener;
    }

    /**
     * Replaces whatever content view the activity had, so subclasses should call this before
     * adding their own views to layout.
     */
    void initLayout() {
        Utils.assertRunningOnMainThread();
        // Initiate Layout
        layout = new RelativeLayout(activity);
        // ARGB value for opaque black.
        layout.setBackgroundColor(0xff000000);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                       RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        activity.setContentView(layout, layoutParams);
    }

    void onCreate(Bundle savedInstanceState) {};
    void onStart() {};
    void onResume() {};
    abstract void onPause();
    void onStop() {};
    void onDestroy() {};
    void onRestart() {};
    void onConfigurationChanged() {};
    void onSaveInstanceState(Bundle outState) {};

    abstract void onBackPressed();

    public abstract void addNewClosableWebView();

    /**
     * Removes the overlay and reloads the main web view only when the overlay is visible and
     * sitting on about:blank.
     */
    void removeBlankClosableWebView() {
        if (null != closableNavBarWebView && View.VISIBLE == closableNavBarWebView.getVisibility()) {
            if ("about:blank".equals(closableNavBarWebView.getWebView().getUrl())) {
                removeNewClosableWebViewAndResumeOffer(true);
            }
        }
    }
    public DraraTixWebViewWithClosableNavBar getDraraTixWebViewWithClosableNavBar() {
        return closableNavBarWebView;
    }


    public abstract void removeNewClosableWebViewAndResumeOffer(final boolean reloadMainWebView);
}
