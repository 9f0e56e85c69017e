/*
 * Shows the TV listings of one time slot ("now", "evening", "night" or "morning") for one channel
 * selection: favourites, a category, a group or all channels. The arguments from newInstance are
 * read in onCreate. onResume registers the broadcast receiver and asks for data through loadData.
 * The response handler reports back through OnListLoadSet or OnListFailureSet, and both post to
 * the UI thread, set mLoadedList and rebuild the adapter in PopulateReciclerView. The loaded list
 * survives recreation in a DataFragment tagged with the time slot, and a swipe refresh reloads
 * without the cache.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.quaratro.guiatvandroid.adapters.ChannelAdapter2;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class TvshowsListFragment extends Fragment implements TvshowsResponseHandler.OnListLoadListener{


    public static final String LIST_NOW = "now";
    public static final String LIST_EVENING = "evening";
    public static final String LIST_NIGHT = "night";
    public static final String LIST_MORNING = "morning";

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";

    private ChannelAdapter2 channelAdapter2 = new ChannelAdapter2();

    // Fragment arguments
    private String mWhen;
    private String mWhere;
    private Integer mWhereId;

    // Datafragment preservation
    public static final String SAVE_LOADEDLIST = "loadedList";
    private ArrayList<TvShow> mLoadedList;


    // Broadcast manager
    private IntentFilter mBroadcastIntentFilter;
    /**
     * Channel updates trigger a cached reload. "messageCountUpdate" passes its integer list to the
     * adapter header. Toolbar broadcasts enable swipe refresh only while the toolbar is expanded,
     * so pulling down works just then.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)) {
                loadData(true);
            }
            if (intent.getAction().equals("messageCountUpdate")) {
                channelAdapter2.notifyHeaderChange(intent.getExtras().getIntegerArrayList("messageCountUpdate"));
            }
            if (intent.getAction().equals("TOOLBAR_COLLAPSE") || intent.getAction().equals("TOOLBAR_EXPANDED")) {
                if (getView() != null) {
                    if (getSwipeRefresh(getView()) != null) {
                        getSwipeRefresh(getView()).setEnabled(intent.getAction().equals("TOOLBAR_EXPANDED"));
                    }
                }
            }
        }
    };


    public TvshowsListFragment() {
        // Required empty public constructor
    }


    /**
     * whereId is unboxed by putInt, so it must not be null.
     */
    public static TvshowsListFragment newInstance(String when, String where, Integer whereId) {
        // ARG_PARAM1, ARG_PARAM2 and ARG_PARAM3 carry when, where and whereId, and onCreate reads
        // them back under the same keys.
        TvshowsListFragment fragment = new TvshowsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, when);
        args.putString(ARG_PARAM2, where);
        args.putInt(ARG_PARAM3, whereId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWhen = getArguments().getString(ARG_PARAM1);
            mWhere = getArguments().getString(ARG_PARAM2);
            // getInt yields 0 when the key is absent, so mWhereId is never null once arguments
            // exist.
            mWhereId = getArguments().getInt(ARG_PARAM3);
        }
        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
        mBroadcastIntentFilter.addAction("messageCountUpdate");
        mBroadcastIntentFilter.addAction("TOOLBAR_COLLAPSE");
        mBroadcastIntentFilter.addAction("TOOLBAR_EXPANDED");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tvshows_list, container, false);
        // Depends on the layout tree: the root's first child holds the RecyclerView at index 1.
        // Reordering fragment_tvshows_list breaks this cast, and getSwipeRefresh reads the same
        // first child.
        RecyclerView recyclerView = (RecyclerView)((ViewGroup)((ViewGroup)view).getChildAt(0)).getChildAt(1);

        // mWhen must be set, because a switch on a null String throws. Each slot gets its own view
        // id, so lists from different slots in one hierarchy do not share saved view state under a
        // single id.
        switch (mWhen) {
            case LIST_EVENING:
                recyclerView.setId(R.id.evening_lists);
                break;
            case LIST_NIGHT:
                recyclerView.setId(R.id.night_lists);
                break;
            case LIST_MORNING:
                recyclerView.setId(R.id.morning_lists);
                break;

            case LIST_NOW:
            default:
                recyclerView.setId(R.id.now_lists);
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(channelAdapter2);


        if (getSwipeRefresh(view) != null) {
            getSwipeRefresh(view).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(false);
                }
            });
        }

        // This runs only on recreation. It shows the list kept in the DataFragment at once, with
        // no request. onResume still calls loadData(true) afterwards.
        if (savedInstanceState != null) {
            DataFragment dataFragment = getDataFragment(mWhen);
            if (dataFragment != null) {
                mLoadedList = dataFragment.getData();
                if (mLoadedList != null) {
                    PopulateReciclerView();
                }
            }
        }


        return view;
    }

    @Override
    public void onResume() {


        // Registration here pairs with unregisterReceiver in onPause. Unregistering a receiver
        // that was never registered throws, so the two calls must stay in matching lifecycle
        // methods.
        getContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);

        loadData(true);

        View view = getView();
        if (view != null) {
            if (getSwipeRefresh(view) != null) {
                // Sets the same non-cached refresh listener as onCreateView, replacing any earlier
                // one.
                getSwipeRefresh(view).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(false);
                    }
                });
            }
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The list is handed to the DataFragment rather than written to outState. onCreateView
        // then takes it back from the fragment with the same tag.
        DataFragment dataFragment = getDataFragment(mWhen);
        if (dataFragment != null)dataFragment.setData(mLoadedList);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void OnListLoadSet(final ArrayList<TvShow> lista, Boolean fromCache) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                // Runs on the UI thread because it touches the swipe spinner, mLoadedList and the
                // adapter.
                if (getSwipeRefresh(getView()) != null) getSwipeRefresh(getView()).setRefreshing(false);

                    // Filtrado para night de tvshows ya empezados a los que les queda menos del 30%
                    if (mWhen.equals(LIST_NIGHT)) {
                        // Only already-started shows are tested, and the list passed in is changed
                        // in place. Example: a show from 100 to 220 with t = 190 gives tot 120 and
                        // rem 30, and 100·30/120 = 25 (integer division), below 30, so it is
                        // removed. With t = 160, rem is 60, which gives 50, so the show is kept. A
                        // show that has ended gives a negative rem and is removed.
                        Long t = DateTime.unixPrimeTime(false);
                        for (int x = 0; x < lista.size(); x++) {
                            if (lista.get(x).getStart() < t) {
                                Long tot = lista.get(x).getEnd() - lista.get(x).getStart();
                                Long rem = lista.get(x).getEnd() - t;
                                if (100L * rem / tot < 30L) {
                                    lista.remove(x);
                                    // Steps back after the removal so the element that shifted
                                    // into index x is checked too.
                                    x--;
                                }
                            }
                        }
                    }
                    mLoadedList = lista;
                    PopulateReciclerView();
                }
            });
        }
    }


    @Override
    public void OnListFailureSet(String errortext, Integer errorstatus) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (getSwipeRefresh(getView()) != null) getSwipeRefresh(getView()).setRefreshing(false);
                    // A failure clears the list. getTvshows then returns an empty map, so the
                    // channels are still listed, with no shows.
                    mLoadedList = null;
                    PopulateReciclerView();
                }
            });
        }
    }

    private DataFragment getDataFragment(String when) {
        // The host must be a MainActivityBase, or the cast throws. The result is null when the
        // fragment is detached or no fragment has the tag.
        MainActivityBase activityBase = (MainActivityBase)getContext();
        if (activityBase != null) {
            FragmentManager fm = activityBase.getSupportFragmentManager();
            if (fm != null) {

                return (DataFragment)fm.findFragmentByTag(mWhen);
            }
        }
        return null;
    }



    private void loadData(Boolean useCache) {
        try {

            // When the selected id is no longer a group in ChannelHandler, nothing is requested.
            // The drawer is switched to favourites instead, and that action replaces this listing.
            if (mWhere.equals("group") && ! ChannelHandler.instance(getContext()).isGroup(mWhereId)) {

                NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
                Menu menu = navigationView.getMenu();
                navigationView.setCheckedItem(R.id.nav_favourites);
                menu.performIdentifierAction(R.id.nav_favourites, 0);

            } else {
                switch (mWhen) {
                    case LIST_NIGHT:
                        // Only the night slot asks Http.getMulti for the time from
                        // DateTime.unixPrimeTime(true). Every other slot, evening and morning
                        // included, falls to Http.getNow.
                        Http.getMulti(getActivity(), DateTime.unixPrimeTime(true), useCache, new TvshowsResponseHandler(getActivity(), this));
                        break;

                    case LIST_NOW:
                    default:
                        Http.getNow(getActivity(), useCache, new TvshowsResponseHandler(getActivity(), this));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void PopulateReciclerView() {


        Context context = getContext();
        if (context != null) {
            // The stored country selects which ChannelHandler instance supplies the channels.
            String country = AppSharedPreferences.country(context);

            ChannelHandler channelHandler = ChannelHandler.instance(context, country);

            LinkedHashMap<Integer, Channel> channelList;

            // The LinkedHashMap's order sets the display order. values() and keySet() below
            // iterate in that same order, so channels and ids line up.
            switch(mWhere) {
                case "favorites":
                    channelList = channelHandler.getFavoriteChannels();
                    break;

                case "categories":
                    channelList = channelHandler.getCategoryChannels(mWhereId);
                    break;
                case "group":
                    channelList = channelHandler.getGroupChannels(mWhereId);
                    break;
                default:
                    channelList = channelHandler.getAll();
            }
            // Shows that ended before the current unixTime are dropped. The last argument is the
            // now-count preference only for the "now" list and 0 for all others.
            channelAdapter2.fill(getActivity(), new ArrayList<>(channelList.values()),
                        getTvshows(DateTime.unixTime(), new ArrayList<>(channelList.keySet()), mLoadedList),
                        mWhen.equals(LIST_NOW) ? AppSharedPreferences.nowNumber(getContext()): 0);
        }
    }

    /**
     * Groups shows by channel id. It keeps only shows whose channel is in channelIds and whose end
     * is after relatedTime, in their input order. Example: with relatedTime 1000, a channel-5 show
     * ending at 900 is skipped and one ending at 1200 goes into the list under 5. Channels with no
     * such show get no key, and a null tvShows yields an empty map.
     */
    private HashMap<Integer, ArrayList<TvShow>> getTvshows(Long relatedTime, ArrayList<Integer> channelIds, ArrayList<TvShow> tvShows) {

        HashMap<Integer, ArrayList<TvShow>> relatedTvshows = new HashMap<>();

        if (tvShows != null) {

            for (TvShow tvshow : tvShows) {
                if (channelIds.contains(tvshow.getChannel()) && tvshow.getEnd() > relatedTime) {
                ArrayList<TvShow> ts;
                if (! relatedTvshows.containsKey(tvshow.getChannel())) {
                    ts = new ArrayList<>();
                    relatedTvshows.put(tvshow.getChannel(), ts);
                } else {
                    ts = relatedTvshows.get(tvshow.getChannel());
                }
                    ts.add(tvshow);
                }
            }
        }

        return relatedTvshows;
    }

    private SwipeRefreshLayout getSwipeRefresh(View view) {
        // Returns the root's first child when it is a SwipeRefreshLayout. It returns null for a
        // null view, an empty root or any other first child, so callers must check before use.
        return (view != null && ((ViewGroup)view).getChildCount() > 0 && (((ViewGroup)view).getChildAt(0)) instanceof SwipeRefreshLayout) ? (SwipeRefreshLayout)((ViewGroup)view).getChildAt(0) : null;
    }
}
