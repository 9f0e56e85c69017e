/*
 * Shows one channel's TV schedule as day tabs, each page a ChannelListFragment child. onResume
 * requests the schedule through Http.getChannel. OnListLoadSet stores the answer in mList, and
 * populate rebuilds Tabs (shows grouped by list day, from today on), the pager adapter and the
 * selected tab. Each child pulls its day's shows back through getTvshowList and getTabId. A child
 * also takes the searched start time from onEmissionStartExist and the open request from
 * openSelectedTvshow, each handed out only once. The options menu lives in the action bar under
 * ChannelActivity and on this fragment's own toolbar elsewhere, and a receiver active between
 * onResume and onPause invalidates it.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;
import com.quaratro.guiatvandroid.utils.UI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class ChannelFragment extends Fragment implements TvshowsResponseHandler.OnListLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Re-read from ChannelHandler in onResume and onRefresh; null when the channel is no longer
     * known, in which case getChannel has already finished the activity.
     */
    private Channel mChannel;
    private Tabs mTabs;
    /**
     * Day key, a starListUnixTime value, of the tab to select on the next populate; 0 selects
     * nothing, since setSelectedTab ignores it.
     */
    private Long mTabSelected = 0L;
    /**
     * Searched start time that a child list scrolls to; onEmissionStartExist clears it when it
     * hands it out, so only the first matching page scrolls.
     */
    private Long mEmissionStart = 0L;
    /**
     * Non-zero while the searched show still has to be opened by a click; openSelectedTvshow
     * clears it.
     */
    private Long mTryToOpen = 0L;
    /**
     * Last loaded schedule, kept while the view is recreated and saved in the instance state, so
     * populate can run before a new answer arrives.
     */
    private ArrayList<TvShow> mList;

    private IntentFilter mBroadcastIntentFilter;
    // Refreshes the options menu when the channels are updated or this channel's message count changes
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // && binds tighter than ||, so a channels update always matches, while a message count
            // update matches only when its id list contains this channel.
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE) ||
                    intent.getAction().equals("messageCountUpdate") &&
                            intent.getExtras().getIntegerArrayList("messageCountUpdate").contains(mChannel.getId())) {
                invalidateOptionsMenu();
            }
        }
    };

    /**
     * An emissionStart of 0 means no searched show: the view then opens on the current day, and
     * nothing is scrolled to or opened.
     */
    public static ChannelFragment newInstance(Integer channelId, Long emissionStart) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("searchedEmissionStart", emissionStart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a time to the key of its list day, the value tabs are grouped and selected by. A
     * preference value of 1, or a missing context, picks DateTime.unixGuideTime; any other value
     * picks DateTime.unixZeroTime. Tabs and every caller go through here, so the keys they compare
     * come from the same rule.
     */
    private Long starListUnixTime(Long start) {
        Context context = getContext();
        if (context != null && !AppSharedPreferences.channelListsStart(context).equals(1))
            return DateTime.unixZeroTime(start, false);
        else
            return DateTime.unixGuideTime(start, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityBase.setNavigationTransitions(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivityBase.drawerMenuControl(getContext());
        View view = inflater.inflate(R.layout.activity_channel, container, false);
        Bundle extras = getArguments();
        Integer channelId = 0;

        // A view recreated from the back stack keeps this fragment's tabs: the searched show was
        // already handled there, so it is not taken from the arguments again.
        if (extras != null) {
            channelId = extras.getInt("channelId", 0);
            if (mTabs == null) {
                mTryToOpen = extras.getLong("searchedEmissionStart", 0);
                mEmissionStart = extras.getLong("searchedEmissionStart", 0);
            }
        }

        // An unknown id finishes the activity and yields null; the menu set-up below checks
        // mChannel before using it.
        mChannel = getChannel(channelId);

        // Built here and registered in onResume, so a view must have been created before the
        // fragment resumes.
        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
        mBroadcastIntentFilter.addAction("messageCountUpdate");
        // Builds the menu at once, so mChannel has to be set on the line above.
        prepareMenu(((Toolbar) view.findViewById(R.id.toolbar)));

        ((TabLayout) view.findViewById(R.id.tablayout)).addOnTabSelectedListener(new OnTabSelectedListener());
        ((ViewPager) view.findViewById(R.id.maincontent_viewpager)).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(((TabLayout) view.findViewById(R.id.tablayout))));

        // On restore the search is dropped, so the list neither scrolls nor reopens the searched
        // show again. The saved schedule and day are read back under the keys onSaveInstanceState
        // wrote them to.
        if (savedInstanceState != null) {
            mEmissionStart = 0L;
            mTryToOpen = 0L;
            mList = savedInstanceState.getParcelableArrayList("searchedEmissionStart");
            mTabSelected = savedInstanceState.getLong("channelId", 0);
        } else if (mTabs == null) {
            // Without a searched time, open on the tab for the current day. Back from the back
            // stack, the day selected at onPause stays.
            if (mEmissionStart == 0L)
                mEmissionStart = DateTime.unixTime();
            // Example: a search for a show starting Tuesday 20:00 selects the Tuesday key; that
            // same time is later handed to the Tuesday page to scroll to.
            mTabSelected = starListUnixTime(mEmissionStart);
        }

        return view;
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onPause, so the receiver only runs while the fragment is
        // resumed.
        getActivity().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);

        // Re-reads the channel because it may have changed while paused; if it is gone, the
        // activity finishes and the rest is skipped.
        mChannel = getChannel(mChannel != null ? mChannel.getId() : 0);

        if (mChannel != null) {
            setTitle(mChannel.getName());

            // A held schedule is shown at once. The request below still runs on every resume with
            // useCache false, and a non-cached answer replaces the schedule.
            if (mList != null)
                populate(mList);
            else
                FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), BaseApplication.CHANNEL, null);

            loadData(mChannel.getId(), false);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The schedule goes under "searchedEmissionStart" and the day under "channelId", the keys
        // onCreateView reads them back from.
        outState.putParcelableArrayList("searchedEmissionStart", mList);

        // Without a view (the fragment is in the back stack) the day selected at onPause is kept.
        if (mTabs != null)
            outState.putLong("channelId", getView() != null ? mTabs.getSelectedTabId() : mTabSelected);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mBroadcastReceiver);

        // Keeps the selected day for a later populate, for onSaveInstanceState without a view, and
        // for a return from the back stack.
        if (mTabs != null)
            mTabSelected = mTabs.getSelectedTabId();

        super.onPause();
    }

    /**
     *
     * Menu control
     *
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Action-bar path, used only under ChannelActivity, where prepareMenu called
        // setHasOptionsMenu; the toolbar path fills its menu through the same private overload.
        inflater.inflate(R.menu.channel, menu);
        this.onCreateOptionsMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void onCreateOptionsMenu(Menu menu) {
        // Set Favorite Button Icon
        if (getContext() != null) {
            ChannelHandler channelHandler = ChannelHandler.instance(getContext());

            // The favorite state and group items are added only while ChannelHandler still knows
            // the channel.
            if (mChannel != null && channelHandler.getChannel(mChannel.getId()) != null) {
                UI.actionbarSetFavoriteButton(getContext(), menu.findItem(R.id.action_favorite_button), mChannel.getId(), channelHandler);

                // Each group becomes a checkable item whose item id is the group id, which lets
                // onOptionsItemSelected recognise it through isGroup. The check shows whether the
                // channel is in that group.
                for (Group group : ChannelHandler.instance(getContext()).getGroups().values())
                    menu.add(R.id.submenu1, group.id, 1, group.name).setCheckable(true).setChecked(channelHandler.isGroupChannel(group.id, mChannel.getId())).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                // Handled by the add_group_button branch, which creates a group holding this
                // channel.
                menu.add(R.id.submenu1, R.id.add_group_button, 2, R.string.action_add_channel_to_new_group).setIcon(R.drawable.ic_add_black_24dp).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER);

                UI.tintToolbarMenuItems(getActivity(), menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        ChannelHandler channelHandler = ChannelHandler.instance(context);
        // Re-read so that a removed channel ends the activity instead of being edited; then no
        // item is handled.
        Channel channel = getChannel(mChannel.getId());

        if (channel != null) {
            // Returns to the current day and sets mEmissionStart to now, so that day's list
            // scrolls to the show airing at this moment. mTryToOpen stays 0, so nothing opens.
            // Without a loaded list nothing changes, but the item still counts as handled.
            if (item.getItemId() == R.id.action_now_button) {
                if (mList != null) {
                    mEmissionStart = DateTime.unixTime();
                    mTabSelected = starListUnixTime(mEmissionStart);
                    populate(mList);
                }
                return true;
            } else if (item.getItemId() == R.id.action_favorite_button) {
                UI.actionbarToggleFavoriteButton(context, item, channel.getId(), channelHandler);
                return true;
            } else if (item.getItemId() == R.id.add_group_button) {
                // The new group's id arrives in onCreateGroup, the channel is added to it, and the
                // groups are passed to updateGroups; dismissing does nothing.
                UI.addNewGroupDialog(context, new UI.GroupDialogCallback() {
                    @Override
                    public void onDismissCreate() {
                    }
                    @Override
                    public void onCreateGroup(Integer group) {
                        channelHandler.getGroup(group).addChannel(channel.getId());
                        channelHandler.updateGroups(context);
                    }
                });
                return true;
            } else if (channelHandler.isGroup(item.getItemId())) {
                // The result of toogleChannel becomes the check state, so the item shows the
                // channel's membership after the toggle.
                item.setChecked(channelHandler.getGroup(item.getItemId()).toogleChannel(channel.getId()));
                channelHandler.updateGroups(context);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        // Reached when getChannel found no channel and has already finished the activity.
        return false;
    }

    /**
     *
     * Tabs stuff
     *
     */

    private class OnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        OnTabSelectedListener() {
        }

        /**
         * Moves the pager to the tapped tab. Together with the TabLayoutOnPageChangeListener added
         * in onCreateView, tabs and pages follow each other both ways.
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            ((ViewPager) getView().findViewById(R.id.maincontent_viewpager)).setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * One page per Tabs entry. getCount reads mTabs, so this adapter is only set by populate,
     * after Tabs is built.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter() {
            super(ChannelFragment.this.getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int i) {
            // A page gets only its position and fetches its shows from this fragment on resume.
            return ChannelListFragment.newInstance(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // The visible tab labels are set by Tabs, which gives each tab its text directly.
            return "Page " + i;
        }
    }

    /**
     *
     * Data stuff
     *
     */

    @Override
    public void OnListLoadSet(final ArrayList<TvShow> lista, final Boolean fromCache) {
        // Null once the fragment is detached, and then the answer is dropped.
        final Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A cached answer fills only an empty schedule, while a fresh answer always
                    // replaces it and rebuilds the tabs. This runs on the UI thread because
                    // populate touches views.
                    if (mList == null || !fromCache) {
                        mList = lista;
                        populate(lista);
                    }
                }
            });
        }
    }

    @Override
    public void OnListFailureSet(String errortext, Integer errorstatus) {
        // A failed request leaves mList and the tabs as they were.
        final Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Reached from a child list's swipe, so mTabs exists; the selected day is kept for the
        // populate that follows the reload.
        mChannel = getChannel(mChannel.getId());
        mTabSelected = mTabs.getSelectedTabId();
        loadData(mChannel.getId(), false);
    }

    /**
     * Does nothing without a view; the callers have already stored the list, so onResume populates
     * it later.
     */
    private void populate(ArrayList<TvShow> lista) {
        if (getView() != null) {
            mTabs = new Tabs(lista);

            ((ViewPager) getView().findViewById(R.id.maincontent_viewpager)).setAdapter(new ContentPagerAdapter());
            // setSelectedTab ignores 0 and any day that is not among the new tabs.
            mTabs.setSelectedTab(mTabSelected);
            ((ViewPager) getView().findViewById(R.id.maincontent_viewpager)).setCurrentItem(mTabs.getTabIndex(mTabSelected));
        }
    }

    /**
     * The answer comes back to this fragment through OnListLoadSet or OnListFailureSet; a
     * JSONException is only printed.
     */
    private void loadData(Integer channelId, Boolean useCache) {
        try {
            Http.getChannel(getContext(), getChannel(channelId).getId(), useCache, new TvshowsResponseHandler(getContext(), this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the id up in ChannelHandler. An unknown id finishes the hosting activity and returns
     * null, so callers must check the result.
     */
    private Channel getChannel(Integer channelId) {
        ChannelHandler channelHandler = ChannelHandler.instance(getContext());
        Channel channel = null;

        if (channelHandler.getChannel(channelId) != null)
            channel = channelHandler.getChannel(channelId);
        else {
            getActivity().finish();
        }

        return channel;
    }

    /**
     * Hands the searched start time, once, to the page whose day matches it. Example: with Tuesday
     * 20:00 searched, the Wednesday page gets 0, while the Tuesday page gets 20:00 and clears it;
     * any later call then gets 0.
     */
    public Long onEmissionStartExist(Long checkTime) {
        Long start = 0L;

        if (!this.mEmissionStart.equals(0L) && starListUnixTime(checkTime).equals(starListUnixTime(this.mEmissionStart))) {
            start = this.mEmissionStart;
            this.mEmissionStart = 0L;
        }

        return start;
    }

    /**
     * One-shot: true only on the first call after a search, then false, so the searched show is
     * clicked at most once.
     */
    public Boolean openSelectedTvshow() {
        Boolean open = false;

        if (!mTryToOpen.equals(0L)) {
            mTryToOpen = 0L;
            open = true;
        }

        return open;
    }

    /**
     * Both helpers need mTabs, which exists once populate has run; the pages that call them are
     * only created by the adapter set there.
     */
    public Long getTabId(Integer tabPos) {
        return mTabs.getTabId(tabPos);
    }

    public ArrayList<TvShow> getTvshowList(Integer tabPos) {
        return mTabs.getTvShows(tabPos);
    }

    /**
     * Groups the schedule by day, in order of first appearance, and builds the tab views; tab
     * position i, the i-th key and pager page i all refer to the same day.
     */
    private class Tabs {
        LinkedHashMap<Long, ArrayList<TvShow>> tabs = new LinkedHashMap<>();

        Tabs(ArrayList<TvShow> showList) {
            // Only a show's start time decides its day, so a show starting in an earlier list day
            // is left out even if it runs into today.
            Long nowZeroT = starListUnixTime(DateTime.unixTime());

            for (TvShow tvShow : showList) {
                Long zeroT = starListUnixTime(tvShow.getStart());

                if (zeroT >= nowZeroT) {
                    if (!tabs.containsKey(zeroT))
                        tabs.put(zeroT, new ArrayList<TvShow>());

                    tabs.get(zeroT).add(tvShow);
                }
            }

            // Tabs are cleared and re-added in key order, each labelled by
            // DateTime.relativeWeekdayMonthday of its key.
            TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tablayout);

            tabLayout.removeAllTabs();

            for (Long zeroT : tabs.keySet())
                tabLayout.addTab(tabLayout.newTab().setText(DateTime.relativeWeekdayMonthday(getContext(), zeroT)));
        }

        public Integer getTabIndex(Long tabId) {
            return new ArrayList<>(tabs.keySet()).indexOf(tabId);
        }

        public Integer getSelectedTabIndex() {
            TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tablayout);

            return tabLayout.getSelectedTabPosition();
        }

        public Long getSelectedTabId() {
            return this.getTabId(this.getSelectedTabIndex());
        }

        /**
         * Out-of-range positions fall back to the last day; this includes -1, which comes back
         * when no tab is selected. With no tabs the result is 0. Example: with three days,
         * position 5 gives the third key.
         */
        public Long getTabId(Integer position) {
            ArrayList<Long> tlist = new ArrayList<>(tabs.keySet());

            if (position >= 0 && position < tlist.size())
                return tlist.get(position);
            else if (tlist.size() > 0)
                return tlist.get(tlist.size() - 1);
            else
                return 0L;
        }

        /**
         * 0 and unknown keys leave the current selection unchanged.
         */
        public void setSelectedTab(Long tabId) {
            if (!tabId.equals(0L) && !getTabIndex(tabId).equals(-1)) {
                TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tablayout);

                tabLayout.getTabAt(getTabIndex(tabId)).select();
            }
        }

        /**
         * With no tabs the key is 0 and the result is null, which the child treats as nothing to
         * show.
         */
        public ArrayList<TvShow> getTvShows(Integer position) {
            return tabs.get(getTabId(position));
        }

        public Integer size() {
            return tabs.size();
        }
    }

    /**
     *  Some hacks!
     *
     */

    public void invalidateOptionsMenu() {
        // Only under ChannelActivity does the menu belong to the activity; elsewhere the toolbar
        // menu was filled once in prepareMenu and is left as it is.
        if (getActivity() instanceof ChannelActivity)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Under ChannelActivity the title goes to the support action bar. Otherwise it goes to this
     * fragment's toolbar and, when the layout has one, to its toolbar_title view.
     */
    public void setTitle(String title) {
        if (getActivity() instanceof ChannelActivity)
            ((AppActivity) getActivity()).getSupportActionBar().setTitle(title);
        else {
            ((Toolbar) getView().findViewById(R.id.toolbar)).setTitle(title);
            if (getView().findViewById(R.id.toolbar_title) != null)
                ((TextView) getView().findViewById(R.id.toolbar_title)).setText(title);
        }
    }

    /**
     * Under ChannelActivity the toolbar becomes the action bar with an up arrow, and the menu is
     * built through the options-menu callbacks.
     */
    public void prepareMenu(Toolbar toolbar) {
        if (getActivity() instanceof ChannelActivity) {
            ((AppActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppActivity) getActivity()) .getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            this.setHasOptionsMenu(true);
        } else {
            // Outside ChannelActivity, the white-tinted back arrow navigates through
            // MainActivityBase.backFragmentNavigation with "upper_content".
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            Drawables.drawableTint(getContext(), toolbar.getNavigationIcon(), R.color.colorWhite);

            toolbar.setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivityBase.backFragmentNavigation(getContext(), "upper_content");
                        }
                    }
            );

            // The menu is inflated and filled directly here, and its clicks go to the same
            // onOptionsItemSelected the action-bar path uses.
            toolbar.inflateMenu(R.menu.channel);
            onCreateOptionsMenu(toolbar.getMenu());
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
        }
    }
}
