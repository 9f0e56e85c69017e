/*
 * Builds the main screen: the toolbar and drawer set up through AppActivity's onCreate, the drawer
 * menu filled from ChannelHandler's categories and groups, and the main_content area that each
 * drawer item replaces with its section fragment. The drawer menu is rebuilt whenever a channel
 * update broadcast arrives, and the app bar's scrolling is turned into expanded and collapsed
 * broadcasts. The static helpers place fragments in the upper and detail panes as named back stack
 * entries, so the back button and backFragmentNavigation close them in reverse order of opening.
 */
package com.quaratro.guiatvandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Category;
import com.quaratro.guiatvandroid.objects.Group;

/**
 * The main screen: toolbar, navigation drawer and the content the drawer's items open. On tablets
 * it also holds the panes "upper_content" (search, a channel) and "detail_fragment" (a show's
 * detail, other airings, a chat), driven by the static helpers below.
 */
public abstract class MainActivityBase extends AppActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These names are both the fragment tags and the back stack entry names of the two panes;
     * openFragmentNavigation maps DETAIL_FRAGMENT to the detail pane and any other tag to the
     * upper pane.
     */
    public static final String UPPER_CONTENT = "upper_content";
    public static final String DETAIL_FRAGMENT = "detail_fragment";
    /**
     * Tag of the settings fragment, which lives in the framework fragment manager, not the support
     * one.
     */
    private static final String SETTINGS = "settings";

    protected DrawerLayout drawer;
    /**
     * Starts true, matching an app bar that opens fully shown, so the first offset of 0 sends no
     * broadcast.
     */
    private Boolean toolbarExpanded = true;

    @Override
    protected boolean isNavigatorDrawerActivity() {
        return true;
    }

    @Override
    protected String getActivityName() {
        return BaseApplication.NOW;
    }

    @Override
    protected void setUpNavigatorDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title goes in the layout's toolbar_title view instead, which
        // onNavigationItemSelected sets.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ((AppBarLayout) findViewById(R.id.appbar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                headerScroll(MainActivityBase.this, verticalOffset);
            }
        });
    }

    /**
     * Tells the lists whether the toolbar is fully shown, so they allow pull to refresh only
     * then.
     */
    protected void headerScroll(Context context, Integer verticalOffset) {
        // Only an offset of exactly 0 counts as expanded; for example an offset of -40 as the
        // toolbar slides away sends TOOLBAR_COLLAPSE once, and later offsets send nothing until
        // the offset returns to 0.
        Boolean expanded = verticalOffset == 0;
        if (!expanded.equals(toolbarExpanded)) {
            toolbarExpanded = expanded;
            context.sendBroadcast(new Intent(expanded ? "TOOLBAR_EXPANDED" : "TOOLBAR_COLLAPSE"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation only: on recreation the retained DataFragments and the chosen section
        // come back with the fragment managers, and the show link was already handled.
        if (savedInstanceState == null) {
            // Retained holders of the lists, found by the lists' slot names.
            getSupportFragmentManager().beginTransaction()
                    .add(new DataFragment(), TvshowsListFragment.LIST_NOW)
                    .add(new DataFragment(), TvshowsListFragment.LIST_NIGHT).commit();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setCheckedItem(R.id.nav_all);
            // Calling the listener directly opens the all-channels section, as a tap on that item
            // would.
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_all));
            // A show link (UrlIntentActivity) opens its channel's schedule at that show.
            if (getIntent().hasExtra("channelId")) {
                ChannelActivity.opening(this, getIntent().getIntExtra("channelId", 0), getIntent().getLongExtra("searchedEmissionStart", 0L));
            }
        }
        // Runs on every creation, since the category and group items are added in code each time.
        fillDrawerMenu();
        // The upper pane (tablet) shows only while it holds a fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Phone layouts have no upper_content view, so the null check makes this a no-op
                // there.
                View upper = findViewById(R.id.upper_content);
                if (upper != null) {
                    upper.setVisibility(getSupportFragmentManager().findFragmentById(R.id.upper_content) != null ? View.VISIBLE : View.GONE);
                }
            }
        });
        registerReceiver(channelsReceiver, new IntentFilter(ChannelHandler.CHANNELS_ASYNC_UPDATE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(channelsReceiver);
        super.onDestroy();
    }

    /**
     * Each channel update rebuilds the category and group items, since the lists may have changed.
     */
    private final BroadcastReceiver channelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillDrawerMenu();
        }
    };

    /** The drawer lists each category and each group of channels under their headings. */
    private void fillDrawerMenu() {
        ChannelHandler channelHandler = ChannelHandler.instance(this);
        Menu menu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
        SubMenu categories = menu.findItem(R.id.nav_categories).getSubMenu();
        // Clearing first keeps a rebuild from adding each item a second time.
        categories.clear();
        for (Category category : channelHandler.getCategories(this).values()) {
            // The category's ID becomes the menu item id, which onNavigationItemSelected later
            // tests with isCategory; groups below use their id the same way with isGroup.
            categories.add(R.id.nav_main, category.ID, Menu.NONE, category.NAME).setCheckable(true);
        }
        SubMenu groups = menu.findItem(R.id.nav_groups).getSubMenu();
        groups.clear();
        for (Group group : channelHandler.getGroups().values()) {
            groups.add(R.id.nav_main, group.id, Menu.NONE, group.name).setCheckable(true);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        Integer id = item.getItemId();
        ChannelHandler channelHandler = ChannelHandler.instance(this);
        Fragment section = null;
        // Fixed items are tested before the category and group ids, and an id that matches nothing
        // leaves section null.
        if (id == R.id.nav_appsettings) {
            // Settings: a framework PreferenceFragment, so through the framework FragmentManager.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_content);
            if (current != null) {
                // The support fragment in main_content is removed first, so it does not stay under
                // the settings, which sit in the same container through the other manager.
                getSupportFragmentManager().beginTransaction().remove(current).commit();
            }
            getFragmentManager().beginTransaction().replace(R.id.main_content, new SettingsFragmentContent(), SETTINGS).commit();
            ((TextView) findViewById(R.id.toolbar_title)).setText(item.getTitle());
            return true;
        } else if (id == R.id.nav_all) {
            // MainContentFragment takes a list kind and an id; the id is 0 for the kinds that need
            // none.
            section = MainContentFragment.newInstance("all", 0);
        } else if (id == R.id.nav_favourites) {
            section = MainContentFragment.newInstance("favorites", 0);
        } else if (id == R.id.nav_channels) {
            section = ChannelsFragment.newInstance();
        } else if (channelHandler.isCategory(id)) {
            section = MainContentFragment.newInstance("categories", id);
        } else if (channelHandler.isGroup(id)) {
            section = MainContentFragment.newInstance("group", id);
        } else if (id == R.id.nav_groupssettings) {
            section = GroupsFragment.newInstance();
        } else if (id == R.id.nav_chats) {
            section = ChatsFragment.newInstance();
        }
        if (section == null) {
            // Returning false leaves the tapped item unchecked in the drawer.
            return false;
        }
        // Settings were added through the other fragment manager, so replacing main_content here
        // would not remove them.
        removeSettings();
        ((TextView) findViewById(R.id.toolbar_title)).setText(item.getTitle());
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, section).commit();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search_button) {
            SearchResultActivity.opening(this, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Takes the settings out of the main content, if they are shown. */
    private void removeSettings() {
        android.app.Fragment settings = getFragmentManager().findFragmentByTag(SETTINGS);
        if (settings != null) {
            getFragmentManager().beginTransaction().remove(settings).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any pane or screen is closed.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /* Navigation between panes (tablet). */

    /** Puts the fragment in the pane that the tag names, replacing what is there. */
    public static void openFragmentNavigation(Context context, Fragment fragment, String tag) {
        // Any other context, such as a separate screen, is ignored, so nothing opens.
        if (!(context instanceof MainActivityBase)) {
            return;
        }
        MainActivityBase activity = (MainActivityBase) context;
        int pane = DETAIL_FRAGMENT.equals(tag) ? R.id.detail_fragment : R.id.upper_content;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Popping the entry with this name, along with every entry above it, means opening a pane
        // again replaces its entry instead of stacking another; the immediate pop finishes before
        // the replace is queued.
        fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(pane, fragment, tag).addToBackStack(tag).commit();
        // The pane is shown at once, while the commit itself runs later.
        activity.findViewById(pane).setVisibility(View.VISIBLE);
    }

    /**
     * Closes the pane that the tag names or, with a null tag, the last one opened. Returns true
     * when a pane was closed.
     */
    public static boolean backFragmentNavigation(Context context, String tag) {
        if (!(context instanceof MainActivityBase)) {
            return false;
        }
        FragmentManager fragmentManager = ((MainActivityBase) context).getSupportFragmentManager();
        // A null tag pops the newest entry, whichever pane it belongs to; with an empty back stack
        // there is nothing to close.
        if (tag == null) {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                return false;
            }
            fragmentManager.popBackStack();
            return true;
        }
        // A tag with no attached fragment means that pane is already closed.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            return false;
        }
        // This pop, unlike the one in openFragmentNavigation, is queued and runs after the call
        // returns.
        fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    public static void emptyDetailNavigation(Context context) {
        // The result is not needed, so closing an already empty detail pane is a no-op.
        backFragmentNavigation(context, DETAIL_FRAGMENT);
    }

    /** Panes fade in and out. */
    public static void setNavigationTransitions(Fragment fragment) {
        // Setting both transitions makes the fragment fade in when added and fade out when
        // removed.
        fragment.setEnterTransition(new Fade());
        fragment.setExitTransition(new Fade());
    }

    /** A pane that opens closes the drawer. */
    public static void drawerMenuControl(Context context) {
        if (context instanceof MainActivityBase && ((MainActivityBase) context).drawer != null) {
            ((MainActivityBase) context).drawer.closeDrawer(GravityCompat.START);
        }
    }
}
