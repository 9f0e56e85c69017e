/*
 * Shows the detail screen for one broadcast: a collapsing header with backdrop, channel logo,
 * rating, timing and overview, plus extra data (tagline, credits, cast, external links and
 * embedded videos) for movies and series. The show arrives as a parcelable argument, and its
 * channel is resolved in onCreate. onViewCreated fills the main info, then uses extra info already
 * on the show, fetches it over HTTP with this fragment as listener, or just reveals the overview.
 * Each video plays in a WebView whose JavaScript bridge opens a full-screen video activity and
 * later seeks the embedded player to the returned position. Calendar read permission drives the
 * alarm toolbar item.
 */
package com.quaratro.guiatvandroid.tablet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaratro.guiatvandroid.AppActivity;
import com.quaratro.guiatvandroid.BaseApplication;
import com.quaratro.guiatvandroid.MainActivity;
import com.quaratro.guiatvandroid.MainActivityBase;
import com.quaratro.guiatvandroid.OtherEmissionsActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.VideoActivity;
import com.quaratro.guiatvandroid.adapters.PersonaAdapter;
import com.quaratro.guiatvandroid.adapters.TvshowAdapter;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ExtrainfoResponseHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.ExtraInfo;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.CalendarEvents;
import com.quaratro.guiatvandroid.utils.Dimens;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;
import com.quaratro.guiatvandroid.utils.UI;
import com.quaratro.guiatvandroid.views.StarsView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the extra-info listener so the handler passed to Http.getExtrainfo reports success or
 * failure back to this fragment.
 */
public class EmisionFragment extends Fragment implements ExtrainfoResponseHandler.OnInfoLoadListener  {

    /**
     * Key for the show in both the arguments bundle and the saved instance state.
     */
    private static final String TVSHOW_LABEL = "tvShow";
    /**
     * Tag used to find this fragment for removal in onViewCreated and to pop it in the toolbar's
     * back handling.
     */
    private static final String FRAGMENT_NAME = "detail_fragment";

    /**
     * Static, so a measured backdrop height is reused by later instances in the same orientation;
     * 0 means not measured yet.
     */
    private static int portraitHeight=0;
    private static int landscapeHeight=0;

    private Channel channel;
    private TvShow mTvshow;
    /**
     * Calendar event id found for this broadcast; 0 means none, which selects the add-alarm icon
     * and, once the show has started, hides the alarm item.
     */
    private Integer calendarEvent = 0;
    /**
     * Video frames are kept across fragment instances by video id, so a recreated screen can move
     * the existing player into its new layout instead of reloading it. The map is cleared and
     * refilled in onSaveInstanceState, read in populateExtraInfo, and cleared when the screen
     * closes for good (onDestroy).
     */
    private static HashMap<String,FrameLayout> webViews = new HashMap<>();
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int READ_CALENDAR_PERMISION = 0;
    private Boolean headerOpen = true;


    /**
     * Packs the show into the arguments so it is restored when the system recreates the fragment;
     * onCreate reads it back under the same key.
     */
    public static EmisionFragment newInstance(Activity activity, TvShow tvShow) {

        EmisionFragment fragment = new EmisionFragment();

        Bundle args = new Bundle();
        args.putParcelable(TVSHOW_LABEL, tvShow);
        fragment.setArguments(args);

        return fragment;
    }
    public static void opening( Activity activity, TvShow tvShow , TvshowAdapter.ViewHolder holder ) {

        // The fragment is registered under FRAGMENT_NAME, which later lookups by tag depend on.
        MainActivity.openFragmentNavigation(activity, newInstance(activity,tvShow),  FRAGMENT_NAME );

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An interstitial is requested on every creation, including recreation after a
        // configuration change.
        MainActivityBase.setNavigationTransitions(this);
        AppActivity activity = (AppActivity)getContext();
        if (activity != null) {
            activity.showInterstitial();
            Bundle extras = getArguments();
            if ( extras != null ) {

                // Records this screen for analytics before the show is read.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance( activity );
                firebaseAnalytics.setCurrentScreen(activity, BaseApplication.PROGRAM, null);

                mTvshow = extras.getParcelable(TVSHOW_LABEL);
                ChannelHandler channelHandler = ChannelHandler.instance(activity);
                // The channel stays null if the handler has no match for the show's channel key,
                // and onViewCreated treats that as an unusable state.
                channel = channelHandler.getChannel(mTvshow.getChannel());
            }
        }
    }

    @Override
    public @Nullable View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        MainActivityBase.drawerMenuControl( getContext() );
        // Not attached to the container here; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.activity_emision, container, false);
        // The name combines channel and start time, so only a view carrying the same transition
        // name animates into the backdrop; channel 5 starting at 1500000000000 gives
        // "backdrop5_1500000000000".
        ViewCompat.setTransitionName(view.findViewById(R.id.backdrop), "backdrop"+mTvshow.getChannel() +"_"+ mTvshow.getStart() );
        ((AppBarLayout.LayoutParams)view.findViewById(R.id.collapsing_toolbar).getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);

        // A saved show takes precedence over the arguments, and its channel is looked up again.
        if (savedInstanceState != null &&
                savedInstanceState.getParcelable(TVSHOW_LABEL) != null) {
            mTvshow = savedInstanceState.getParcelable(TVSHOW_LABEL);
            if (mTvshow != null)
                channel = ChannelHandler.instance(getContext()).getChannel(mTvshow.getChannel());

        }
        // Without a show or channel, the fragment removes itself by tag and returns before
        // populating anything.
        if (mTvshow == null || channel == null) {
            Fragment f = getFragmentManager().findFragmentByTag(FRAGMENT_NAME);
            if (f != null) {
                getFragmentManager().beginTransaction().remove(f).commit();
                return;
            }
        }

        populateMainInfo();
        // Only these two exact type strings have extra info; any other type only shows its
        // overview.
        if (mTvshow.getType().equals("movies") || mTvshow.getType().equals("series")) {
            if (mTvshow.getExtraInfo() != null)
                populateExtraInfo();
            else {
                // The fetch happens only when the helper allows it for the current network and the
                // user's extra-info preference; otherwise the plain overview is shown.
                if ( Http.showOnConditionalNetwork( getActivity(), AppSharedPreferences.showExtraInfo( getActivity() ) ))
                    loadData();
                else
                    putOverview();
            }
        } else {
            putOverview();
        }
        // Syncs the alarm icon with the calendar if read permission is already granted.
        CheckEmisionEvent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the calendar request is handled; other codes fall through with no action.
        switch (requestCode) {
            case READ_CALENDAR_PERMISION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // The event id is refreshed first so onSendToCalendarClick receives the
                    // current id, not the one cached before permission existed.
                    CheckEmisionEvent();
                    CalendarEvents.onSendToCalendarClick(getActivity(), calendarEvent, mTvshow, ChannelHandler.instance( getActivity() ));

                }
                // An empty or denied result ends here without touching the calendar.
                return;
            }
        }
    }

    @Override
    public void onResume() {

        // Re-checks on every resume, so changes made while the screen was away, for example in the
        // calendar, update the icon.
        if ( ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CALENDAR)
                ==  PackageManager.PERMISSION_GRANTED ) {

            CheckEmisionEvent();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }





    /**
     * Shows a tinted spinner row, then starts the async request; populateExtraInfo hides the row
     * on success and OnInfoFailureSet hides it on failure.
     */
    private void loadData(){

        try {
            Drawables.tintLoader( (ProgressBar)getView().findViewById(R.id.extra_loader) );
            getView().findViewById(R.id.extra_loader_row).setVisibility(View.VISIBLE);
            Http.getExtrainfo( getActivity(), mTvshow.getType(), mTvshow.getId(), true, new ExtrainfoResponseHandler( this ) );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Also called directly from populateMainInfo with the toolbar's own menu, because
     * setHasOptionsMenu(false) keeps the activity's options menu out of it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emision, menu);
        menu.findItem(R.id.action_alarm_button).setIcon( calendarEvent.equals(0) ? R.drawable.ic_alarm_add_black_24dp : R.drawable.ic_alarm_on_black_24dp );
        // With no event and a start time at or before now, there is nothing left to schedule, so
        // the alarm item is hidden.
        if ( calendarEvent == 0 && mTvshow.getStart() <= System.currentTimeMillis()  ){
            menu.findItem(R.id.action_alarm_button).setVisible(false);
        }

        UI.tintToolbarMenuItems( getActivity() ,  menu );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_share_button) {
            UI.shareTvShow( getActivity(), mTvshow );
        } else if (item.getItemId() == R.id.action_schedules_button) {
            OtherEmissionsActivity.opening( getActivity(), mTvshow );
        } else if (item.getItemId() == R.id.action_alarm_button) {
            // Without permission the click only requests it; the calendar action then runs in
            // onRequestPermissionsResult once it is granted.
            if ( ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ){
                requestPermissions(
                        new String[]{Manifest.permission.READ_CALENDAR},
                        READ_CALENDAR_PERMISION);
            } else {
                // Looks up a fresh event id rather than using the cached calendarEvent, so the
                // calendar helper sees the current state.
                CalendarEvents.onSendToCalendarClick(getActivity(), CalendarEvents.getEmisionEvent( getActivity(), mTvshow.getStart(), mTvshow.getEnd(), channel.getName() ), mTvshow, ChannelHandler.instance( getActivity() ));
            }

        } else {
            result =  super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves the show under the same key the arguments use, so onViewCreated can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(TVSHOW_LABEL, mTvshow);
        webViews.clear();
        if (getView() != null) {
            LinearLayout container = (LinearLayout) getView().findViewById(R.id.videocontainer);
            // Each child of the video container is a frame tagged with its video id, which becomes
            // the map key read by populateExtraInfo and onActivityResult.
            for (int x = 0; x < container.getChildCount(); x++) {
                webViews.put((String) container.getChildAt(x).getTag(R.id.video_container), (FrameLayout) container.getChildAt(x));
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches to the UI thread before touching views; a null activity means the fragment is
     * detached, and the data is dropped.
     */
    @Override
    public void OnInfoLoadSet(final String data, final Boolean fromCache) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    // Only if the fragment view still exists
                    View view = getView();
                    if (view != null && mTvshow != null) {
                        // Hands the raw data to the show; populateExtraInfo then reads the result
                        // back through getExtraInfo.
                        mTvshow.setExtraInfo(data);
                        populateExtraInfo();
                    }
                }
            });
        }
    }
    /**
     * On failure the spinner row is hidden and only the plain overview is revealed; no retry is
     * made.
     */
    @Override
    public void OnInfoFailureSet(String errortext, Integer errorstatus) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (getView() == null) {
                    return;
                }
                getView().findViewById(R.id.extra_loader_row).setVisibility(View.GONE);
                putOverview();
            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen that closes for good releases the kept frames, whose web views hold its
        // activity; only a screen about to be recreated still needs them.
        if (isRemoving() || getActivity().isFinishing())
            webViews.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fills the header, toolbar and basic fields; it does nothing when the view or channel is
     * missing.
     */
    private void populateMainInfo(){
        View view = getView();
        if ( view != null && channel != null ) {

            channel.getLogoShadow( getActivity(), ((ImageView) view.findViewById(R.id.channel_logo)));
            ((StarsView) view.findViewById(R.id.rate_stars)).setRate(mTvshow.getRate());

            // Picks the cached height for the current orientation; 0 forces a measurement.
            int height = ((AppActivity) view.getContext()).isLandscape?landscapeHeight:portraitHeight;
            // Backdrop keeps a 16:9 ratio; the height is cached per orientation
            if( height == 0 ) {
                // Posting waits for layout so the backdrop has a real width; a width of 1280 gives
                // 1280 * 9 / 16 = 720.
                view.findViewById(R.id.backdrop).post(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity activity = ((AppActivity) view.getContext());
                        if (activity != null) {
                            int height = view.findViewById(R.id.backdrop).getWidth() * 9 / 16;
                            if (activity.isLandscape)
                                landscapeHeight = height;
                            else
                                portraitHeight = height;
                            // The height is set before the image is loaded so the backdrop already
                            // has its final size.
                            view.findViewById(R.id.backdrop).getLayoutParams().height = height;
                            mTvshow.putBackdroop(activity, (ImageView) view.findViewById(R.id.backdrop));
                        }
                    }
                });
            } else {

                view.findViewById(R.id.backdrop).getLayoutParams().height = height;
                mTvshow.putBackdroop( getActivity(), (ImageView) view.findViewById(R.id.backdrop) );

            }

            view.findViewById(R.id.emission_root).setBackgroundColor(Drawables.getColor(getActivity(), R.color.colorWhite));

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            // The menu is inflated into this fragment's own toolbar below, not into the activity's
            // options menu.
            this.setHasOptionsMenu(false);

            // Back arrow in portrait, close icon otherwise; both are tinted white for the header.
            toolbar.setNavigationIcon( ((AppActivity)getActivity()).isPortrait?R.drawable.ic_arrow_back_black_24dp:R.drawable.ic_clear_black_24dp);
            Drawables.drawableTint(getContext(), toolbar.getNavigationIcon(), R.color.colorWhite);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // backFragmentNavigation returns false when it did not handle the tag, and the
                    // activity's default back then runs.
                    if (!MainActivityBase.backFragmentNavigation( getContext(), FRAGMENT_NAME ))
                        getActivity().onBackPressed();

                }
            });

            // The toolbar menu is filled with the same method the framework would call, and clicks
            // go to the same handler.
            onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
            AppBarLayout appBar = (AppBarLayout) view.findViewById(R.id.appbar);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

            // The listener's only effect is the single-space title set in its constructor.
            appBar.addOnOffsetChangedListener(new OnOffsetChangedListener( collapsingToolbarLayout ));

            ((TextView)view.findViewById(R.id.title)).setText(mTvshow.getName());
            ((TextView)view.findViewById(R.id.subtitle)).setText(mTvshow.getSubname());

            // A preference of 0 means no limit, mapped to Integer.MAX_VALUE.
            Integer overviewLines = AppSharedPreferences.overviewLines(getActivity());
            ((TextView)view.findViewById(R.id.overview)).setMaxLines(overviewLines == 0 ? Integer.MAX_VALUE : overviewLines);
            // The tag holds the current line limit so the click handler can tell whether the text
            // is collapsed or expanded.
            view.findViewById(R.id.overview).setTag(R.id.maxlineset,overviewLines==0?Integer.MAX_VALUE:overviewLines);
            view.findViewById(R.id.overview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView tv = ((TextView)v);

                    // Toggles between the preference and no limit: with 3 lines, a tap sets
                    // MAX_VALUE and the next tap restores 3; with 0, both branches keep it
                    // unlimited.
                    if( (Integer)tv.getTag(R.id.maxlineset) == Integer.MAX_VALUE ) {
                        tv.setTag(R.id.maxlineset,overviewLines==0?Integer.MAX_VALUE:overviewLines);
                        tv.setMaxLines(overviewLines==0?Integer.MAX_VALUE:overviewLines);

                    } else {
                        tv.setTag(R.id.maxlineset,Integer.MAX_VALUE);
                        tv.setMaxLines(Integer.MAX_VALUE);
                    }
                }
            });
            ((TextView)view.findViewById(R.id.overview)).setText(mTvshow.getOverview());

            ((TextView)view.findViewById(R.id.start)).setText(mTvshow.getRelativeStartTime(getActivity()) );
            ((TextView)view.findViewById(R.id.duration)).setText(mTvshow.getDuration(getActivity()) );

            // Live and original-version badges follow the show's flags and are gone otherwise.
            view.findViewById(R.id.live).setVisibility( mTvshow.getLive()?View.VISIBLE:View.GONE );
            //Vos
            view.findViewById(R.id.vos).setVisibility( mTvshow.getVos()?View.VISIBLE:View.GONE );
            // The show fills its own progress bar.
            mTvshow.getOnEmisionBar((ProgressBar) view.findViewById(R.id.on_emision));

            // The purchase link block only applies to movies and series.
            if ( mTvshow.getType().equals("movies") || mTvshow.getType().equals("series") ){

                UI.amazonIntent( view.findViewById(R.id.amazon), mTvshow.getType(), mTvshow.getName() );
                view.findViewById(R.id.amazon_block).setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment; onOffsetChanged does nothing.
     */
    public static class OnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

        OnOffsetChangedListener( CollapsingToolbarLayout collapsingToolbarLayout ){
            // A single space is set as the collapsing title.
            collapsingToolbarLayout.setTitle(" ");
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        }
    }

    /**
     * An empty string marks a missing field; each section is made visible only when it has data,
     * so sections without data keep their layout visibility.
     */
    private void populateExtraInfo(){

        final View view = getView();
        if ( view != null ) {
            final ExtraInfo eI = mTvshow.getExtraInfo();

            if (!eI.tagline.equals("")) {
                TextView tv = (TextView) view.findViewById(R.id.tagline);
                tv.setVisibility(View.VISIBLE);
                tv.setText(mTvshow.getExtraInfo().tagline);
            }

            putOverview();

            if (!eI.original_name.equals("")) {
                // The second child of each row holds the value text.
                TextView tv = (TextView) ((ViewGroup) view.findViewById(R.id.original_title)).getChildAt(1);
                view.findViewById(R.id.original_title).setVisibility(View.VISIBLE);
                tv.setText(eI.original_name);
            }

            if (!eI.director.equals("")) {
                TextView tv = (TextView) ((ViewGroup) view.findViewById(R.id.director)).getChildAt(1);
                view.findViewById(R.id.director).setVisibility(View.VISIBLE);
                tv.setText(eI.director);
            }

            if (!eI.writer.equals("")) {
                TextView tv = (TextView) ((ViewGroup) view.findViewById(R.id.writer)).getChildAt(1);
                view.findViewById(R.id.writer).setVisibility(View.VISIBLE);
                tv.setText(eI.writer);
            }

            // The cast list scrolls horizontally; nested scrolling is off so it does not take
            // vertical scrolling from the surrounding layout.
            if (eI.cast.size() > 0) {
                RecyclerView rv = (RecyclerView) view.findViewById(R.id.cast_container);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                rv.setLayoutManager(llm);

                PersonaAdapter adapter = new PersonaAdapter(getActivity(), eI.cast);
                rv.setAdapter(adapter);

                view.findViewById(R.id.cast_block).setVisibility(View.VISIBLE);
                rv.setNestedScrollingEnabled(false);
            }

            // The external links block appears if at least one of the three ids is present, and
            // each link only for its own id.
            if (!(eI.themdb_id.equals("") && eI.imdb_id.equals("") && eI.thetvdb_id.equals(""))) {

                if (!eI.themdb_id.equals("")) {
                    UI.externalLink(view.findViewById(R.id.themoviedb), eI.themdb_id);
                    view.findViewById(R.id.themoviedb).setVisibility(View.VISIBLE);
                }

                if (!eI.imdb_id.equals("")) {
                    UI.externalLink(view.findViewById(R.id.imdb), eI.imdb_id);
                    view.findViewById(R.id.imdb).setVisibility(View.VISIBLE);
                }

                if (!eI.thetvdb_id.equals("")) {
                    UI.externalLink(view.findViewById(R.id.thetvdb), eI.thetvdb_id);
                    view.findViewById(R.id.thetvdb).setVisibility(View.VISIBLE);
                }
                view.findViewById(R.id.moreinfo_block).setVisibility(View.VISIBLE);
            }

            if (eI.videos.size() > 0) {

                view.findViewById(R.id.youtube).setVisibility(View.VISIBLE);

                final LinearLayout container = (LinearLayout) view.findViewById(R.id.videocontainer);
                // Posted so the container is laid out and its width can size each frame at 16:9.
                container.post(new Runnable() {
                    @Override
                    public void run() {

                        for (int x = 0; x < eI.videos.size(); x++) {
                            // Frames kept in webViews are moved into this layout with their player
                            // intact; others are built fresh.
                            if (webViews.containsKey(eI.videos.get(x))) {
                                restoreVideoFrame( container, eI.videos.get(x) );
                            } else {
                                insertVideoFrame( container, eI.videos.get(x) );
                            }
                        }
                    }
                });
            }

            // Also hides the spinner when extra info was already on the show and no request was
            // made.
            view.findViewById(R.id.extra_loader_row).setVisibility(View.GONE);

        }
    }

    /**
     * Detaches the kept frame from its old parent, which belongs to the previous view, then
     * appends it here; a view can have only one parent.
     */
    private void restoreVideoFrame( View view, String videoId ){

        ((ViewGroup)webViews.get(videoId).getParent()).removeView(webViews.get(videoId));
        ((ViewGroup)view).addView(webViews.get(videoId));

        // Height is recomputed for the new width, for example 800 gives 450, and pushed to the
        // page too, since the player div has its own CSS height.
        Integer height = view.getWidth()*9/16;
        View f = webViews.get(videoId);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) f.getLayoutParams();
        lp.height = height;
        f.setLayoutParams(lp);
        ((WebAppInterface)webViews.get(videoId).getTag(R.id.jsInterfaces)).setHeight(height);

    }

    /**
     * isAdded guards the posted call, which can run after the fragment has left its activity.
     */
    private void insertVideoFrame( View view, String videoId ){

        if ( isAdded() && view != null ){

            Integer height = view.getWidth()*9/16;


            View v = getLayoutInflater().inflate(R.layout.videoframe, null );
            ((ViewGroup)view).addView( v );


            View f = v.findViewById(R.id.video_container);
            // This tag is the id that onSaveInstanceState reads back as the map key.
            f.setTag(R.id.video_container, videoId);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)f.getLayoutParams();
            lp.height = height;
            // 10 dp converted to pixels separates stacked frames.
            lp.topMargin = Dimens.dp2px( getContext(), 10 );
            f.setLayoutParams(lp);

            insertWebviewVideo(v, videoId, height);
        }
    }

    /**
     * Builds an HTML page that loads the YouTube player API and embeds one player; the id is
     * passed through JSONObject.quote so it becomes a valid JavaScript string literal.
     */
    private void insertWebviewVideo( View view,  String videoId, Integer height ){
        // When playback starts, more than a second before the end, the page calls
        // Android.startvideo with the current position; the div height is given in dp because
        // WebView CSS pixels are density independent.
        String frameVideo = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\t<head>\n" +
                "\t\t<title>YoutubeVideo</title>\n" +
                "\t\t<style>document{padding:0px;margin:0px;height:100%;};body{padding:0px;margin:0px;height:100%;}</style>\n" +
                "\t\t<script type=\"text/javascript\" src=\"https://www.youtube.com/player_api\"></script>\n" +
                "\t\t<script type=\"text/javascript\">\n" +
                "\t\t\tvar player; var videoId="+JSONObject.quote(videoId)+";\n" +
                "\t\t\tvar startVideo = function(){ Android.startvideo(videoId, player.getCurrentTime()+''); };\n" +
                "\t\t\tfunction onYouTubePlayerAPIReady() {\n"+
                "\t\t\t\tplayer = new YT.Player('player', {\n" +
                "\t\t\t\t\theight: '100%',\n" +
                "\t\t\t\t\twidth: '100%',\n" +
                "\t\t\t\t\tplayerVars: {'rel':0},\n" +
                "\t\t\t\t\tvideoId: videoId,\n" +
                "\t\t\t\t\tevents:{\n" +

                "\t\t\t\t\t\t\t'onReady':function(event){  player.setVolume(1);  },\n" +

                "\t\t\t\t\t\t\t'onStateChange':function(event){\n" +
                "\t\t\t\t\t\t\t\tswitch (event.data){\n" +
                "\t\t\t\t\t\t\t\t\tcase YT.PlayerState.PLAYING:\n" +
                "\t\t\t\t\t\t\t\t\t\tif( player.getDuration()-1>player.getCurrentTime() )startVideo();\n" +
                "\t\t\t\t\t\t\t\t\tbreak;\n" +
                "\t\t\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t});\t \n" +
                "\t\t\t}\n" +
                "\t\t\tfunction getCurrentTime() { Android.setCurrentTime(player.getCurrentTime()+''); }\n" +
                "\t\t\tfunction seekToTime(seconds) {  player.seekTo(seconds,true);  /*if(seconds>=player.getDuration())player.stopVideo();*/ }\n" +
                "\t\t\tfunction setHeight(height) {  var p = document.getElementById(\"player\"); p.style.height = height+'px';}\n" +
                "\t\t</script>\n" +
                "\t</head>\n"+
                "\t<body>\n" +
                "\t\t<div id=\"player\" style=\"width:100%;height:"+ Dimens.px2dp(getContext(),height)+"px;\"></div>\n" +
                "\t</body>\n"+
                "</html>\t";

        WebView displayYoutubeVideo = (WebView)view.findViewById(R.id.webview);

        // Every navigation from the page is intercepted: sign-in URLs only show a toast, and any
        // other URL is handed to an external viewer; returning true stops the WebView from loading
        // it.
        displayYoutubeVideo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("Click Url", url);
                if (url.startsWith("https://www.youtube.com/signin")) {
                    Toast.makeText(getContext(), "Opción no disponible", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                return true;
            }
        });

        // JavaScript is required both for the player API and for the bridge calls.
        displayYoutubeVideo.getSettings().setJavaScriptEnabled(true);
        WebAppInterface webAppInterface = new WebAppInterface( getContext(), displayYoutubeVideo );
        // The bridge is stored on the frame so restoreVideoFrame and onActivityResult can reach it
        // later through the kept frame.
        view.setTag(R.id.jsInterfaces, webAppInterface );
        // The name must match the Android object the page script calls.
        displayYoutubeVideo.addJavascriptInterface(webAppInterface, "Android");
        displayYoutubeVideo.loadData(frameVideo, "text/html", "utf-8");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("videotime", " "+requestCode+" "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startvideo uses for the video activity.
        if (requestCode == 1 ) {
            if (resultCode == Activity.RESULT_OK) {

                String videoId = data.getStringExtra("videoId");
                // The returned time is in milliseconds; integer division below gives seconds, so
                // 73456 becomes 73.
                Integer currentTime = data.getIntExtra("currentTime", 0);

                // Only frames present in webViews can be reached; the map is filled in
                // onSaveInstanceState.
                if (webViews.containsKey(videoId)) {
                    ((WebAppInterface)webViews.get(videoId).getTag(R.id.jsInterfaces)).seekTo(currentTime/1000);
                }
                Log.v("currentTime" , currentTime+"");
            }
        }
    }

    /**
     * Inner, not static, so its methods can use the fragment's getContext and
     * startActivityForResult.
     */
    public class WebAppInterface {

        Context mContext;
        WebView mWebView;
        private Integer mCurrentTime = 0;

        /** Instantiate the interface and set the context */
        WebAppInterface( Context c, WebView webView  ) {
            mContext = c;
            mWebView = webView;
        }

        /**
         * Called from page script with the position in seconds as text, converted to milliseconds:
         * "12.3456" becomes 12346.
         */
        @JavascriptInterface
        public void startvideo(final String videoId, final String currentTimeStr ) {
            Log.v( "currentTime Start" , currentTimeStr);
            Intent intent = new Intent(getContext(), VideoActivity.class);
            intent.putExtra("videoId", videoId);
            Float time = Float.parseFloat( currentTimeStr );
            Integer currentTime = Math.round( time * 1000);
            intent.putExtra("currentTime", currentTime);
            // The result returns to onActivityResult, which seeks this player to where the
            // full-screen video stopped.
            startActivityForResult(intent, 1);
        }

        /**
         * Receives the reply to getJsCurrentTime's script call and stores the position in
         * milliseconds.
         */
        @JavascriptInterface
        public void setCurrentTime(final String currentTimeStr ) {
            Float time = Float.parseFloat( currentTimeStr );
            mCurrentTime = Math.round( time*1000 );
        }

        @JavascriptInterface
        public void forcePos( ) {
            log("force", "play");
            // Starts playback by running script in the page.
            mWebView.loadUrl("javascript:player.playVideo();");
        }

        @JavascriptInterface
        public void log( final String key, final String value ) {
            Log.v( key , value );
        }

        /**
         * Takes whole seconds and passes them to the page's seekToTime.
         */
        public void seekTo( Integer seconds ){
            mWebView.loadUrl("javascript:seekToTime("+seconds+")");
        }

        /**
         * loadUrl returns before the script runs, so the value returned is whatever setCurrentTime
         * stored last, not the position at call time.
         */
        public Integer getJsCurrentTime( ){
            mWebView.loadUrl("javascript:getCurrentTime();");
            return mCurrentTime;
        }

        /**
         * Pixels are converted to dp to match the CSS units the page uses.
         */
        public void setHeight( Integer height ){
            Log.v("height",""+height);
            mWebView.loadUrl("javascript:setHeight("+ Dimens.px2dp( mContext, height )+ ");");
        }

    }

    /**
     * Reveals the overview only when its text is non-empty.
     */
    private void putOverview(){
        if ( !mTvshow.getOverview().equals("") )
            getView().findViewById(R.id.overview).setVisibility(View.VISIBLE);
    }

    /**
     * Queries the calendar by start, end and channel name; the toolbar changes only when the id
     * differs from the cached one.
     */
    private void CheckEmisionEvent(){

        if ( ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ) {

            Integer newEv = CalendarEvents.getEmisionEvent(getActivity(), mTvshow.getStart(), mTvshow.getEnd(), channel.getName());

            if (!newEv.equals(calendarEvent)) {

                calendarEvent = newEv;
                Toolbar toolbar = (Toolbar)getView().findViewById(R.id.toolbar);
                // The alarm item may be absent if the toolbar menu has not been inflated yet.
                if ( toolbar.getMenu().findItem(R.id.action_alarm_button) != null ) {
                    toolbar.getMenu().findItem(R.id.action_alarm_button).setIcon(calendarEvent.equals(0) ? R.drawable.ic_alarm_add_black_24dp : R.drawable.ic_alarm_on_black_24dp);
                    UI.tintToolbarMenuItems( getActivity(), toolbar.getMenu() );
                }
            }
        }

    }


}
