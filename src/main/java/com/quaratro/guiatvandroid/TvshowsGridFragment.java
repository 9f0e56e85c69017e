/*
 * Shows a TV schedule grid for the where and whereId arguments inside a horizontal scroll view as
 * wide as a time scale. Each horizontal scroll offset is clamped and passed to the scale, the row
 * adapter and the grid's translation, and the day and clock labels show the time at that offset.
 * Adapters are built in a runnable posted to the scroll view, so they use its width. A time to
 * return to is kept in mTime, the static gridSavedScroll and the saved instance state.
 * setMenuVisibility serves as the shown/hidden signal: hiding stores the current time and stops
 * the per-second timer that moves the now marker, and showing scrolls back to that time and calls
 * refreshGrid, which rebuilds both adapters when unixZeroTime of mNow no longer matches that of
 * the current time.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratro.guiatvandroid.adapters.MobileGridAdapterNew;
import com.quaratro.guiatvandroid.adapters.MobileGridScaleAdapter;
import com.quaratro.guiatvandroid.helpers.NoScrollLinearLayoutManager;
import com.quaratro.guiatvandroid.utils.Basic;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.UI;
import com.quaratro.guiatvandroid.views.HorizontalScrollView;
import com.quaratro.guiatvandroid.views.ScaleClock;

import java.util.Timer;
import java.util.TimerTask;

public class TvshowsGridFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String SAVED_TIME = "savedTime";
    private String mWhere;
    private Integer mWhereId;
    /**
     * Last clamped horizontal offset in pixels, read by onPause, setMenuVisibility and
     * onSaveInstanceState to find the time on screen.
     */
    private Integer previousScroll =0;
    /**
     * Time the current scale and row adapters were built from; refreshGrid compares it with the
     * current time, and the now marker is first placed from it.
     */
    private Long mNow;
    /**
     * Pending time to scroll to once visible; smoothScroll consumes and clears it, and hiding the
     * fragment sets it.
     */
    private Long mTime;
    private Menu mMenu;
    private Boolean menuVisibility =false;
    /**
     * Time saved by onPause, read back by the next view creation when no instance state is given.
     */
    private static Long gridSavedScroll;
    /**
     * True from onCreateView until the next refreshGrid, so that call, normally from onResume,
     * only starts the timer instead of rebuilding the adapters just made.
     */
    private Boolean doCreateView =false;
    /**
     * Set while refreshGrid is rebuilding, so a second call during that time does not start
     * another rebuild.
     */
    private Boolean DoRefresh =false;
    /**
     * Total pixel width of the scale adapter; with the viewport width it bounds the scroll clamp.
     */
    private Integer mWidth;
    private ScaleClock scale;
    private TextView clock;
    private View nowField;
    private View clockField;
    private Integer previousNowFieldPosition;
    /**
     * Drives the now marker; non-null only while running, which setNowFielTimer checks before
     * starting another.
     */
    private Timer NowFielTimer;

    public TvshowsGridFragment() {
        // Required empty public constructor
    }

    /**
     * where becomes mWhere and whereId becomes mWhereId in onCreate.
     */
    public static TvshowsGridFragment newInstance(String where, Integer whereId) {
        TvshowsGridFragment fragment = new TvshowsGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, where);
        // whereId is unboxed here, so it must not be null.
        args.putInt(ARG_PARAM2, whereId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mWhere = getArguments().getString(ARG_PARAM1);
            // getInt gives 0 when the key is missing.
            mWhereId = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        doCreateView =true;
        final View v = inflater.inflate(R.layout.fragment_tvshows_grid, container, false);
        setHasOptionsMenu(true);
        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.tvshow_row_refresh);
        // Pull-to-refresh stays off until the posted runnable has installed the row adapter it
        // refreshes.
        swipeRefreshLayout.setEnabled(false);
        nowField = v.findViewById(R.id.now_field);
        ViewGroup.LayoutParams layoutParams = nowField.getLayoutParams();
        // The now marker and the clock field get the same width, taken from
        // Drawables.getScaleDensity.
        layoutParams.width = Drawables.getScaleDensity(getContext());
        nowField.setLayoutParams(layoutParams);
        clockField = v.findViewById(R.id.clock_field);
        layoutParams = clockField.getLayoutParams();
        layoutParams.width = Drawables.getScaleDensity(getContext());
        clockField.setLayoutParams(layoutParams);
        final HorizontalScrollView hsv = v.findViewById(R.id.hscroll);
        final RecyclerView shows = v.findViewById(R.id.tvshow_row);
        scale = v.findViewById(R.id.clock_scale);
        scale.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shows.setLayoutManager(new NoScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        shows.setHasFixedSize(true);
        final TextView clock = v.findViewById(R.id.clock);
        final TextView calen = v.findViewById(R.id.day);
        // Posted to hsv at the end of this method, so it runs once the view is attached and
        // hsv.getWidth() is normally its laid-out width; every adapter below is sized from that
        // width w.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // Null if the fragment was detached before the post ran; nothing is built then.
                if (context != null) {
                    mNow = DateTime.unixTime();
                    final Integer w = hsv.getWidth();
                    final MobileGridAdapterNew gridAdapter = new MobileGridAdapterNew(context, mWhere, mWhereId, mNow, w);
                    shows.setAdapter(gridAdapter);
                    final View grid = v.findViewById(R.id.grid);
                    // The grid is one viewport wide and is moved by translation, while grid_width
                    // is made as wide as the scale so hsv has that much to scroll.
                    setWidth(w, (ViewGroup)grid);
                    scale.setAdapter(new MobileGridScaleAdapter(getContext(), mNow, w));
                    mWidth = ((MobileGridScaleAdapter) scale.getAdapter()).getTotalWidth();
                    setWidth(mWidth, (ViewGroup)v.findViewById(R.id.grid_width));
                    hsv.addOnScrollChangeListener(new HorizontalScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(int l, int t, int oldl, int oldt) {
                            // Clamps the offset to 0..mWidth-w: with mWidth 5000 and w 1000, an l
                            // of 4500 becomes 4000 and an l of -20 becomes 0.
                            previousScroll = (l <=0)?0:(l> mWidth-w)?mWidth-w:l;
                            // Translating the grid by the offset keeps it under the viewport,
                            // while the scale and the rows scroll their content to the same
                            // offset.
                            grid.setTranslationX(previousScroll);
                            scale.scrollToPosition(previousScroll);
                            ((MobileGridAdapterNew) shows.getAdapter()).scrollToPosition(previousScroll);
                            calen.setText(DateTime.relativeWeekdayMonthday(calen.getContext(), scale.getTime(previousScroll)));
                            clock.setText(DateTime.HH_ii(scale.getTime(previousScroll)));
                        }
                    });
                    // These three posts wait a further 250 ms so they act after the new layout;
                    // the first two sync the rows and the grid translation to whatever offset hsv
                    // already has.
                    shows.post(new Runnable() {
                        public void run() {
                            Basic.setTimeout(new Runnable() {
                                public void run() {
                                    gridAdapter.scrollToPosition(hsv.getScrollX());
                                }
                            }, 250);
                        }
                    });
                    grid.post(new Runnable() {
                        public void run() {
                            Basic.setTimeout(new Runnable() {
                                public void run() {
                                     grid.setTranslationX(hsv.getScrollX());
                                }
                            }, 250);
                        }
                    });
                    v.findViewById(R.id.grid_width).post(new Runnable() {
                        public void run() {
                            Basic.setTimeout(new Runnable() {
                                public void run() {
                                    setNowFielTimer();
                                    // Precedence: the saved instance state time (current time if
                                    // the key is absent), then the static time from onPause, then
                                    // mNow.
                                    mTime = (savedInstanceState!=null)?
                                            savedInstanceState.getLong(SAVED_TIME, DateTime.unixTime()):
                                            (gridSavedScroll!=null)?gridSavedScroll:mNow;
                                    // Static, so shared by every instance. The time saved by
                                    // onPause is used by this view creation only.
                                    gridSavedScroll =null;
                                    // Does nothing unless the fragment is visible; otherwise mTime
                                    // stays for setMenuVisibility(true) to use.
                                    smoothScroll(v);
                                }
                            }, 250);
                        }
                    });
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            ((MobileGridAdapterNew) shows.getAdapter()).forceRefresh();
                            // forceRefresh is not awaited; the spinner is stopped at once.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        };
        hsv.post(runnable);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void smoothScroll(View parent) {
        if (menuVisibility && mTime != null) {
            // Copied because mTime is cleared inside the runnable and may change before it runs.
            final Long t =mTime;
            final HorizontalScrollView hsv = parent.findViewById(R.id.hscroll);
            hsv.post(new Runnable() {
                @Override
                public void run() {
                    hsv.scrollTo(scale.time2px(t), 0);
                    mTime = null;
                }
            });
        }
    }

    @Override
    public void onPause() {
        // onResume restarts the timer through refreshGrid when visible.
        cancelNowFielTimer();
            if (scale!=null && previousScroll!=null) {
                Log.v("OnDetach", "" + ((menuVisibility) ? scale.getTime(previousScroll) : mTime));
                // When visible, the time at the current offset is saved; when hidden, the pending
                // mTime, which may be null.
                gridSavedScroll = (menuVisibility) ? scale.getTime(previousScroll) : mTime;
            }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Either rebuilds the adapters or just restarts the now timer, as refreshGrid decides.
        refreshGrid();
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Stored before the view check so smoothScroll and setNowFielTimer see it even before a
        // view exists.
        this.menuVisibility =menuVisible;
        View view = getView();
        if(view != null) {
            if (!menuVisible) {
                if (scale!=null) {
                    // Remembers the time at the current offset, then scrolls hsv to the pixel of
                    // the scale's time at offset 0 so the hidden grid sits at its start.
                    mTime = scale.getTime(previousScroll);
                    view.findViewById(R.id.hscroll).scrollTo(scale.time2px(scale.getTime(0)), 0);
                }
                cancelNowFielTimer();
            }
            else {
                // Scrolls back to the remembered time, then refreshGrid rebuilds or restarts the
                // timer.
                smoothScroll(view);
                refreshGrid();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.v("Bottom options menu", "create");
        Boolean edit =false;
        Boolean search =true;
        // Reads the visibility of the edit and search items already in the menu; if they are
        // absent, edit defaults to hidden and search to shown.
        for (int x = 0; x < menu.size(); x++) {
            if (menu.getItem(x).getItemId() == R.id.action_edit_button) edit = menu.getItem(x).isVisible();
            if (menu.getItem(x).getItemId() == R.id.action_search_button) search = menu.getItem(x).isVisible();
        }
        inflater.inflate(R.menu.grid, menu);
        UI.tintToolbarMenuItems(getActivity(), menu);
        mMenu =menu;
        super.onCreateOptionsMenu(menu, inflater);
        // Reapplies those visibilities after inflating and tinting the grid menu, so items with
        // those ids end as they were before.
        for (int x = 0; x < menu.size(); x++) {
            if (menu.getItem(x).getItemId() == R.id.action_edit_button) menu.getItem(x).setVisible(edit);
            if (menu.getItem(x).getItemId() == R.id.action_search_button) menu.getItem(x).setVisible(search);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View view = getView();
        // The now button smooth-scrolls to the pixel of the current time.
        if (view!=null && item.getItemId() == R.id.action_now_button)
            ((android.widget.HorizontalScrollView)view.findViewById(R.id.hscroll)).smoothScrollTo(scale.time2px(DateTime.unixTime()), 0);
        // Returns true for every item, not only the now button.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        }

    @Override
    public void onDetach() {
        // Removes the now button this fragment's menu added, so it is not left in the menu after
        // detach.
        if (mMenu!=null && mMenu.findItem(R.id.action_now_button)!=null) mMenu.removeItem(R.id.action_now_button);
        super.onDetach();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the time at the current offset when visible, else the pending mTime, else 0; view
        // creation reads it back under SAVED_TIME.
        Long l = 0L;
        if (menuVisibility && scale!=null && previousScroll != null && scale.getTime(previousScroll)!=null) l = scale.getTime(previousScroll);
        else if (mTime!=null) l = mTime;
        outState.putLong(SAVED_TIME, l);
     }

    private void setWidth(Integer width, ViewGroup view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    private void refreshGrid() {
        final View view = getView();
        // Rebuilds only when no rebuild is running, this is not the first call after view
        // creation, a view exists, mNow is set, and unixZeroTime of mNow differs from that of the
        // current time.
        if (!DoRefresh && !doCreateView && view != null && mNow!=null && !DateTime.unixZeroTime(mNow, true).equals(DateTime.unixZeroTime(DateTime.unixTime(), true))) {
            DoRefresh =true;
            mNow = DateTime.unixTime();
            // The scale is rebuilt first from the new mNow; the rows follow in a post after it.
            scale.setAdapter(new MobileGridScaleAdapter(getContext(), mNow, view.findViewById(R.id.hscroll).getWidth()));
            scale.post(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view != null) {
                        // The rows are laid out from the new day too, as the scale is.
                        MobileGridAdapterNew rows = new MobileGridAdapterNew(getContext(), mWhere, mWhereId, mNow, view.findViewById(R.id.hscroll).getWidth());
                        ((RecyclerView) view.findViewById(R.id.tvshow_row)).setAdapter(rows);
                        rows.forceRefresh();
                        view.findViewById(R.id.tvshow_row).post(new Runnable() {
                            @Override
                            public void run() {
                                View view = getView();
                                if (view != null) {
                                    // Once the new rows are set, scrolls to the new mNow and
                                    // restarts the now timer.
                                    view.findViewById(R.id.hscroll).scrollTo(scale.time2px(mNow), 0);
                                    setNowFielTimer();
                                }
                                DoRefresh = false;
                            }
                        });
                    }
                }
            });
        }
        else {
            // No rebuild: restarts the marker timer if visible and ends the after-creation state.
            setNowFielTimer();
            doCreateView =false;
        }
    }

    private void setNowFielTimer() {
        final View view = getView();
        if (menuVisibility) {
            // Creates a timer only while visible and only if none is running. NowFielTimer is
            // assigned inside the posted runnable, which checks again, since the fragment may have
            // been paused or hidden, or another timer started, by the time it runs.
            if (NowFielTimer == null && view!=null)
                view.findViewById(R.id.hscroll).post(new Runnable() {
                    @Override
                    public void run() {
                        if (NowFielTimer != null || !menuVisibility || !isResumed()) return;
                        // Width is read inside the runnable, after layout.
                        final Integer w = view.findViewById(R.id.hscroll).getWidth();
                        NowFielTimer = new Timer();
                        // The marker sits half a viewport right of the time's pixel, minus one:
                        // time2px 300 with w 1080 gives 839.
                        previousNowFieldPosition = scale.time2px(mNow) + w/2 -1;
                        nowField.setTranslationX(previousNowFieldPosition);
                        // The first run waits 1000 - unixTime % 1000, so at a value ending in 250
                        // it comes after 750 ms, then every 1000 ms.
                        NowFielTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer thread; the view is touched only through
                                // runOnUiThread, and only when the pixel changed.
                                final Integer p = scale.time2px(DateTime.unixTime()) + w / 2 - 1;
                                if (!p.equals(previousNowFieldPosition)) {
                                    previousNowFieldPosition = p;
                                    // getContext is null once detached; the cast expects the host
                                    // context to be an Activity.
                                    if (getContext()!=null)
                                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (nowField!=null)
                                                    nowField.setTranslationX(p);
                                            }
                                        });
                                }
                            }
                        }, 1000 - (DateTime.unixTime() % 1000), 1000);
                    }
                });
        }
    }

    private void cancelNowFielTimer() {
        if (NowFielTimer!=null) {
            // cancel stops future runs, purge drops the cancelled task, and the null lets
            // setNowFielTimer start a new timer.
            NowFielTimer.cancel();
            NowFielTimer.purge();
            NowFielTimer = null;
        }
    }
}
