/*
 * Adds connectivity monitoring to the generic web offer controller, so that losing the network
 * runs the inherited handleNoConnection path. The receiver is created in initLayout only if the
 * controller is not destroyed and no closable web view exists. It is registered in
 * removeBlankClosableWebView, which the activity calls from onResume, and unregistered in onPause,
 * so it listens only between resume and pause.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.Utils;

/**
 * Handler for implementing features specific to basic typed offers.
 */
public class DraraTixOfferWebViewController extends DraraTixBaseWebViewController {

    private IntentFilter connectivityFilter;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Tracks registration so onPause unregisters only a receiver that is registered; unregistering
     * one that is not throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    DraraTixOfferWebViewController(Activity activity,
                                  Bundle savedInstanceState,
                                  Offer offer,
                                  DraraTixBaseViewController.OrientationListener listener,
                                  ApiHelper apiHelper,
                                  DraraTixWebView webView,
                                  OfferViewerHandler offerViewerHandler,
                                  OfferJSInterface offerJSInterface) {
        super(activity, savedInstanceState, offer, listener, apiHelper, webView, offerViewerHandler, offerJSInterface);
    }

    @Override
    final void initLayout() {
        super.initLayout();

        // create network connectivity receiver
        if (!destroyed && this.closableWebView == null) {
            // When this branch is skipped the receiver stays null, and both the register and the
            // unregister steps then do nothing.
            connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    handleConnectivityChange();
                }
            };
        }
    }

    /**
     * Registers the connectivity receiver.
     */
    @Override
    protected final void removeBlankClosableWebView() {
        super.removeBlankClosableWebView();

        // register network connectivity receiver
        Utils.assertRunningOnMainThread();
        if (connectivityReceiver != null && !destroyed) {
            // Set before registering so the next onPause knows there is a receiver to unregister.
            receiverRegistered = true;
            activity.registerReceiver(connectivityReceiver, connectivityFilter);

        }
    }

    /**
     * Unregisters the connectivity receiver.
     */
    @Override
    protected final void onPause() {
        Utils.assertRunningOnMainThread();
        if (connectivityReceiver != null && receiverRegistered) {
            activity.unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }

        super.onPause();
    }

    /**
     * Called when a connectivity change is detected.
     */
    protected final void handleConnectivityChange() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getActiveNetworkInfo();
        // No active network counts as offline, and a network that is still connecting counts as
        // online; only the offline case acts, and a regained connection does nothing here.
        boolean hasConnection = network != null && network.isConnectedOrConnecting();
        if (!hasConnection) {
            DraraTixLog.d("No internet connection detected.");
            // the device has lost network connectivity
            handleNoConnection(activity);
        }
    }

}
