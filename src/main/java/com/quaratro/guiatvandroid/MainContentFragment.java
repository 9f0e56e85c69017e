/*
 * Hosts three program pages (now, tonight and grid) in a ViewPager and puts the matching TabLayout
 * into the activity's always-visible bar instead of its own view. The where and whereId arguments
 * pass unchanged to every child fragment. The selected tab index is kept in a static field, so a
 * later view or instance opens on the same tab. Selecting a tab, or the pager creating the current
 * page, reports the screen to Firebase Analytics through trackFragment. On a tablet in landscape,
 * the bar is shifted once the tabs have been measured and is revealed only after that.
 */
package com.quaratro.guiatvandroid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Use the {@link MainContentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainContentFragment extends Fragment {
    /**
     * Argument keys for the where value and its id, written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mWhere;
    private Integer mWhereId;
    /**
     * Static, so every instance in the process shares it: the last tab chosen is restored whenever
     * the tabs are built again.
     */
    private static Integer TAB_POS = 0;
    private TabLayout tabLayout;
    private boolean isTabletDevice = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param where Where to search.
     * @param whereId Where Id.
     * @return A new instance of fragment MainContentFragment.
     */
    public static MainContentFragment newInstance(String where, Integer whereId) {
        // Arguments go in a Bundle rather than fields so the system can rebuild the fragment with
        // the same values.
        MainContentFragment fragment = new MainContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, where);
        args.putInt(ARG_PARAM2, whereId);
        fragment.setArguments(args);
        return fragment;
    }

    public MainContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWhere = getArguments().getString(ARG_PARAM1);
            // getInt gives 0 if the argument is missing.
            mWhereId = getArguments().getInt(ARG_PARAM2);
        }
        // A value of 1 in the device_type integer resource marks a tablet layout.
        isTabletDevice = getResources().getInteger(R.integer.device_type) == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);
        // The tabs are inflated without a parent and attached to the activity's always-visible
        // bar, not to this fragment's view. onDestroyView removes them again.
        LayoutInflater tmpInflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because it is added to the activity's bar below, not to this
        // fragment's view.
        tabLayout = (TabLayout) tmpInflator.inflate(R.layout.tab_layout, null);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getText(R.string.action_now)));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.esta_noche));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.nav_menu_grid));
        // The bar is made transparent before the tabs go in, and shown only once it is placed, so
        // it is not seen in the wrong position.
        getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).setAlpha(0.0f);
        ((ViewGroup) getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible)).addView(tabLayout);
        ViewPager vpPager = (ViewPager) view.findViewById(R.id.maincontent_viewpager);
        MainContentPagerAdapter adapterViewPager = new MainContentPagerAdapter(getChildFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // These two listeners keep pager and tabs in step both ways: a swipe moves the tab
        // indicator, and a tab tap moves the pager.
        vpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListener(vpPager));
        // Tab 0 is already selected when the first tab is added, so only a different saved index
        // needs selecting.
        if (!TAB_POS.equals(0)){
            tabLayout.getTabAt(TAB_POS).select();
        }

        if (isTabletDevice && ((AppActivity)getActivity()).isLandscape ){
            // Posted so it runs after layout, when the widths read inside are measured rather than
            // 0.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    Integer space = ((View)getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).getParent()).getWidth();
                    Integer tabs = tabLayout.getWidth();
                    // If the tabs fit, the bar moves left by half the title width to center the
                    // tabs; for example, space 1200, tabs 800 and title 300 gives a shift of -150.
                    // Otherwise the shift is reset to 0.
                    if (tabs.intValue() < space.intValue()){
                        Integer title = getActivity().findViewById(R.id.toolbar_title).getWidth();
                        getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).setTranslationX(-(title.intValue()/2));
                    }else{
                        getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).setTranslationX(0);
                    }

                    // The short delay lets the new translation be drawn before the bar becomes
                    // visible.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).setAlpha(1.0f);
                        }
                    }, 10);
                }
            });

        }else {
            // Phones and portrait tablets need no shift, so the bar is shown at once.
            getActivity().findViewById(R.id.appMainBarLayoutAllwaysVisible).setAlpha(1.0f);
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides and detaches the tabs from the activity bar so the next view, of this instance or
        // the next one, does not add a second TabLayout.
        tabLayout.setAlpha(0.0f);
        ((ViewGroup)tabLayout.getParent()).removeView(tabLayout);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.v("Middle options menu", "create");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns the where argument read in onCreate, or null if the fragment had no arguments.
     */
    public String getWhere(){
        return mWhere;
    }

    /**
     * Maps a page index to its analytics screen name; any index other than 0, 1 or 2 falls back to
     * the now screen.
     */
    private void trackFragment(Integer position){
        String page = BaseApplication.NOW;
        switch (position) {
            case 0:
                page = BaseApplication.NOW;
                break;
            case 1:
                page = BaseApplication.NIGHT;
                break;
            case 2:
                page = BaseApplication.GRID;
                break;
        }
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), page, null);

    }

    /**
     * Uses the child fragment manager, so the pages belong to this fragment; getItem runs only
     * when a page's fragment is first created.
     */
    private class MainContentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the number of tabs added in onCreateView and the cases in getItem.
         */
        private int NUM_ITEMS = 3;

        public MainContentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount(){
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // The pager also creates pages beside the current one ahead of time, so only the page
            // being shown is reported.
            if (position == ((ViewPager) MainContentFragment.this.getView().findViewById(R.id.maincontent_viewpager)).getCurrentItem()){
                trackFragment(position);
            }

            switch (position) {
                case 0:
                    fragment = TvshowsListFragment.newInstance("now", mWhere, mWhereId);
                    break;
                case 1:
                    fragment = TvshowsListFragment.newInstance("night", mWhere, mWhereId);
                    break;
                case 2:
                    fragment = TvshowsGridFragment.newInstance(mWhere, mWhereId);
                    break;
            }
            // Null only for a position outside 0 to 2, which getCount excludes.
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return "Page " + position;
        }
    }

    /**
     * Drives the pager from tab taps and remembers the choice for the next time the tabs are
     * built.
     */
    private class OnTabSelectedListener implements TabLayout.OnTabSelectedListener{
        ViewPager mViewpager;

        OnTabSelectedListener(ViewPager viewPager){
            mViewpager = viewPager;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Stores the index before moving the pager, so the static field always holds the
            // latest selection.
            TAB_POS = tab.getPosition();
            mViewpager.setCurrentItem(tab.getPosition(), true);
            // A tab tap is reported here, while a page shown on creation is reported from getItem.
            trackFragment(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
