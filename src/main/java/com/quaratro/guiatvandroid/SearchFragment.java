/*
 * Runs a search-as-you-type screen. Each change to the query text restarts a 500 ms timer on a
 * main-looper Handler, and Http.getSearch is only called when that timer fires. Results arrive
 * through OnListLoadSet and are shown by a SearchAdapter, and an empty view appears when a
 * non-empty query has no items. The query and the list are saved across recreation and replayed in
 * onResume. Between onResume and onPause a broadcast receiver forwards channel updates to the
 * adapter; those two calls must stay paired because one registers the receiver and the other
 * unregisters it.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaratro.guiatvandroid.adapters.SearchAdapter;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.Http;
import com.quaratro.guiatvandroid.views.SearchToolbar;
import com.quaratro.guiatvandroid.views.SwipeRefresh;

import java.util.ArrayList;

import org.json.JSONException;

public class SearchFragment extends Fragment implements TvshowsResponseHandler.OnListLoadListener, SearchToolbar.OnQueryTextListener {

    private static final String TVSHOW_LIST = "tvshowList";
    private static final String SEARCH_QUERY = "searchQuery";
    private static final String OPEN_CALL = "openCall";

    /**
     * Last accepted result list. Null means nothing has been accepted for the current query yet,
     * which lets the first response in whether it is cached or not.
     */
    ArrayList<TvShow> mList;
    /**
     * Trimmed query text. An empty value means no search runs, and populate then keeps the empty
     * view hidden.
     */
    String mQuery = "";
    /**
     * Uses the main looper, so the debounced search and spinner-hiding runnables run on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    SearchAdapter searchAdapter;

    private IntentFilter mBroadcastIntentFilter;

    public static SearchFragment newInstance(Boolean openCall) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(OPEN_CALL, openCall);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivityBase.drawerMenuControl(getContext());
        View view = inflater.inflate(R.layout.activity_search_result, container, false);

        RecyclerView recList = (RecyclerView) view.findViewById(R.id.search_list);
        recList.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        SwipeRefresh swipeRefresh = (SwipeRefresh) view.findViewById(R.id.tvshow_list_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(mQuery, false);
            }
        });

        // Restores the list and query, which onResume then redraws. The keyboard is only opened on
        // a fresh start, and only when the arguments ask for it.
        if (savedInstanceState != null) {
            mList = savedInstanceState.getParcelableArrayList(TVSHOW_LIST);
            mQuery = savedInstanceState.getString(SEARCH_QUERY, "");
        } else {
            Bundle extras = getArguments();
            if (extras != null && (extras.getBoolean(OPEN_CALL))) {
                SearchToolbar searchmenuItem = (SearchToolbar) view.findViewById(R.id.hidden_searchbar);
                searchmenuItem.openKeyboard();
            }
        }
        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction("messageCountUpdate");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SearchToolbar) getView().findViewById(R.id.hidden_searchbar)).setOnQueryTextListener(this);
        // With a stored query, the saved list is redrawn at once and a cached reload starts. After
        // recreation the list has no adapter yet, so populate builds a new one even though
        // usePreviousAdapter is true.
        if (!mQuery.equals("")) {
            populate(mList, true);
            loadData(mQuery, true);
        }
        // The receiver is registered here and unregistered in onPause, so channel updates only
        // arrive while the fragment is resumed.
        getActivity().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(TVSHOW_LIST, mList);
        outState.putString(SEARCH_QUERY, mQuery);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    //region handlers
    @Override
    public void OnListLoadSet(final ArrayList<TvShow> lista, final Boolean fromCache) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result is accepted only if nothing is held yet or it is not from cache, so
                    // a cached answer never replaces a list already loaded. For example, after a
                    // restore mList is non-null, so a cached answer to onResume's reload is
                    // ignored and only a fresh one redraws the list.
                    if (mList == null || !fromCache) {
                        mList = lista;
                        populate(lista, false);
                    }

                }
            });
        }
    }

    @Override
    public void OnListFailureSet(String errortext, Integer errorstatus) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes a null list with usePreviousAdapter true, so an existing adapter is
                    // kept and its addAll receives null. The spinner hide is still scheduled.
                    populate(null, true);
                }
            });
        }
    }
    //endregion

    @Override
    public void onQueryTextSubmit(String query) {
    }

    @Override
    public void onQueryTextChange(String newText) {
        // Each change shows the spinner, cancels any pending hide and any pending search, and
        // schedules the search 500 ms ahead. For example, typing "abc" quickly posts three times,
        // but only one search runs, for "abc", half a second after the last key.
        setRefreshing(true);
        mQuery = newText.trim();
        mHandler.removeCallbacks(mCloseRefreshing);
        mHandler.removeCallbacks(mDoSearch);
        mHandler.postDelayed(mDoSearch, 500);
    }

    Runnable mCloseRefreshing = new Runnable() {
        public void run() {
            setRefreshing(false);
        }
    };

    Runnable mDoSearch = new Runnable() {
        public void run() {
            // Clearing mList lets the next OnListLoadSet accept even a cached result for the new
            // query.
            mList = null;
            if (!mQuery.equals("")) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (FirebaseAnalytics.getInstance(activity) != null) {
                        FirebaseAnalytics.getInstance(activity).setCurrentScreen(getActivity(), BaseApplication.SEARCH, null);
                    }
                }
                loadData(mQuery, true);
            } else {
                // An empty query replaces the adapter with one built from a null list, and the
                // empty view stays hidden.
                populate(null, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing when the view is gone or when the refresh view is missing or is not a
     * SwipeRefresh.
     */
    private void setRefreshing(Boolean isRefresing) {
        View view = getView();
        if (view != null && view.findViewById(R.id.tvshow_list_refresh) != null && view.findViewById(R.id.tvshow_list_refresh) instanceof SwipeRefresh)
            ((SwipeRefresh) view.findViewById(R.id.tvshow_list_refresh)).setRefreshing(isRefresing);
    }

    private void loadData(String query, Boolean useCache) {
        try {
            Http.getSearch(getContext(), query, useCache, new TvshowsResponseHandler(getContext(), this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populate(ArrayList<TvShow> lista, Boolean usePreviousAdapter) {
        // The spinner hides 500 ms after every populate; a new change to the query cancels this
        // pending hide.
        mHandler.postDelayed(mCloseRefreshing, 500);
        View view = getView();
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.search_list);
            searchAdapter = (SearchAdapter) recyclerView.getAdapter();
            Context context = getContext();
            // Reuses the current adapter through addAll when asked to and when one exists;
            // otherwise it sets a new adapter built from lista and the query.
            if (usePreviousAdapter && (searchAdapter != null || context == null)) {
                searchAdapter.addAll(lista, mQuery);
            } else {
                searchAdapter = new SearchAdapter(context, lista, mQuery);
                recyclerView.setAdapter(searchAdapter);
            }
            // A query that finds neither channels nor shows says so.
            view.findViewById(R.id.search_empty).setVisibility(!mQuery.equals("") && searchAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Passes the integer list stored under the action's own key to the adapter. Before the
            // first populate there is no adapter, so the update is dropped.
            if (action.equals("messageCountUpdate")) {
                if (searchAdapter != null)
                    searchAdapter.notifyChannelChange(intent.getExtras().getIntegerArrayList("messageCountUpdate"));
            }
        }
    };
}
