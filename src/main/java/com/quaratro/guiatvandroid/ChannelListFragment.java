/*
 * Shows one day of a ChannelFragment's schedule in a vertical RecyclerView, as one pager page. The
 * page keeps only its tab position. On each resume it pulls that day's shows and day key from the
 * parent. If the parent hands this day a searched start time, it scrolls to that show, and it
 * clicks the show once when the parent still asks for it to be opened. Swipe-to-refresh is
 * forwarded to the parent's onRefresh.
 */
package com.quaratro.guiatvandroid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaratro.guiatvandroid.adapters.TvshowAdapter;
import com.quaratro.guiatvandroid.objects.TvShow;

import java.util.ArrayList;

public class ChannelListFragment extends Fragment {

    private static final String ARG_PARAM0 = "param0";

    /**
     * Tab position from the arguments; it selects this page's shows and also becomes the list's
     * view id, so each page's list gets its own id.
     */
    private Integer mTabPos;
    private RecyclerView mRecyclerList;
    private ChannelFragment parentFragment;

    public static ChannelListFragment newInstance(Integer tabPos) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM0, tabPos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mTabPos = getArguments().getInt(ARG_PARAM0);
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must be a ChannelFragment, since it serves as both data source and refresh
        // listener.
        parentFragment = (ChannelFragment) getParentFragment();
        View view = inflater.inflate(R.layout.fragment_tvshows_list, container, false);
        // Found by position: the layout's first child is the SwipeRefreshLayout, and its second
        // child is the list, so the layout must keep that order.
        mRecyclerList = (RecyclerView) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(1);
        mRecyclerList.setId(mTabPos);
        mRecyclerList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerList.setLayoutManager(llm);
        ((SwipeRefreshLayout) ((ViewGroup) view).getChildAt(0)).setOnRefreshListener(parentFragment);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Both fields are set only in onCreateView.
        if (parentFragment != null && mRecyclerList != null) {
            final ArrayList<TvShow> tvShows = parentFragment.getTvshowList(mTabPos);

            if (tvShows != null) {
                final Long gototime;

                mRecyclerList.setAdapter(new TvshowAdapter(getContext(), tvShows));

                Long tabId = parentFragment.getTabId(mTabPos);

                // Non-zero only on the first resume of the searched day's page.
                gototime = parentFragment.onEmissionStartExist(tabId);
                if (!gototime.equals(0L)) {
                    // Posted so the list has laid out its rows before scrolling.
                    mRecyclerList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvShows != null) {
                                for (int x = 0; x < tvShows.size(); x++) {
                                    TvShow tvs = tvShows.get(x);

                                    // Picks the first show whose start is at or before the
                                    // searched time and whose end is after it. Example: for shows
                                    // 19:00–20:00 and 20:00–21:00 with 20:00 searched, the second
                                    // is chosen, since the first ends at 20:00.
                                    if (tvs != null && tvs.getStart() <= gototime && tvs.getEnd() > gototime) {
                                        ((LinearLayoutManager) mRecyclerList.getLayoutManager()).scrollToPositionWithOffset(x, 0);
                                        if (parentFragment.openSelectedTvshow()) {
                                            final Integer X = x;

                                            // Posted again so the scrolled-to row has a view
                                            // holder; a row without a holder or item view is not
                                            // clicked.
                                            mRecyclerList.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mRecyclerList != null) {
                                                        if (!(mRecyclerList.findViewHolderForAdapterPosition(X) == null) && ((TvshowAdapter.ViewHolder) mRecyclerList.findViewHolderForAdapterPosition(X)).item != null)
                                                            ((TvshowAdapter.ViewHolder) mRecyclerList.findViewHolderForAdapterPosition(X)).item.performClick();
                                                    }
                                                }
                                            });
                                        }
                                        // Stops at the first match, so at most one row is scrolled
                                        // to.
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
