/*
 * Shows the channels of one group in a reorderable list, opened through opening() with the group
 * id as an intent extra, where id 0 stands for a local favorites group. While resumed, a broadcast
 * receiver listens for channel updates and refreshes the title and list through updateContent. The
 * activity is passed to the adapter as its OnStartDragListener, so onStartDrag hands a view holder
 * to the ItemTouchHelper built in onCreate. The options menu edits or deletes a real group, and
 * the floating button opens the screen for adding channels to this group.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quaratro.guiatvandroid.adapters.GroupAdapter;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.helpers.GroupAdminItemTouchHelperCallback;
import com.quaratro.guiatvandroid.helpers.OnStartDragListener;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.UI;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class GroupActivity extends RegisterUserActivity implements OnStartDragListener {
    /**
     * Intent extra key holding the group id; onCreate reads it back with getInt.
     */
    private static final String GROUP_ID_LABEL = "groupid";

    private ChannelHandler mChannelHandler;
    private GroupAdapter mAdapter;

    private IntentFilter mBroadcastIntentFilter;
    /**
     * Registered only between onResume and onPause, so updates that arrive while paused are picked
     * up by the updateContent call in onResume instead.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)) {
                Bundle bundle = intent.getExtras();
                // Refreshes on every channel update except one whose extras set the groups-moved
                // flag; a broadcast with no extras at all counts as not moved and refreshes.
                if (bundle == null || !bundle.getBoolean(ChannelHandler.EXTRA_PARAM_GROUPS_MOVED, false)) {
                    updateContent();
                }
            }
        }
    };

    private Group mGroup;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Pass 0 to open the favorites pseudo-group instead of a stored group.
     */
    public static void opening(Activity activity, Integer groupId) {
        Intent intent = new Intent(activity, GroupActivity.class);
        intent.putExtra(GROUP_ID_LABEL, groupId);
        ActivityCompat.startActivity(activity, intent, new Bundle());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mChannelHandler = ChannelHandler.instance(this);
        if (extras != null){
            // getInt yields 0 when the key is absent, so an intent carrying extras but no id opens
            // favorites.
            Integer groupId = extras.getInt(GROUP_ID_LABEL);
            if (!groupId.equals(0)){
                // Can be null when no group has this id, which leads to the finish below.
                mGroup = mChannelHandler.getGroup(groupId);
            }else{
                // Favorites is built locally with a translated name and forced id 0, so later code
                // tells it apart by id alone.
                mGroup = new Group(getString(R.string.nav_menu_favorites));
                mGroup.id = 0;
            }
        }
        // mGroup stays null when the intent had no extras or the lookup failed; the activity then
        // closes without building any views.
        if (mGroup == null){
            finish();
        }else {
            mBroadcastIntentFilter = new IntentFilter();
            mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
            setContentView(R.layout.activity_group);
            // Set a Toolbar to replace the ActionBar.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The adapter gets only the group id, and this activity as the listener that starts
            // drags.
            mAdapter = new GroupAdapter(this, mGroup.id, this);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_list);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(this).build());
            ItemTouchHelper.Callback callback =
                    new GroupAdminItemTouchHelperCallback(mAdapter, true, true, true);
            mItemTouchHelper = new ItemTouchHelper(callback);
            // Attaching wires the touch callback to the list, so the callback can act on the
            // adapter's rows.
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.add_group_button);
            Drawable drawable = Drawables.getDrawable(this, R.drawable.ic_add_black_24dp);
            Drawables.drawableTint(this, drawable, R.color.colorWhite);
            fabButton.setImageDrawable(drawable);
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext returns the activity, because inside the listener "this" would be
                    // the click listener.
                    AddChannelsToGrupsActivity.opening((Activity)getContext(),
                            mGroup.id);

                }
            });
        }
    }

    @Override
    protected void onResume() {
        registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);
        // Runs right after registering, so a rename or delete made while paused shows up, or
        // closes the screen, at once.
        updateContent();

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Favorites (id 0) gets no edit or delete menu; for a real group each inflated item is
        // tinted and made visible.
        if (!mGroup.id.equals(0)) {
            getMenuInflater().inflate(R.menu.groups, menu);
            for (int x = 0; x < menu.size(); x++) {
                Drawables.menuIconTint(this, menu.getItem(x), R.color.actionBarIcon);
                menu.getItem(x).setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item that is neither edit nor delete, such as the home/up arrow, falls to the final
        // branch and acts as Back.
        if (item.getItemId() == R.id.action_edit_button) {
            UI.editGroupDialog(this, mGroup.id);
        } else if (item.getItemId() == R.id.action_delete_button) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.action_remove_group));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes the group through the shared handler and then closes, since
                            // this screen has nothing left to show.
                            mChannelHandler.removeGroup(getContext(), mGroup.id);
                            finish();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the activity is not in front.
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called back by the adapter's rows to begin a manual drag on the given holder.
        mItemTouchHelper.startDrag(viewHolder);
    }

    private Context getContext(){
        return this;
    }

    /**
     * Fetches the group again by id so renames show up. If the group was deleted elsewhere, this
     * finishes and returns before the title or adapter are touched, keeping the last group for any
     * later call. Favorites keeps its local object.
     */
    private void updateContent() {
        if (mGroup.id.intValue() != 0){
            Group group = mChannelHandler.getGroup(mGroup.id);
            if (group == null) {
                finish();
                return;
            }
            mGroup = group;
        }
        getSupportActionBar().setTitle(mGroup.name);
        mAdapter.notifyChannelsChange();

    }
        }
