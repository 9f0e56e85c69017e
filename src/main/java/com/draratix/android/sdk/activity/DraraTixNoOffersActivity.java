/*
 * Renders the no-offer UI component of the current offers response. It shows a centred title over
 * an optional background image, with a large spinner until that image loads or fails. onCreate
 * builds the views, and onResume loads the content once from the offer holder. Image callbacks are
 * moved onto the UI thread before onImageReady counts them down and swaps the spinner for the
 * title. The static helper can fetch the background ahead of time from a response. When the
 * activity is recreated from saved state, it finishes at once with OFFER_CANCELLED.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.NoOffer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.SizeConstraint;
import com.draratix.android.sdk.utility.Utils;

/** This activity displays a customizable "no offers" screen. */
public class DraraTixNoOffersActivity extends Activity {
    private RelativeLayout layout;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Prevents later resumes from loading again; only onCreate resets it.
     */
    private boolean loadRequested;
    /**
     * Outstanding image loads; onResume sets it to 1 because only the background is fetched.
     */
    private int pendingImageCount;

    /**
     * Use the provided offers response to request the images required to display content correctly.
     */
    public static void preloadRequiredImages(OffersAvailableResponse offers, Context context) {
        Utils.assertRunningOnMainThread();
        final int horizontal_px = DraraTixViewUtilities.displayWidth(context);
        final int veritical_px = DraraTixViewUtilities.displayHeight(context);

        if (offers == null || offers.getUiComponents() == null || offers.getUiComponents().getNoOffer() == null) {
            return;
        }

        NoOffer noOffer = offers.getUiComponents().getNoOffer();

        if (noOffer.getBackgroundImage() != null) {
            // Fetched twice with no listener: once sized by the display width and once using the
            // display height as the width constraint.
            DraraTixViewUtilities.fetchAppropriateImageForSize(noOffer.getBackgroundImage(),
                                                             SizeConstraint.forWidth(horizontal_px),
                                                             null);
            DraraTixViewUtilities.fetchAppropriateImageForSize(noOffer.getBackgroundImage(),
                                                             SizeConstraint.forWidth(veritical_px),
                                                             null);
        }
    }

    final void onImageReady() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("Image loaded");
        // Uses <= 0 rather than == 0, so an extra callback still leaves the title shown.
        --pendingImageCount;
        if (pendingImageCount <= 0) {
            titleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            DraraTixLog.v(" - " + pendingImageCount + " left");
        }
    }

    /** Sets result code 2 before closing on back press. */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity.
        setResult(DraraTixHelper.OFFER_CANCELLED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated this activity; it does not rebuild the
        // screen and cancels instead.
        if (null != savedInstanceState) {
            DraraTixLog.d("Cancelling offer because activity was destroyed.");
            setResult(DraraTixHelper.OFFER_CANCELLED);
            finish();
        } else {
            Utils.assertRunningOnMainThread();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);

            layout = new RelativeLayout(this);
            layout.setBackgroundColor(0xff000000);

            RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsText.addRule(RelativeLayout.CENTER_IN_PARENT);

            titleView = new TextView(this);
            titleView.setId(1);
            titleView.setVisibility(View.GONE);
            // Title and spinner share the same centred params, so the spinner sits where the title
            // will appear.
            titleView.setLayoutParams(paramsText);
            layout.addView(titleView);

            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progressBar.setId(2);
            progressBar.setIndeterminate(true);
            progressBar.setLayoutParams(paramsText);
            layout.addView(progressBar);

            setContentView(layout, lp);

            loadRequested = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** Loads the no-offer content from the current offers once. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loadRequested) {
            loadRequested = true;
            OffersAvailableResponse offers = DependencyHolder.getInstance().offerHolder.getCurrentOffers();
            // Returning here leaves the spinner visible and the title hidden. loadRequested stays
            // true, so the load is not retried.
            if (null == offers || null == offers.getUiComponents() || null == offers.getUiComponents().getNoOffer()) {
                return;
            }
            NoOffer noOffer = offers.getUiComponents().getNoOffer();
            titleView.setText(noOffer.getTitle());
            titleView.setTextColor(DraraTixViewUtilities.getColor(1.0F, noOffer.getTitleColor()));
            titleView.setTextSize(noOffer.getTitleSize());

            pendingImageCount = 1;
            if (noOffer.getBackgroundImage() != null) {
                DraraTixViewUtilities.fetchAppropriateImageForSize(noOffer.getBackgroundImage(),
                                                                 SizeConstraint.forWidth(DraraTixViewUtilities.displayWidth(this)),
                                                                 new ImageCacheManager.OnImageLoadedListener() {
                    public void onImageLoaded(final String url, final Object drawableObject) {
                        // The loader may call back off the UI thread. Posting keeps view changes,
                        // and onImageReady's main-thread assertion, on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the bitmap from the cache by URL rather than using
                                // drawableObject.
                                BitmapDrawable d = new BitmapDrawable(getResources(),
                                                                      ImageCacheManager.getInstance().getBitmapFromCache(url));
                                layout.setBackground(d);
                                onImageReady();
                            }
                        });
                    }
                    // A failed load still counts down, so the title appears over the plain black
                    // background.
                    public void onLoadFailure(final String url, final Object drawableObject) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onImageReady();
                            }
                        });
                    }
                });
            } else {
                // Brings the count from 1 to 0, the same end state onImageReady reaches.
                --pendingImageCount;
                // No image to wait for, so show the title right away.
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
