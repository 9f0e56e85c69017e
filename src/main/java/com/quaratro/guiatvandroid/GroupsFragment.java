/*
 * Lists all channel groups in a reorderable list, refreshing the adapter on resume and on
 * channel-update broadcasts unless they are flagged as groups moved. When its view is created, it
 * inflates a floating add button into the host activity's coordinator layout and wires it to a
 * new-group dialog. onDestroyView takes that button out again. Drags started from the adapter's
 * rows go through onStartDrag to the ItemTouchHelper attached to the list.
 */
package com.quaratro.guiatvandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaratro.guiatvandroid.adapters.GroupsAdapter;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.helpers.GroupAdminItemTouchHelperCallback;
import com.quaratro.guiatvandroid.helpers.OnStartDragListener;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.UI;

import github.nisrulz.recyclerviewhelper.RVHItemDividerDecoration;

public class GroupsFragment extends Fragment implements OnStartDragListener{
    private GroupsAdapter mAdapter;
    private IntentFilter mBroadcastIntentFilter;
    /**
     * Active only between onResume and onPause; a broadcast whose extras set the groups-moved flag
     * is ignored, and one with no extras still refreshes.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)){
                Bundle bundle = intent.getExtras();
                if (bundle == null || !bundle.getBoolean(ChannelHandler.EXTRA_PARAM_GROUPS_MOVED, false)) {
                    mAdapter.notifyChannelsChange();
                }
            }
        }
    };
    private ItemTouchHelper mItemTouchHelper;
    private FloatingActionButton mFAButton;

    /**
     * Takes no arguments: the fragment shows every group, so it needs no parameters.
     */
    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }


    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        // Reports the screen to analytics only on a fresh creation, not when the view is rebuilt
        // from saved state, such as after a rotation.
        if (savedInstanceState == null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), BaseApplication.GROUPS_SETTINGS, null);
        }
        // The fragment is handed to the adapter as its drag listener, matching onStartDrag below.
        mAdapter = new GroupsAdapter(getActivity(), this);
        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.group_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager((getActivity())));

        ItemTouchHelper.Callback callback =
                new GroupAdminItemTouchHelperCallback(mAdapter, true, true, true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // getContext here is the host activity's context, because the fragment is attached while
        // its view is created.
        recyclerView.addItemDecoration(
                new RVHItemDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // The button is inflated into the activity's layout rather than into this fragment's view,
        // so the fragment must find it on the activity and remove it itself.
        getActivity().getLayoutInflater().inflate(R.layout.floating_add_button, (ViewGroup) getActivity().findViewById(R.id.appMainCoordinatorLayout));
        mFAButton = (FloatingActionButton) getActivity().findViewById(R.id.add_group_button);
        Drawable drawable = Drawables.getDrawable(getContext(), R.drawable.ic_add_black_24dp);
        Drawables.drawableTint(getContext(), drawable, R.color.colorWhite);
        mFAButton.setImageDrawable(drawable);
        mFAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UI.addNewGroupDialog(getContext());
            }
        });
        // Made visible explicitly on every view creation.
        mFAButton.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        getContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);
        // Refreshes on resume so group changes made on other screens, such as a new group added by
        // the dialog, appear without a broadcast.
        mAdapter.notifyChannelsChange();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Uses the same context as the registration in onResume, as unregistering requires.
        getContext().unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    /**
     * Removes the button that onCreateView added to the activity layout, so creating the view
     * again does not add a second one.
     */
    @Override
    public void onDestroyView(){
        ((ViewManager)mFAButton.getParent()).removeView(mFAButton);
        super.onDestroyView();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
}
