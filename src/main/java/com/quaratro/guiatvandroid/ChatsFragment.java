/*
 * Lists the user's chats in a RecyclerView backed by ChatsAdapter. The list refreshes on resume
 * and on "messageCountUpdate" broadcasts received while resumed. A floating add button, which
 * opens AddChannelsToGrupsActivity, is inflated into the activity's coordinator layout;
 * onDestroyView removes it again so each view creation leaves one button.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.quaratro.guiatvandroid.adapters.ChatsAdapter;
import com.quaratro.guiatvandroid.helpers.GroupAdminItemTouchHelperCallback;
import com.quaratro.guiatvandroid.utils.Drawables;

import github.nisrulz.recyclerviewhelper.RVHItemDividerDecoration;

public class ChatsFragment extends Fragment {
    private ChatsAdapter mChatsAdapter;
    private FloatingActionButton mFAButton;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onResume and onPause; the adapter check guards against a
            // broadcast arriving before a view exists.
            if (intent.getAction().equals("messageCountUpdate") && mChatsAdapter != null) {
                mChatsAdapter.listUpdated(getContext());
            }
        }
    };

    private IntentFilter mBroadcastIntentFilter;

    public static ChatsFragment newInstance() {
        return new ChatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBroadcastIntentFilter = new IntentFilter();
        // The filter matches only the action the receiver checks for.
        mBroadcastIntentFilter.addAction("messageCountUpdate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groups, container, false);

        // A new adapter is built for each created view.
        mChatsAdapter = new ChatsAdapter(getActivity());

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.group_list);
		recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mChatsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Touch handling comes from GroupAdminItemTouchHelperCallback, attached to the list
        // together with the adapter.
        ItemTouchHelper.Callback callback =
                new GroupAdminItemTouchHelperCallback(mChatsAdapter, false, true, true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(
                new RVHItemDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Inflating with the coordinator layout as root attaches the button to the activity's
        // view, outside this fragment's view. It therefore survives the fragment view unless
        // removed.
        getActivity().getLayoutInflater().inflate(R.layout.floating_add_button, (ViewGroup) getActivity().findViewById(R.id.appMainCoordinatorLayout));
        mFAButton = (FloatingActionButton) getActivity().findViewById(R.id.add_group_button);

        Drawable drawable = Drawables.getDrawable(getContext(), R.drawable.ic_add_black_24dp);
        Drawables.drawableTint(getContext(), drawable, R.color.colorWhite);

        mFAButton.setImageDrawable(drawable);
        mFAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddChannelsToGrupsActivity.opening((Activity) getContext(), 0, true);
            }
        });

        mFAButton.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onDestroyView() {
        ((ViewManager) mFAButton.getParent()).removeView(mFAButton);

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Broadcasts sent while paused are missed, so the list is refreshed on every resume.
        if (mChatsAdapter != null) {
            mChatsAdapter.listUpdated(getContext());
        }

        getContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);
    }

    @Override
    public void onPause() {
        // Undoes the registration from onResume.
        getContext().unregisterReceiver(mBroadcastReceiver);

        super.onPause();
    }
}
