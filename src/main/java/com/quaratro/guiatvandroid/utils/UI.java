/*
 * Static helpers that connect Android menu items, dialogs and share or browse intents to the
 * channel, chat and group data kept by ChannelHandler and ChatHandler. Favourite buttons are drawn
 * from the handler's current state. Toggling either flips that state at once or, when removing,
 * asks first, then redraws through the same setter. Sharing a show may first load its backdrop
 * through Picasso into a Target held in a static set, then hands subject and body to a system
 * chooser. Group dialogs create or rename a group and report the resulting id, or a dismissal, to
 * an optional callback.
 */
package com.quaratro.guiatvandroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaratro.guiatvandroid.ChatActivity;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChatHandler;
import com.quaratro.guiatvandroid.objects.Chat;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * All members are static, and the only shared state is the set of share targets still waiting for
 * Picasso.
 */
public class UI {

    // Picasso keeps only a weak reference to a Target, so a share's target is held here until
    // one of its callbacks runs.
    private static final HashSet<Target> shareTargets = new HashSet<>();

    /**
     * Shows every item of the menu and tints each icon with the action bar colour, without needing
     * the item count.
     */
    public static void tintToolbarMenuItems(Activity context, Menu menu) {
        // Iterates until getItem throws past the last item
        try {
            int i = 0;
            for (;;) {
                Drawables.menuIconTint(context, menu.getItem(i), R.color.actionBarIcon);
                menu.getItem(i).setVisible(true);
                i++;
            }

        } catch (Exception e) {

        }
    }

    /**
     * A favourite channel gets the filled icon, the remove title and colorSelected; any other
     * channel gets the outline icon, the add title and colorVoid. Size 1 picks the 18dp pair and
     * any other value the 24dp pair, so size 1 on a non-favourite channel gives
     * ic_favorite_border_black_18dp tinted colorVoid.
     */
    public static void setFavoriteButton(Context context, MenuItem item, Integer channelId, ChannelHandler channelHandler,
                                    Integer size, Integer colorVoid, Integer colorSelected) {
        Boolean fav = channelHandler.isFavoriteChannel(channelId);
        Integer ic_active = R.drawable.ic_favorite_black_24dp;
        Integer ic_inactive = R.drawable.ic_favorite_border_black_24dp;

        // Only the value 1 switches to the small icons; the action bar variant passes 0 and keeps
        // 24dp.
        if (size.equals(1)) {
            ic_active = R.drawable.ic_favorite_black_18dp;
            ic_inactive = R.drawable.ic_favorite_border_black_18dp;
        }

        item.setIcon(fav ? ic_active : ic_inactive);
        item.setTitle(fav ? R.string.action_remove_favourites : R.string.action_add_favorite);

        Drawables.menuIconTint(context, item, fav ? colorSelected : colorVoid);
    }

    /**
     * Action bar variant: 24dp icons, with the same action bar tint whether or not the channel is
     * a favourite.
     */
    public static void actionbarSetFavoriteButton(Context context, MenuItem item, Integer channelId, ChannelHandler channelHandler) {
        setFavoriteButton(context, item, channelId, channelHandler, 0, R.color.actionBarIcon, R.color.actionBarIcon);
    }

    /**
     * Channel menu variant: 18dp icons, with a separate tint for favourites so the state is
     * visible by colour too.
     */
    public static void channelMenuSetFavoriteButton(Context context, MenuItem item, Integer channelId, ChannelHandler channelHandler) {
        setFavoriteButton(context, item, channelId, channelHandler, 1, R.color.channelBarIcon, R.color.channelBarIconSelected);
    }

    /**
     * Shows the unread count of the channel's chat as a badge and tints the icon with the accent
     * colour when a chat exists. A click opens the chat screen for the channel, so context must be
     * an Activity for the cast in the listener.
     */
    public static void channelMenuSetChatButton(final Context context, final MenuItem item, final Integer channelId, final ChatHandler chatHandler) {
        Chat chat = chatHandler.getChat(context, channelId);
        // With no chat the badge still appears, showing "0".
        int count = chat != null ? chat.unread : 0;

        Drawables.setBadgeCount(context, item, String.format("%d", count));

        Drawables.menuIconTint(context, item, chat != null ? R.color.colorAccent : R.color.channelBarIcon);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clicked) {
                ChatActivity.opening((Activity) context, channelId);
                // The icon keeps the accent tint after opening, even if no chat existed before.
                Drawables.menuIconTint(context, item, R.color.colorAccent);
                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs after this listener.
                return false;
            }
        });
    }

    /**
     * Adding a favourite happens immediately, while removing one first shows a yes/no dialog and
     * only the yes button changes anything. Both paths toggle in the handler, call
     * updateFavorites, then redraw through setFavoriteButton so icon, title and tint follow the
     * new state.
     */
    public static void toggleFavoriteButton(final Context context, final MenuItem item, final Integer channelId, final ChannelHandler channelHandler,
                                            final Integer size, final Integer colorVoid, final Integer colorSelected) {
        if (channelHandler.isFavoriteChannel(channelId)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.action_remove_favourites));
            alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            channelHandler.toogleFavorites(context, channelId);
                            channelHandler.updateFavorites(context);
                            // The redraw reads the state back from the handler instead of assuming
                            // the toggle took effect.
                            setFavoriteButton(context, item, channelId, channelHandler, size, colorVoid, colorSelected);
                        }
                    });
            alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Choosing no leaves both the favourite and its icon unchanged.
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            channelHandler.toogleFavorites(context, channelId);
            channelHandler.updateFavorites(context);
            setFavoriteButton(context, item, channelId, channelHandler, size, colorVoid, colorSelected);
        }
    }

    /**
     * Action bar sizing and colours for the toggle, matching actionbarSetFavoriteButton.
     */
    public static void actionbarToggleFavoriteButton(final Context context, final MenuItem item, final Integer channelId, final ChannelHandler channelHandler) {
        toggleFavoriteButton(context, item, channelId, channelHandler, 0, R.color.actionBarIcon, R.color.actionBarIcon);
    }

    /**
     * Channel menu sizing and colours for the toggle, matching channelMenuSetFavoriteButton.
     */
    public static void channelMenuToggleFavoriteButton(final Context context, final MenuItem item, final Integer channelId, final ChannelHandler channelHandler) {
        toggleFavoriteButton(context, item, channelId, channelHandler, 1, R.color.channelBarIcon, R.color.channelBarIconSelected);
    }

    /**
     * The subject is the show name, and the body is "(subname)", a date line and the web URL on
     * separate lines. The date line fills R.string.date_on_channel with the relative start time
     * and the channel name. With no backdrop it shares at once; otherwise the chooser opens later,
     * from a Picasso callback.
     */
    public static void shareTvShow(final Context context, final TvShow tvShow) {
        final String shareSubject = tvShow.getName();

        String date = String.format(context.getResources().getString(R.string.date_on_channel),
                DateTime.relativeDateTime(context, tvShow.getStart()),
                ChannelHandler.instance(context).getChannel(tvShow.getChannel()).getName());

        final String shareBody = "(" + tvShow.getSubname() + ")\n" + date + "\n" + tvShow.getWebUrl();

        // An empty backdrop string skips the image load entirely.
        if (!tvShow.getBackdrop().equals("")) {
            // Picasso may call back after this method returns, which is why the values used inside
            // are final.
            Target target = new Target() {

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Removing the target drops the strong reference once Picasso has delivered a
                    // result, so the set does not grow with each share.
                    shareTargets.remove(this);
                    // runOnUiThread needs an Activity, so the context passed in must be one.
                    Activity activity = (Activity) context;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is written out by Drawables.shareJpegFromBitmap, and
                                // the returned Uri becomes the thumb argument.
                                UI.share(context, shareSubject, shareBody, Drawables.shareJpegFromBitmap(context, tvShow.getBackdrop(), bitmap));
                            }
                        });
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // A failed load still shares, only without an image.
                    shareTargets.remove(this);
                    Activity activity = (Activity) context;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UI.share(context, shareSubject, shareBody, null);
                            }
                        });
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The target is added before into() so it is held strongly for the whole load.
            shareTargets.add(target);
            Picasso.with(context)
                    .load(tvShow.getBackdrop())
                    .into(target);
        } else {
            share(context, shareSubject, shareBody, null);
        }
    }

    /**
     * Sends a plain-text ACTION_SEND through a system chooser. EXTRA_TEXT puts the subject on its
     * own line before the body, and EXTRA_SUBJECT carries the subject alone for apps that use a
     * separate subject field.
     */
    public static void share(Context context, final String subject, final String body, final Uri thumb) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");
        // createChooser makes the user pick a target every time instead of reusing a default app.
        Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.action_share));

        context.startActivity(openInChooser);
    }

    /**
     * Builds a chooser around an email-type intent and adds one explicit intent per installed app
     * whose package name matches one of the listed substrings. Each matched app gets its own
     * payload: some take subject and body together in EXTRA_TEXT, ".android.keep" takes body and
     * subject apart, and ".android.apps.plus" accepts any type and gets thumb as EXTRA_STREAM when
     * it is not null.
     */
    public static void share_old(Context context, final String subject, final String body, final Uri thumb) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("message/rfc822");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Only apps that accept a plain-text send are considered as extra entries.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // A package containing "android.email" becomes the explicit package of the main intent
            // rather than an extra entry; if several match, the last one in the list wins.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains(".twitter") || packageName.contains(".facebook") || packageName.contains(".mms")
                    || packageName.contains("com.whatsapp") || packageName.contains(".android.apps.plus")
                    || packageName.contains(".android.keep")) {

                Intent intent = new Intent();
                // Setting the component targets that exact activity, so the chooser entry launches
                // it directly.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                if (packageName.contains(".twitter") || packageName.contains(".facebook")
                        || packageName.contains(".mms") || packageName.contains("com.whatsapp")) {
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, subject + "\n" + body);
                }
                else if (packageName.contains(".android.keep")) {
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                else if (packageName.contains(".android.apps.plus")) {
                    intent.setType("*/*");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, subject + "\n" + body);
                    if (thumb != null) {
                        intent.putExtra(android.content.Intent.EXTRA_STREAM, thumb);
                    }
                }
                // LabeledIntent keeps the app's own label and icon, so the extra entry looks like
                // the app in the chooser.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }


        Intent openInChooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.action_share));

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // EXTRA_INITIAL_INTENTS puts the matched apps at the top of the chooser, next to whatever
        // handles the main intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }

    /**
     * Makes a click on the view open url in whichever app handles ACTION_VIEW; a null view is
     * ignored and nothing is attached.
     */
    public static void externalLink(final View logo, final String url) {
        if (logo != null) {
            logo.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {

                    if (v.getContext() != null) {
                        // When no app can open the URL, startActivity throws, and the catch shows
                        // a long toast instead of letting the click crash the app.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            v.getContext().startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(v.getContext(), "No hemos encontrado una aplicaci\u00F3n v\u00E1lida para abrir la URL", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a store search URL whose category segment depends on type: "movies" picks one id and
     * any other value the other. The trimmed query is added URL-encoded as field-keywords, and the
     * link is attached to the view through externalLink.
     */
    public static void amazonIntent(final View logo, String type, String query) {
        if (logo != null) {
            String url = "https://www.amazon.es/s/?tag=AFFILIATE_TAG&rh=n%3A599379031%2Cn%";
            // The base URL ends with '%', and each branch appends "3A" plus an id, which completes
            // a percent-encoded ':' before the category.
            if (type.equals("movies"))
                url += "3A916701031";
            else
                url += "3A665293031";

            try {
                // URLEncoder turns spaces into '+', so a query of " star wars " becomes
                // "star+wars".
                url += "&field-keywords=" + URLEncoder.encode(query.trim(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available on the platform, so this path is not expected; if it
                // ran, the URL would lack the keywords.
                e.printStackTrace();
            }
            externalLink(logo, url);
        }
    }

    /**
     * A null groupId creates a group and any other value renames that group. Creation is refused
     * once 20 or more groups exist: an info dialog with only OK appears and no callback fires.
     * Otherwise a dialog with a name field is shown, and its buttons report to the callback when
     * one is given.
     */
    public static void groupDialog(final Context context, final Integer groupId, final GroupDialogCallback groupDialogCallback) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The limit of 20 applies only to creation; renaming is allowed whatever the group count.
        if (groupId == null && ChannelHandler.instance(context).getGroups().size() >= 20) {
            final View textInputLayout = factory.inflate(R.layout.group_max_dialog, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setView(textInputLayout)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = alertDialog.create();
            dialog.show();

        } else {
            final View textInputLayout = factory.inflate(R.layout.group_dialog, null);

            TextView textView = (TextView) textInputLayout.findViewById(R.id.group_input_action);
            textView.setText(groupId == null ? R.string.add_new_group : R.string.edit_group);

            final EditText input = (EditText) textInputLayout.findViewById(R.id.group_input);
            InputFilter[] fArray = new InputFilter[1];
            // LengthFilter caps the name at 50 characters, including text pasted in.
            fArray[0] = new InputFilter.LengthFilter(50);
            input.setFilters(fArray);

            input.clearFocus();

            // The field is prefilled only when the group exists; an unknown id leaves it empty,
            // but saving still calls editGroup with that id.
            if (groupId != null && ChannelHandler.instance(context).getGroup(groupId) != null) {
                input.setText(ChannelHandler.instance(context).getGroup(groupId).name);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setView(textInputLayout)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // group stays null when newGroup returns null or editGroup returns
                            // false, so onCreateGroup receives null whenever the handler rejects
                            // the name.
                            Integer group = null;
                            ChannelHandler channelHandler = ChannelHandler.instance(context);
                            if (groupId == null) {
                                Group g = channelHandler.newGroup(context, input.getText().toString());
                                if (g != null) {
                                    group = g.id;
                                }
                            } else {
                                if (channelHandler.editGroup(context, groupId, input.getText().toString())) {
                                    group = groupId;
                                }
                            }
                            dialog.dismiss();
                            if (groupDialogCallback != null) {
                                groupDialogCallback.onCreateGroup(group);
                            }
                        }
                    })
                    .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                        // This is the only place onDismissCreate is called, so closing the dialog
                        // some other way reports to neither callback method.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (groupDialogCallback != null) {
                                groupDialogCallback.onDismissCreate();
                            }
                        }
                    });

            final AlertDialog dialog = alertDialog.create();
            // AlertDialog creates its buttons only when shown, so the positive button is looked up
            // and disabled in the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    final Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                    // The button starts disabled even when a name was prefilled, so an edit needs
                    // at least one text change before it can be confirmed.
                    positiveButton.setEnabled(false);
                    input.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Only an empty field disables the button; whitespace-only text counts
                            // as non-empty and can be saved.
                            positiveButton.setEnabled(!s.toString().equals(""));
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Creation dialog whose outcome goes to the given callback.
     */
    public static void addNewGroupDialog(Context context, GroupDialogCallback groupDialogCallback) {
        groupDialog(context, null, groupDialogCallback);
    }

    /**
     * Creation dialog with no callback, for callers that ignore the outcome.
     */
    public static void addNewGroupDialog(Context context) {
        groupDialog(context, null, null);
    }

    /**
     * Rename dialog for an existing group, with no callback.
     */
    public static void editGroupDialog(Context context, Integer groupId) {
        groupDialog(context, groupId, null);
    }

    /**
     * Receives the outcome of groupDialog: onCreateGroup gets the created or renamed group's id,
     * or null if the handler rejected it, and onDismissCreate runs when the user picks no.
     */
    public interface GroupDialogCallback {
        void onCreateGroup(Integer id);
        void onDismissCreate();
    }
}
