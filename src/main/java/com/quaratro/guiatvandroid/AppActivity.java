package com.quaratro.guiatvandroid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lantano.mediationlayer.LantanoMediation;

/**
 * Base of the app's screens: sets the layout the subclass names and keeps the orientation flags
 * that fragments read.
 */
public abstract class AppActivity extends AppCompatActivity {

    public boolean isPortrait;
    public boolean isLandscape;

    protected abstract int getLayoutResource();

    /** True for the main screens, which carry the toolbar and the navigation drawer. */
    protected abstract boolean isNavigatorDrawerActivity();

    protected abstract String getActivityName();

    /** Whether opening this screen may show an interstitial ad. */
    public boolean mustShowInterstitial() {
        return true;
    }

    public void showInterstitial() {
        if (mustShowInterstitial()) {
            LantanoMediation.INSTANCE.showInterstitial(this, getActivityName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation(getResources().getConfiguration());
        setContentView(getLayoutResource());
        if (isNavigatorDrawerActivity()) {
            setUpNavigatorDrawer();
        }
    }

    /** Builds the toolbar and the drawer; only the main screens have them. */
    protected void setUpNavigatorDrawer() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig);
    }

    private void setOrientation(Configuration configuration) {
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        isPortrait = !isLandscape;
    }
}
