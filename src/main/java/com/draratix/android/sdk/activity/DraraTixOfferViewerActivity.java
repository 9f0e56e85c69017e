/*
 * Hosts one offer view controller for the life of the activity. onCreate reads the offer from the
 * launch intent, picks a controller by the offer's type, and calls initLayout on it. The
 * lifecycle, back, configuration, permission and orientation callbacks are then forwarded to that
 * controller, mostly behind a null check. Shared collaborators come from the DependencyHolder
 * singleton, and the handler, web view and JS interfaces it hands out are cleared there in
 * onDestroy after the controller is destroyed. The window is kept in sticky immersive fullscreen
 * at creation and again each time focus returns.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.Utils;

/**
 * The activity responsible for holding the offer view controller.
 */
public class DraraTixOfferViewerActivity extends Activity implements DraraTixBaseViewController.OrientationListener {

    public static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Set once in onCreate and left null when controller creation fails, which is why most
     * callbacks check it before forwarding.
     */
    private DraraTixBaseViewController viewController;

    @Override
    public void onBackPressed() {
        // Super is not called, so the activity only closes if the controller decides to.
        if (viewController != null) {
            viewController.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (viewController != null) {
            viewController.onConfigurationChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Intent launchIntent = getIntent();
        // The offer arrives as a serializable extra under a fixed key, which the launching code
        // must use as well.
        Offer offer = (Offer) launchIntent.getSerializableExtra("&%&hyprmx_offerkey()*");

        if (viewController == null) {
            try {
                // check offer type to determine which subclass of DraraTixBaseViewController to instantiate
                String offerType = offer.getType();
                // A null type is turned into IllegalStateException so it takes the same cancel
                // path as a controller constructor that throws one.
                if (offerType == null) {
                    throw new IllegalStateException("Offer type null");
                }
                // Types are matched exactly: web_traffic, vast_video and mraid each get their own
                // controller, and any other non-null type falls to the generic offer web
                // controller.
                if (offerType.equals("web_traffic")) {
                    viewController = new DraraTixWebTrafficViewController(this, savedInstanceState, offer, this,
                            DependencyHolder.getInstance().apiHelper,
                            DependencyHolder.getInstance().getWebView(this),
                            DependencyHolder.getInstance().getOfferViewerHandler(),
                            DependencyHolder.getInstance().getOfferJSInterface());
                } else if (offerType.equals("vast_video")) {
                    viewController = new VastVideoViewController(this, savedInstanceState, offer,
                            DependencyHolder.getInstance().apiHelper,
                            DependencyHolder.getInstance().cacheManager,
                            DependencyHolder.getInstance().getOfferViewerHandler(),
                            this);
                } else if (offerType.equals("mraid")) {
                    ApiHelper apiHelper = DependencyHolder.getInstance().apiHelper;
                    DraraTixWebView webView = DependencyHolder.getInstance().getWebView(this);
                    OfferViewerHandler offerViewerHandler = DependencyHolder.getInstance().getOfferViewerHandler();
                    OfferJSInterface offerJSInterface = DependencyHolder.getInstance().getOfferJSInterface();
                    DependencyHolder dependencyHolder = DependencyHolder.getInstance();
                    // The MRAID interface is created lazily and kept in the holder so later
                    // lookups share it; onDestroy clears it, so the next mraid offer after that
                    // gets a new instance.
                    if (dependencyHolder.mraidJSInterface == null) {
                        dependencyHolder.mraidJSInterface = new MraidJSInterface();
                    }
                    MraidJSInterface mraidJSInterface = dependencyHolder.mraidJSInterface;
                    viewController = new DraraTixMraidViewController(this, savedInstanceState, offer, this,
                            apiHelper,
                            webView,
                            offerViewerHandler,
                            offerJSInterface,
                            mraidJSInterface);
                } else {
                    viewController = new DraraTixOfferWebViewController(this, savedInstanceState, offer, this,
                            DependencyHolder.getInstance().apiHelper,
                            DependencyHolder.getInstance().getWebView(this),
                            DependencyHolder.getInstance().getOfferViewerHandler(),
                            DependencyHolder.getInstance().getOfferJSInterface());
                }
            } catch (IllegalStateException e) {
                // On failure the caller receives OFFER_CANCELLED with the original intent, and the
                // early return keeps initLayout from running on a null controller.
                Utils.assertRunningOnMainThread();
                setResult(DraraTixHelper.OFFER_CANCELLED, getIntent());
                finish();
                return;
            }
        }

        viewController.initLayout();
    }

    @Override
    protected void onDestroy() {
        if (viewController != null) {
            // The controller is torn down first, while the shared handler and interfaces it may
            // still use are in place.
            viewController.onDestroy();
        }

        // A null token removes every pending callback and message, so a delayed timeout cannot
        // reach a destroyed controller; nulling the holder fields then drops its references to the
        // web view built for this activity and to the interfaces.
        DependencyHolder.getInstance().getOfferViewerHandler().removeCallbacksAndMessages(null);
        DependencyHolder dependencyHolder = DependencyHolder.getInstance();
        dependencyHolder.webView = null;
        dependencyHolder.offerJSInterface = null;
        dependencyHolder.mraidJSInterface = null;
        dependencyHolder.offerViewerHandler = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (viewController != null) {
            viewController.onPause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Granting resumes the controller, while a denial or a cancelled prompt calls its
            // onRestart instead.
            case PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    viewController.onResume();
                } else {
                    viewController.onRestart();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (viewController != null) {
            // The basic offer controller also registers its connectivity receiver in this call,
            // which pairs with the unregister in onPause.
            viewController.removeBlankClosableWebView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (viewController != null) {
            // The controller writes its state before super saves the bundle, and that bundle comes
            // back as savedInstanceState to the controller constructors on recreation.
            viewController.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSetRequestedOrientation(int requestedOrientation) {
        // Called by the controller through OrientationListener, because only the activity can
        // apply the orientation.
        setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onStop() {
        if (viewController != null) {
            viewController.onStop();
        }

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Reapplies the onCreate flags each time focus returns, then asks the controller to
            // re-layout as it would for a configuration change.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            if (viewController != null) {
                viewController.onConfigurationChanged();
            }
        }
    }
}
