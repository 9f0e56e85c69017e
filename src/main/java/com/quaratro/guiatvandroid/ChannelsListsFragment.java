/*
 * Shows one list of channels chosen by two arguments: ALL_CHANNELS shows the channels of category
 * 0, while GROUP shows the favorites for id 0 or that group's channels for any other id.
 * newInstance stores the arguments and onCreate reads them. onCreateView finds the refresh layout
 * and the list by child position. populateLayout fills or refreshes the ChannelAdapter on resume
 * and on each update broadcast. The receiver also stops the refresh spinner and passes message
 * count changes to the adapter.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratro.guiatvandroid.adapters.ChannelAdapter;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Channel;

import java.util.ArrayList;

public class ChannelsListsFragment extends Fragment {
    public static final String ALL_CHANNELS = "ALL_CHANNELS";
    public static final String GROUP_CHANNELS = "GROUP";
    /**
     * param1 holds the list kind (ALL_CHANNELS or GROUP) and param2 the group id, where 0 means
     * favorites.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IntentFilter mBroadcastIntentFilter;
    private RecyclerView recyclerView;
    private ChannelAdapter mChannelAdapter;

    private String mWhere;
    private Integer mWhereId;

    public ChannelsListsFragment() {
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)) {
                // The spinner is cleared for both a real update and the nothing-changed broadcast,
                // so a refresh never stays spinning.
                mSwipeRefreshLayout.setRefreshing(false);
                populateLayout();
            }
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_NOTHING_UPDATE)) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (intent.getAction().equals("messageCountUpdate")) {
                // The extra under the same key is an integer list, passed straight to the adapter.
                mChannelAdapter.notifyChannelChange(intent.getExtras().getIntegerArrayList("messageCountUpdate"));
            }
        }
    };

    public static ChannelsListsFragment newInstance(String where, Integer whereId) {
        ChannelsListsFragment fragment = new ChannelsListsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, where);
        args.putInt(ARG_PARAM2, whereId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWhere = getArguments().getString(ARG_PARAM1);
            mWhereId = getArguments().getInt(ARG_PARAM2);
        }

        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_NOTHING_UPDATE);
        mBroadcastIntentFilter.addAction("messageCountUpdate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvshows_list, container, false);
        // The layout's first child is the refresh layout and its second child is the list;
        // reordering the layout breaks these casts.
        recyclerView = (RecyclerView) ((ViewGroup)((ViewGroup) view).getChildAt(0)).getChildAt(1);

        // A group page uses its group id as the list's view id (favorites thus gets 0), and the
        // all-channels page uses a fixed resource id.
        switch (mWhere) {
            case GROUP_CHANNELS:
                recyclerView.setId(mWhereId);
                break;
            default:
                recyclerView.setId(R.id.now_lists);
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        mSwipeRefreshLayout = (SwipeRefreshLayout) ((ViewGroup) view).getChildAt(0);
        mSwipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is turned off, so the spinner only changes through the broadcasts.
        mSwipeRefreshLayout.setEnabled(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        getContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);
        populateLayout();
        super.onResume();
    }

    @Override
    public void onPause() {
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    /*
     * Rellena los arrays de los canales a mostrar
     */
    private void populateLayout() {
        ChannelHandler channelHandler = ChannelHandler.instance(getContext());
        ArrayList<Channel> channelsList = new ArrayList<Channel>();

        // An unknown kind or a group id that the handler no longer has leaves the list empty
        // instead of failing.
        if (mWhere.equals(ALL_CHANNELS)) {
            channelsList = new ArrayList<Channel>(channelHandler.getCategoryChannels(0).values());
        } else if (mWhere.equals(GROUP_CHANNELS)) {
            if (mWhereId.equals(0)) {
                channelsList = new ArrayList<Channel>(channelHandler.getFavoriteChannels().values());
            } else if (channelHandler.isGroup(mWhereId)) {
                channelsList = new ArrayList<Channel>(channelHandler.getGroupChannels(mWhereId).values());
            }
        }

        //Show adapter channels
        if(mChannelAdapter == null || recyclerView.getAdapter() == null) {
            // A new adapter is made the first time, or when the list has no adapter (for example a
            // new view for a kept fragment); otherwise the existing adapter gets the new list.
            mChannelAdapter = new ChannelAdapter((Activity) getContext(), channelsList);
            recyclerView.setAdapter(mChannelAdapter);
        } else {
            mChannelAdapter.updateList(channelsList);
            mChannelAdapter.notifyDataSetChanged();
        }
    }
}
