/*
 * Opens the search screen either as a SearchFragment inside the main navigation or as this
 * standalone activity, chosen by the device_type integer resource, and passes along whether the
 * search keyboard should open at once. As an activity it hosts one SearchFragment in the base
 * layout, with no drawer, and reports itself as the search screen.
 */
package com.quaratro.guiatvandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class SearchResultActivity extends AppActivity {

    private static final String OPEN_CALL = "openCall";
    
    /**
     * When device_type is 1, the detail pane is emptied first and the fragment is then opened
     * under the "upper_content" name. Any other value starts this activity with the flag as an
     * extra.
     */
    public static void opening(Context context, Boolean openCall) {
        if (context.getResources().getInteger(R.integer.device_type) == 1) {
            MainActivityBase.emptyDetailNavigation(context);
            MainActivityBase.openFragmentNavigation(context, SearchFragment.newInstance(openCall), "upper_content");
        } else {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra(OPEN_CALL, openCall);
            ActivityCompat.startActivity(context, intent, new Bundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is only added on first creation, because a recreated activity gets its
        // fragment back from the FragmentManager. The intent must carry extras, as opening
        // provides; if the flag is absent it defaults to true, which opens the keyboard.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.base_activity, SearchFragment.newInstance(extras.getBoolean(OPEN_CALL, true))).commit();

        }
    }

    @Override
    protected boolean isNavigatorDrawerActivity() {
        return false;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.a_base_activity;
    }

    @Override
    protected String getActivityName() {
        return BaseApplication.SEARCH;
    }
}
