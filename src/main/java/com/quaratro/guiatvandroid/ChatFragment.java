/*
 * Shows one chat room. onCreate registers the room with ChatHandler, and the view fills a ChatView
 * with its messages, then posts new messages or abuse reports over HTTP. While resumed it appends
 * messages from "messageReceived" broadcasts and tracks the Facebook profile, so the input cover,
 * send button and picture follow the login state. onPause undoes both and hands the Chat to
 * setChatLast. A long press on a message swaps the main toolbar for a message toolbar until the
 * row is unselected. The room id travels in the ARG_PARAM1 argument, which newInstance, opening
 * and attachFragment all set.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.widget.LoginButton;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Chat;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;
import com.quaratro.guiatvandroid.utils.UI;
import com.quaratro.guiatvandroid.views.ChatView;
import com.quaratro.guiatvandroid.views.ProfilePictureView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {
    /**
     * Created in onViewCreated, started in onResume and stopped in onPause, so those calls rely on
     * onViewCreated having run first.
     */
    ProfileTracker profileTracker;
    /**
     * Argument key for the room id; onCreate uses the same id to pick both the Chat and the
     * Channel.
     */
    public static final String ARG_PARAM1 = "param1";
    /**
     * Tag for the fragment in the detail container; the leave-chat handler and
     * backFragmentNavigation look it up by this tag.
     */
    public static final String FRAGMENT_NAME = "detail_fragment";

    /**
     * Bundle key for the string from chatView.saveState(); onViewCreated restores from it instead
     * of repopulating.
     */
    public static final String CHATVIEW_SAVED_STATUS = "chatViewSavedStatus";

    /**
     * Supplies the toolbar title; mChat supplies the id used for posting, leaving and populating.
     */
    private Channel mChannel;
    private Chat mChat;
    
    private ChatView chatView;
    private View message_tools;
    private View messageOverlay;


    private ChatHandler chatHandler;

    CallbackManager callbackManager;

    /**
     * Registered only between onResume and onPause; it appends the text carried in the extra of
     * the same name as the action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("messageReceived") && chatView != null) {
                chatView.addMessage(intent.getExtras().getString("messageReceived"));
            }
        }
    };

    private IntentFilter mBroadcastIntentFilter;

    public ChatFragment() {
    }

    /**
     * The room id goes into the arguments bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static ChatFragment newInstance(Integer roomId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Makes the detail container visible and replaces its contents with a new fragment tagged
     * FRAGMENT_NAME. The activity must be an AppCompatActivity with a detail_fragment view. commit
     * is asynchronous, so the returned fragment has not yet run onCreate.
     */
    public static ChatFragment opening(Activity activity, Integer channelId){
        ChatFragment fragment = newInstance(channelId);

        activity.findViewById(R.id.detail_fragment).setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.detail_fragment, fragment, FRAGMENT_NAME);
        fragmentTransaction.commit();

        return fragment;
    }

    /**
     * Takes the same steps as opening: show the container, replace its contents under
     * FRAGMENT_NAME, and commit asynchronously.
     */
    public static ChatFragment attachFragment(Activity activity, Integer roomId){
        ChatFragment fragment = newInstance(roomId);

        activity.findViewById(R.id.detail_fragment).setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.detail_fragment, fragment, FRAGMENT_NAME);
        fragmentTransaction.commit();

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The LoginButton is bound to this fragment with setFragment, so its login result arrives
        // here and must reach the CallbackManager created in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter matches only the action the receiver checks for.
        mBroadcastIntentFilter = new IntentFilter();
        mBroadcastIntentFilter.addAction("messageReceived");

        final ChannelHandler channelHandler =  ChannelHandler.instance(getContext());

        // Fades apply only outside ChatActivity and only from API 21, where the transition
        // framework exists.
        if (!(getActivity() instanceof ChatActivity) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));

            setEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
        }

        // Without arguments, chatHandler, mChat and mChannel all stay null.
        if (getArguments() != null) {
            final Integer roomId = getArguments().getInt(ARG_PARAM1);

            chatHandler = ChatHandler.instance(getContext());
            
            // registerChat returns the Chat for this room; leaving the chat later calls
            // unregisterChat with the same id.
            mChat = chatHandler.registerChat(getContext(), roomId);

            mChannel = channelHandler.getChannel(roomId);
        }
    }
    
    /**
     * Holds a value only after onCreate has run with arguments.
     */
    public Integer getChatId() {
        return mChat.id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        MainActivityBase.drawerMenuControl(getContext());

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        chatView = (ChatView) view.findViewById(R.id.chat_view);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.chat);

        Menu chatMenu = toolbar.getMenu();

        // Tints each chat-menu icon white in place.
        for (int x = 0 ; x < chatMenu.size() ; x++)
            Drawables.drawableTint(getContext(), chatMenu.getItem(x).getIcon(), R.color.colorWhite);

        // Used to hide all the toolbar parent.
        final View toolbarParent = (View) toolbar.getParent();

        message_tools = view.findViewById(R.id.message_tools);

        final Toolbar messageToolbar = (Toolbar) view.findViewById(R.id.message_toolbar);
        messageToolbar.inflateMenu(R.menu.message);

        Menu messageMenu = messageToolbar.getMenu();

        // Tint all the menu icons.
        for (int x = 0 ; x < messageMenu.size() ; x++)
            Drawables.drawableTint(getContext(), messageMenu.getItem(x).getIcon(), R.color.colorWhite);

        messageOverlay = view.findViewById(R.id.message_overlay);

        // The channel looked up in onCreate with the room id provides the title.
        toolbar.setTitle(mChannel.getName());

        // Set arrow icon.
        messageToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        Drawables.drawableTint(getContext(), messageToolbar.getNavigationIcon(), R.color.colorWhite);

        // Back arrow in the chat activity or in portrait, close icon otherwise.
        if (getActivity() instanceof ChatActivity || ((AppActivity) getActivity()).isPortrait){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
        }

        Drawables.drawableTint(getContext(), toolbar.getNavigationIcon(), R.color.colorWhite);

        // Go back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatActivity handles back itself; inside the main activity,
                // backFragmentNavigation pops the fragment by its tag.
                if (getActivity() instanceof ChatActivity) {
                    getActivity().onBackPressed();
                } else {
                    MainActivityBase.backFragmentNavigation(getContext(), FRAGMENT_NAME);
                }
            }
        });

        // Leave the chat.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the delete item reacts, and only after the confirmation dialog's positive
                // button.
                if (item.getItemId() == R.id.action_delete_button) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("\u00bfEst\u00e1s seguro de querer salir del chat?")
                            .setPositiveButton("S\u00ed", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chat is unregistered before the UI closes, so it goes
                                    // even if removing the fragment fails.
                                    chatHandler.unregisterChat(getContext(), mChat.id);

                                    // When the device_type integer resource is 1, the fragment is
                                    // removed from its host by tag; otherwise the whole activity
                                    // finishes.
                                    if (getResources().getInteger(R.integer.device_type) == 1) {
                                        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(ChatFragment.FRAGMENT_NAME);

                                        if (f != null)
                                            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
                                    } else {
                                        getActivity().finish();
                                    }

                                }
                            })
                            .setNegativeButton("No", null).show();
                }

                return false;
            }
        });

        // The long click works like message selection, so enable some more tools.
        chatView.setOnLongClickMessage(new ChatView.OnLongClickMessage() {
            @Override
            public void onSelect(Integer position, final String userId, final String messageId, final View row) {
                // The message tools appear and the main toolbar's parent goes transparent, keeping
                // its layout space.
                message_tools.setVisibility(View.VISIBLE);

                toolbarParent.setAlpha(0);

                // The back arrow and the overlay both unselect the row; onUnselect below then
                // restores the alpha and hides the tools.
                final View.OnClickListener closeMessageMenu = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatView.unselect(row);
                    }
                };

                messageToolbar.setNavigationOnClickListener(closeMessageMenu);
                messageOverlay.setOnClickListener(closeMessageMenu);

                // Hides the first message-menu item when the selected message is the user's own.
                // getProfileId returns "" when logged out, so the item stays visible then.
                messageMenu.getItem(0).setVisible(!getProfileId().equals(userId));

                // The listener is replaced on each selection so it captures this row's messageId
                // and row.
                messageToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Both actions need a logged-in profile; otherwise a dialog says so and
                        // its Ok unselects the row.
                        if (!getProfileId().equals("")) {
                            if (item.getItemId() == R.id.action_report_abuse) {

                                // Four reason strings, in the order their codes are sent.
                                final CharSequence[] reasons = { getContext().getString(R.string.report_message_1),
                                        getContext().getString(R.string.report_message_2),
                                        getContext().getString(R.string.report_message_3),
                                        getContext().getString(R.string.report_message_4) };

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getContext().getString(R.string.report_message));
                                builder.setItems(reasons, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the 0-based index of the chosen reason, so the
                                        // codes sent run from 1 to 4; picking the third reason
                                        // sends 3.
                                        Http.reportMessage(getContext(), messageId, which + 1, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // The chat may have closed meanwhile.
                                                Activity activity = getActivity();
                                                if (activity == null) return;
                                                // Callbacks run off the main thread, so the toast
                                                // and unselect are posted to the UI thread.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getContext(), getContext().getString(R.string.report_message_fail), Toast.LENGTH_SHORT).show();

                                                        chatView.unselect(row);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, final Response response) throws IOException {
                                                try {
                                                    // The body is read and parsed on the callback
                                                    // thread; a body that is not JSON goes to the catch
                                                    // and is reported through onFailure.
                                                    final JSONObject jsonObject = new JSONObject(response.body().string());

                                                    Activity activity = getActivity();
                                                    if (activity == null) return;
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Stays "ko" unless "data" can be read. Success
                                                            // needs both HTTP 200 and data equal to "ok", so a
                                                            // 200 with "ko" still shows the failure toast.
                                                            String r = "ko";

                                                            if (jsonObject != null) {
                                                                try {
                                                                    r = jsonObject.getString("data");
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            if (response.code() == HttpURLConnection.HTTP_OK && r.equals("ok")) {
                                                                Toast.makeText(getContext(), getContext().getString(R.string.report_message_ok), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(getContext(), getContext().getString(R.string.report_message_fail), Toast.LENGTH_SHORT).show();
                                                            }

                                                            // The row is unselected after either toast, closing
                                                            // the message tools.
                                                            chatView.unselect(row);
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    onFailure(call, new IOException(e));
                                                }
                                            }
                                        });
                                    }
                                });
                                builder.show();
                            } else if (item.getItemId() == R.id.action_copy_message) {
                                // Copy the user's message to the input.
                                ((EditText) getView().findViewById(R.id.message_input)).setText(chatView.getText(messageId));

                                // Unselecting closes the message tools after the copy.
                                chatView.unselect(row);
                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                            alert.setTitle(getContext().getString(R.string.must_be_connected));

                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    chatView.unselect(row);
                                }
                            });

                            alert.show();
                        }

                        return false;
                    }
                });
            }

            @Override
            public void onUnselect() {
                toolbarParent.setAlpha(1);

                message_tools.setVisibility(View.GONE);
            }
        });

        // Login button.
        final LoginButton loginButton = (LoginButton) view.findViewById(R.id.login_button_2);
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        callbackManager = CallbackManager.Factory.create();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                setFacebookUserData();
            }
        };

        // A fresh start loads the room from mChat.id and mChat.last; after recreation the saved
        // string rebuilds the view instead.
        if (savedInstanceState == null)
            chatView.populate(mChat.id, mChat.last);
        else
            chatView.restore(savedInstanceState.getString(CHATVIEW_SAVED_STATUS));

        // The dummy covers the input while logged out (setFacebookUserData shows it then) and
        // opens the connect dialog.
        view.findViewById(R.id.message_dummy).setOnClickListener(registerUser);
        view.findViewById(R.id.message_submit).setOnClickListener(sendMessage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing hides the host activity's menu items while this fragment is shown.
        menu.clear();

        UI.tintToolbarMenuItems(((Activity) getContext()), menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker only reports changes while started, so setFacebookUserData runs last here to
        // catch login changes made while paused.
        profileTracker.startTracking();

        getContext().registerReceiver(mBroadcastReceiver, mBroadcastIntentFilter);

        chatView.onResume();
        
        setFacebookUserData();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // The ChatView state is stored as one string under CHATVIEW_SAVED_STATUS.
        outState.putString(CHATVIEW_SAVED_STATUS, chatView.saveState());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Undoes the registration from onResume; each resume registers again.
        getContext().unregisterReceiver(mBroadcastReceiver);

        profileTracker.stopTracking();

        // Hands mChat to the handler on every pause so the chat's state is recorded when the user
        // leaves.
        chatHandler.setChatLast(getContext(), mChat);

        super.onPause();
    }

    /**
     * Returns true only when the message tools were open. In that case it closes them by clicking
     * the overlay, which unselects the row.
     */
    public Boolean closeMessageMenu() {
        Boolean closed = false;

        // If we have the message menu open.
        if (message_tools.getVisibility() == View.VISIBLE) {
            // Close the menu.
            messageOverlay.performClick();

            closed = true;
        }

        return closed;
    }

    /**
     * The user counts as registered only when both a profile and an access token exist.
     * Registered: the dummy hides, the send button gets accent tint and elevation 6, and ChatView
     * gets the profile id. Otherwise the button is grey and flat and ChatView gets "". The picture
     * uses the profile id even without a token.
     */
    private void setFacebookUserData() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Boolean isRegister = profile != null && accessToken != null;

        getView().findViewById(R.id.message_dummy).setVisibility(isRegister ? View.GONE : View.VISIBLE);

        ((ProfilePictureView) getView().findViewById(R.id.myphoto)).setProfile(profile != null ? profile.getId() : "", true);

        ViewCompat.setBackgroundTintList(getView().findViewById(R.id.message_submit), ColorStateList.valueOf(Drawables.getColor(getContext(), isRegister ? R.color.colorAccent : R.color.material_grey_300_2)));

        ViewCompat.setElevation(getView().findViewById(R.id.message_submit), isRegister ? 6f : 0f);

        chatView.setCurrentProfile(isRegister ? profile.getId() : "");
    }

    /**
     * Click handler for the dummy cover; its positive button clicks the login button, and the
     * login result comes back through onActivityResult.
     */
    View.OnClickListener registerUser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());

            alert.setTitle(getContext().getString(R.string.connect_with_facebook_short));

            alert.setMessage(getContext().getString(R.string.must_be_connected));

            alert.setPositiveButton(getContext().getString(R.string.connect), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    getView().findViewById(R.id.login_button_2).performClick();

                    dialog.dismiss();
                }
            });

            alert.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.show();
        }
    };

    /**
     * Returns "" when logged out, and callers compare against "".
     */
    private String getProfileId() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return profile != null && accessToken != null ? profile.getId() : "";
    }

    /**
     * Sends only when logged in. The input is trimmed and cleared at once, and blank text is
     * dropped; "  hi " is sent as "hi".
     */
    View.OnClickListener sendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Profile profile = Profile.getCurrentProfile();
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (profile != null && accessToken != null) {
                final EditText editText = (EditText) getView().findViewById(R.id.message_input);
                final String message = editText.getText().toString().trim();

                editText.setText("");
                
                if (message.length() != 0) {
                    try {
                        Http.putMessage(getContext(), mChat.id, message, new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
                                // Not sent: the message goes back to the input and the error is
                                // shown, unless the chat closed meanwhile.
                                final Activity activity = getActivity();
                                if (activity == null) return;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The failed message goes back into the input.
                                        editText.setText(message);
                                        Toast.makeText(activity, R.string.no_server_conn, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
                                try {
                                    // Read on the callback thread; read or parse errors are only
                                    // logged, so the cleared input is not refilled.
                                    final JSONObject r = new JSONObject(response.body().string()); 

                                    // The chat may have closed meanwhile.
                                    Activity activity = getActivity();
                                    if (activity == null) return;
                                    activity.runOnUiThread(new Runnable() {
                                      public void run() {
                                        // On HTTP 200 the server's "data" string is appended as
                                        // the new message; other codes show nothing.
                                        if (response.code() == HttpURLConnection.HTTP_OK) {
                                            try {
                                                chatView.addMessage(r.getString("data"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                      }
                                    });
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // If putMessage throws, the error is only logged and the input stays
                        // empty.
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
