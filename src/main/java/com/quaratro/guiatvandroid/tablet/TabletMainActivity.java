/*
 * Tablet main screen built on MainActivityBase with its own layout and a detail pane. Back presses
 * first go to backFragmentNavigation; at the task root an unconsumed BACK key sends the task to
 * the background instead of closing it. Choosing a navigation item hides the detail pane for the
 * two settings screens and shows it for the others, except premium.
 */
package com.quaratro.guiatvandroid.tablet;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.quaratro.guiatvandroid.MainActivityBase;
import com.quaratro.guiatvandroid.R;

public class TabletMainActivity extends MainActivityBase {
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_tablet;
    }

    @Override
    public void onBackPressed() {
        // A false result means no fragment step was taken, so the default back behaviour applies.
        if(!backFragmentNavigation(this, null)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only at the task root, and only when fragment navigation did nothing, is the
                // task moved back and the key reported as handled. Every other case falls through
                // to default, which calls super but returns false.
                if(isTaskRoot()) {
                    if (!backFragmentNavigation(this, null)) {
                        moveTaskToBack(false);
                        handled = true;
                        break;
                    }
                }
            default:
                super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Left empty, so header scrolling does nothing in the tablet layout.
     */
    @Override
    protected void headerScroll(Context context, Integer verticalOffset) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Boolean result = super.onNavigationItemSelected(item);
        Integer id = item.getItemId();
        // Settings screens hide the detail pane; premium leaves it as it was.
        if (id==R.id.nav_groupssettings || id==R.id.nav_appsettings) {
            findViewById(R.id.detail_fragment).setVisibility(View.GONE);
        } else if (id!=R.id.nav_premium) {
            findViewById(R.id.detail_fragment).setVisibility(View.VISIBLE);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }


}
