/*
 * Shows a tab strip over a pager of channel lists, with two fixed pages (all channels and
 * favorites) followed by one page per group that ChannelHandler reports. onCreateView builds the
 * pager, puts the tab strip into the activity's always-visible bar and links tab and page
 * selection both ways; onDestroyView takes the strip back out. populate runs on resume and on each
 * CHANNELS_ASYNC_UPDATE broadcast. It rebuilds the group tabs when the set of group ids changes
 * and reselects the saved tab by its page id. selectedTab and selectedTabId carry a pending
 * selection from the restored state into populate.
 */
package com.quaratro.guiatvandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Group;

import java.util.ArrayList;

public class ChannelsFragment extends Fragment {
    private static String SELECTED_TAB = "SELECTED_TAB";
    private static String SELECTED_TAB_ID = "SELECTED_TAB_ID";

    /**
     * Pending tab position for populate to select; 0 means nothing is pending, because the first
     * tab is what the pager shows by default anyway.
     */
    private Integer selectedTab = 0;
    /**
     * Page id of the pending selection: 0 or 1 for the fixed pages, otherwise a group id, so the
     * tab can be found again after group positions shift.
     */
    private Long selectedTabId = (long) 0;
    private TabLayout tabLayout;

    private IntentFilter mBroadcastIntentFilter;

    /**
     * Registered only between onResume and onPause, so updates arriving while paused are picked up
     * by the populate call in onResume instead.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)) {
                populate();
            }
        }
    };

    public static ChannelsFragment newInstance() {
        return new ChannelsFragment();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);

        LayoutInflater inflater_tab = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null parent leaves the strip unattached, so it can be added to the activity's bar
        // below rather than to this fragment's layout.
        tabLayout = (TabLayout) inflater_tab.inflate(R.layout.tab_layout, null);

        // Kept hidden while its tabs and listeners are set up, and shown again just before
        // returning.
        tabLayout.setVisibility(View.INVISIBLE);
        // These two tabs match adapter positions 0 and 1; group tabs are appended after them by
        // populate.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getText(R.string.nav_menu_all)));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.nav_menu_favorites));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The tab strip is added to the activity's view, so onDestroyView must remove it.
        // Otherwise every recreation leaves another strip behind.
        getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).setTranslationX(0);
        ((ViewGroup)getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible)).addView(tabLayout);

        ViewPager vpPager = (ViewPager) view.findViewById(R.id.maincontent_viewpager);
        MainContentPagerAdapter adapterViewPager = new MainContentPagerAdapter(getChildFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // The first listener moves the tab indicator when the user swipes, and the second moves
        // the pager when a tab is tapped.
        vpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vpPager));

        // Only stored here; populate applies the selection in onResume, once the group tabs exist.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt(SELECTED_TAB);
            selectedTabId = savedInstanceState.getLong(SELECTED_TAB_ID);
        }
        tabLayout.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Registering before populate lets an update broadcast arriving right after this resume
        // trigger another populate.
        getContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);
        populate();
        super.onResume();
    }

    @Override
    public void onPause() {
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both position and id are saved because the id still finds the right page if the group
        // list has changed by the time it is restored.
        outState.putInt(SELECTED_TAB, tabLayout.getSelectedTabPosition());
        ViewPager vpPager = (ViewPager) getView().findViewById(R.id.maincontent_viewpager);
        MainContentPagerAdapter adapter = (MainContentPagerAdapter) vpPager.getAdapter();
        outState.putLong(SELECTED_TAB_ID, adapter.getItemId(tabLayout.getSelectedTabPosition()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewManager)tabLayout.getParent()).removeView(tabLayout);
    }

    /**
     * Called from onResume and the receiver, so it needs a live view; it compares the adapter's
     * group ids with the handler's and rebuilds the tabs only when they differ.
     */
    public void populate() {
        ViewPager vpPager = (ViewPager) getView().findViewById(R.id.maincontent_viewpager);
        MainContentPagerAdapter adapterViewPager = (MainContentPagerAdapter) vpPager.getAdapter();

        // With no pending selection, the current tab is captured so that a rebuild below can
        // return to it.
        if (selectedTab == 0) {
            selectedTab = tabLayout.getSelectedTabPosition();
            selectedTabId = adapterViewPager.getItemId(selectedTab);
        }

        ChannelHandler channelHandler = ChannelHandler.instance(getContext());

        // Group tabs are added from values() of the same map in the same iteration order, so tab i
        // + 2 matches newTabs.get(i) and adapter position i + 2.
        ArrayList<Integer> newTabs = new ArrayList<Integer>(channelHandler.getGroups().keySet());
        if (!newTabs.equals(adapterViewPager.mTabsIds)) {
            if (adapterViewPager.getCount() > 2) {
                // The adapter count has not changed yet, so this loop runs count - 2 times and
                // always removes index 2; with 5 pages it removes three group tabs and leaves the
                // fixed two.
                for (int i = 2; i < adapterViewPager.getCount(); i++) {
                    tabLayout.removeTabAt(2);
                }
            }
            for (Group group : channelHandler.getGroups().values()) {
                tabLayout.addTab(tabLayout.newTab().setText(group.name));
            }
            adapterViewPager.addTabs(newTabs);
            // After a rebuild the old position may point at a different group, so the view resets
            // to the first page and the pending selection moves to the page of the same id, if
            // it is still there.
            vpPager.setCurrentItem(0);
            selectedTab = 0;
            // Example: selectedTabId 9 and new ids [7, 9] give getItemId(3) == 9, so selectedTab
            // becomes 3; if 9 is gone, selectedTab stays 0 and the first page remains shown.
            for (int i = 1; i < adapterViewPager.getCount(); i++)
                if (adapterViewPager.getItemId(i) == selectedTabId) selectedTab = i;
        }

        if (selectedTab > 0) {
            // Selecting the tab also moves the pager through the ViewPagerOnTabSelectedListener;
            // resetting to 0 clears the pending selection so later populate calls do not force it
            // again.
            tabLayout.getTabAt(selectedTab).select();
            selectedTab = 0;
        }
    }

    /**
     * Pages 0 and 1 are fixed; each later page shows the group whose id is stored at position -
     * NUM_ITEMS in mTabsIds.
     */
    private class MainContentPagerAdapter extends FragmentPagerAdapter {

        private int NUM_ITEMS = 2;
        /**
         * Public so populate can compare it with the handler's current ids before rebuilding.
         */
        public ArrayList<Integer> mTabsIds = new ArrayList<Integer>();

        public MainContentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addTabs(ArrayList<Integer> tabsIds) {
            mTabsIds.clear();
            mTabsIds.addAll(tabsIds);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Example: with mTabsIds [7, 9], position 3 returns 9. FragmentPagerAdapter uses this
            // id to find an existing page fragment, so each group keeps its own fragment.
            switch (position) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                default:
                    return mTabsIds.get(position - NUM_ITEMS);
            }
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS + mTabsIds.size();
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            ChannelsListsFragment fragment;
            switch (position) {
                case 0:
                    fragment = ChannelsListsFragment.newInstance(ChannelsListsFragment.ALL_CHANNELS, 0);
                    break;
                case 1:
                    // The favorites page is a group list with id 0, which ChannelsListsFragment
                    // reads as favorites.
                    fragment = ChannelsListsFragment.newInstance(ChannelsListsFragment.GROUP_CHANNELS, 0);
                    break;
                default:
                    fragment = ChannelsListsFragment.newInstance(ChannelsListsFragment.GROUP_CHANNELS, mTabsIds.get(position - NUM_ITEMS));
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // The tab strip shows the text set on its own tabs, so this title does not appear on
            // those tabs.
            return "Page " + position;
        }
    }
}
