/*
 * Opens a show's detail either through EmisionFragment.opening on the main screen or as this
 * activity, which passes the show, carried as a parcelable extra, to a new EmisionFragment.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaratro.guiatvandroid.adapters.MobileGridAdapterNew;
import com.quaratro.guiatvandroid.adapters.TvshowAdapter;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.tablet.EmisionFragment;

/**
 * A show's detail on phones. On tablets the detail opens in the main screen's detail pane.
 */
public class EmisionActivity extends AppActivity {

    private static final String TVSHOW_LABEL = "tvShow";

    public static void opening(Activity activity, TvShow tvShow, TvshowAdapter.ViewHolder holder) {
        // A device_type of 1 hands the show and holder to EmisionFragment; otherwise the holder is
        // not used.
        if (activity.getResources().getInteger(R.integer.device_type) == 1) {
            EmisionFragment.opening(activity, tvShow, holder);
        } else {
            activity.startActivity(new Intent(activity, EmisionActivity.class).putExtra(TVSHOW_LABEL, tvShow));
        }
    }

    public static void opening(Activity activity, TvShow tvShow, MobileGridAdapterNew.ViewHolder holder) {
        // The grid's holder is dropped; the cast on null picks the TvshowAdapter overload, since a
        // bare null would match both overloads and not compile.
        opening(activity, tvShow, (TvshowAdapter.ViewHolder) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation adds the fragment; a recreated activity gets it back from the
        // fragment manager.
        if (savedInstanceState == null) {
            TvShow tvShow = getIntent().getParcelableExtra(TVSHOW_LABEL);
            getSupportFragmentManager().beginTransaction().replace(R.id.base_activity,
                    EmisionFragment.newInstance(this, tvShow)).commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.a_base_activity;
    }

    @Override
    protected boolean isNavigatorDrawerActivity() {
        return false;
    }

    @Override
    protected String getActivityName() {
        return BaseApplication.PROGRAM;
    }
}
