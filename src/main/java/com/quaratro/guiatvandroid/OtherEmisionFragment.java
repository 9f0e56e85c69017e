/*
 * Shows the list Http.getNext returns for one TvShow, using the show's type and id to pick the
 * request. The show comes in as a parcelable argument from newInstance, and it must be present
 * before onCreateView reaches the toolbar code, which reads its name. How the toolbar is set up
 * depends on the host: inside OtherEmissionsActivity it becomes the activity's action bar, and
 * anywhere else it draws its own title and back arrow. onCreateView starts the first load and
 * pull-to-refresh starts later ones; both answer through the OnListLoadListener callbacks, which
 * stop the spinner on the main thread and, on success, install a new adapter.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaratro.guiatvandroid.adapters.OtherEmissionsAdapter;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;
import com.quaratro.guiatvandroid.views.SwipeRefresh;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class OtherEmisionFragment extends Fragment
        implements TvshowsResponseHandler.OnListLoadListener {
    /**
     * Bundle key under which newInstance stores the show; onCreateView reads the same key from
     * saved state or from the arguments.
     */
    public static final String TVSHOW_LABEL = "tvShow";
    private TvShow mTvshow;

    public static OtherEmisionFragment newInstance(TvShow tvShow) {
        OtherEmisionFragment fragment = new OtherEmisionFragment();
        Bundle args = new Bundle();
        args.putParcelable(TVSHOW_LABEL, tvShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityBase.setNavigationTransitions(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        MainActivityBase.drawerMenuControl(getContext());
        View view = inflater.inflate(R.layout.activity_other_emissions, container, false);
        // A show in saved state is preferred; otherwise it comes from the arguments, and only that
        // path logs the schedule screen to Firebase Analytics.
        if (savedInstanceState != null && savedInstanceState.getParcelable(TVSHOW_LABEL) != null) {
            mTvshow = savedInstanceState.getParcelable(TVSHOW_LABEL);
        } else {
            Bundle extras = getArguments();
            if (extras != null) {
                FirebaseAnalytics.getInstance(this.getActivity()).setCurrentScreen(this.getActivity(), BaseApplication.SCHEDULE, null);
                mTvshow = extras.getParcelable(TVSHOW_LABEL);
            }
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The check is against OtherEmissionsActivity but the cast is to AppActivity, which that
        // activity extends. In that host the toolbar becomes the support action bar with an up
        // arrow, and the activity turns up into back.
        if (getActivity() instanceof OtherEmissionsActivity) {
            AppActivity appActivity = ((AppActivity) getActivity());
            appActivity.setSupportActionBar(toolbar);
            if (appActivity.getSupportActionBar() != null) {
                appActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                appActivity.getSupportActionBar().setTitle(mTvshow.getName());
            }
        } else {
            toolbar.setTitle(mTvshow.getName());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            Drawables.drawableTint(getContext(), toolbar.getNavigationIcon(), R.color.colorWhite);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivityBase.backFragmentNavigation(OtherEmisionFragment.this.getContext(), OtherEmissionsActivity.FRAGMENT_NAME);
                }
            });

        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.tvshow_list);
        rv.setLayoutManager(layoutManager);
        SwipeRefresh swipeRefresh = (SwipeRefresh) view.findViewById(R.id.tvshow_list_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        // The first load passes useCache true, while pull-to-refresh passes false.
        loadData(true);
        return view;
    }

    /**
     * The work is posted to the UI thread before touching views. A null activity means the
     * fragment is detached, so the result is dropped. A null view means the layout is gone, so
     * neither the spinner nor the list is touched.
     */
    @Override
    public void OnListLoadSet(final ArrayList<TvShow> lista, final Boolean fromCache) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        View sr = v.findViewById(R.id.tvshow_list_refresh);
                        if (sr != null && sr instanceof SwipeRefresh)
                            ((SwipeRefresh) sr).setRefreshing(false);
                        PopulateReciclerView(lista, fromCache);
                    }
                }
            });
        }
    }

    /**
     * Uses the same thread hop and null checks as OnListLoadSet but only stops the spinner; the
     * list already shown stays as it was.
     */
    @Override
    public void OnListFailureSet(final String errortext, final Integer errorstatus) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v = getView();
                    if (v != null) {
                        View sr = v.findViewById(R.id.tvshow_list_refresh);
                        if (sr != null && sr instanceof SwipeRefresh)
                            ((SwipeRefresh) sr).setRefreshing(false);
                    }
                }
            });

        }
    }

    /**
     * Builds a new TvshowsResponseHandler on each call with this fragment as the listener, so
     * results come back through OnListLoadSet or OnListFailureSet. A JSONException thrown while
     * building the request is only printed.
     */
    private void loadData(Boolean useCache) {
        try {
            Http.getNext(getContext(), mTvshow.getType(), mTvshow.getId(), useCache, new TvshowsResponseHandler(getContext(), OtherEmisionFragment.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void PopulateReciclerView(ArrayList<TvShow> lista, Boolean fromCache) {
        // Reverses the received list in place. The adapter sorts it by start again, so only shows
        // with the same start keep the reversed order.
        Collections.reverse(lista);
        // getView() is not checked here because the only caller has already confirmed the view is
        // non-null.
        RecyclerView rv = (RecyclerView) getView().findViewById(R.id.tvshow_list);
        // Each load sets a new adapter, so refreshed results replace earlier ones instead of being
        // merged with them.
        OtherEmissionsAdapter adapter = new OtherEmissionsAdapter(getContext(), lista);
        rv.setAdapter(adapter);
    }
}
