/*
 * Runs an MRAID-style ad page inside the inherited web view and connects the page's requests to
 * native Android actions. initLayout adds a small close hit area, exposes mraidInterface to the
 * page and installs a listener whose callbacks are each posted to handler: close, calendar event,
 * open URL, orientation, custom close, video and store picture. Native state flows back to the
 * page as javascript: URLs through executeJavascript, above all when the page finishes loading and
 * when the layout changes. A picture save that needs the storage permission is parked in
 * pendingPictureUrl and retried from onResume. Calendar events are turned from JSON into an insert
 * intent, with a recurrence rule built by the static join and date helpers.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.api.data.CalendarEvent;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DetachableClickListener;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.MraidDeviceSupportHandler;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;
import com.draratix.android.sdk.utility.OnMraidEventListener;
import com.draratix.android.sdk.utility.Utils;
import com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DraraTixMraidViewController extends DraraTixBaseWebViewController implements DraraTixBaseWebViewController.PageLoadListener {
    /**
     * Patterns tried in order by parseDate. The first needs seconds and the second stops at
     * minutes, and both end in a numeric zone offset such as +0200. Parsing always runs in UTC, so
     * the offset in the string decides the instant.
     */
    private static final String[] dateFormats = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ"};
    /**
     * URL of a picture whose save is waiting on the storage permission. Written in storePicture,
     * then retried and cleared in onResume, or cleared without a retry in onRestart.
     */
    String pendingPictureUrl;
    private final MraidJSInterface mraidInterface;
    /**
     * Invisible 1dp view that acts as the close target. onUseCustomClose hides it when the page
     * draws its own close control.
     */
    private View closeButton;

    /**
     * Stores itself in the inherited viewController field after the base constructor has run. The
     * MRAID interface is only kept here and is wired to the web view later, in initLayout.
     */
    DraraTixMraidViewController(Activity activity, Bundle savedInstanceState, Offer offer, OrientationListener orientationListener, ApiHelper apiHelper, DraraTixWebView webView, OfferViewerHandler offerViewerHandler, OfferJSInterface jsInterface, MraidJSInterface mraidjsInterface) {
        super(activity, savedInstanceState, offer, orientationListener, apiHelper, webView, offerViewerHandler, jsInterface);
        this.mraidInterface = mraidjsInterface;
        viewController = this;
    }

    /**
     * Produces the compact UTC form that the UNTIL part of the recurrence rule uses, with no
     * separators and a literal trailing Z. Any exception is logged and gives null, for example the
     * exception from a null date. The calendar code treats null as a malformed expiration.
     */
    static String formatUtcDate(Date utcTime) {
        String dateString = null;
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = dateFormat.format(utcTime);
        } catch (Exception e) {
            DraraTixLog.e(e.getMessage());
        }
        return dateString;
    }

    /**
     * Maps 0 to 6 onto two-letter day codes, with Sunday as 0. For example {1, 3} gives "MO,WE".
     * Any other value throws. An empty array is rejected up front, which also keeps the
     * trailing-comma removal from running on an empty builder.
     */
    static String joinDaysOfWeek(short[] daysOfWeek) {
        if (daysOfWeek.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the week");
        }
        StringBuilder sb = new StringBuilder();
        for (short i : daysOfWeek) {
            String day;
            switch (i) {
                case 0:
                    day = "SU";
                    break;
                case 1:
                    day = "MO";
                    break;
                case 2:
                    day = "TU";
                    break;
                case 3:
                    day = "WE";
                    break;
                case 4:
                    day = "TH";
                    break;
                case 5:
                    day = "FR";
                    break;
                case 6:
                    day = "SA";
                    break;
                default:
                    throw new IllegalArgumentException("invalid day of the week: " + i);
            }
            sb.append(day + ",");
        }
        // Removes the comma left after the last entry. The array is known to be non-empty, so
        // there is always one to remove.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Rejects 0, anything at or below -31 and anything above 31, so -30..-1 and 1..31 pass through
     * as plain numbers. For example {1, -1} gives "1,-1".
     */
    static String joinDaysOfMonth(short[] daysOfMonth) {
        if (daysOfMonth.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the month");
        }
        StringBuilder sb = new StringBuilder();
        for (short i : daysOfMonth) {
            String day;
            if (i == 0 || i <= -31 || i > 31) {
                throw new IllegalArgumentException("invalid day of the month: " + i);
            }
            day = String.valueOf(i);
            sb.append(day + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Same joining as the day-of-month case, but the bounds are wider. The values -364..-1 and
     * 1..365 are accepted; 0, -365 and below, and 366 and up throw.
     */
    static String joinDaysOfYear(short[] daysOfYear) {
        if (daysOfYear.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the year");
        }
        StringBuilder sb = new StringBuilder();
        for (short i : daysOfYear) {
            String day;
            if (i == 0 || i <= -365 || i > 365) {
                throw new IllegalArgumentException("invalid day of the year: " + i);
            }
            day = String.valueOf(i);
            sb.append(day + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Tries each pattern in turn and returns the first successful parse. A string with only hours
     * and minutes fails the first pattern at the missing seconds and then matches the second. Each
     * failure is logged at debug level. If no pattern matches, the result is null, and callers
     * check for that.
     */
    static Date parseDate(String dateString) {
        Date utcDate = null;
        for (String dateFormat : dateFormats) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                utcDate = format.parse(dateString);
                if (utcDate != null) {
                    break;
                }
            } catch (ParseException pe) {
                DraraTixLog.d(pe.getMessage());
            }
        }
        return utcDate;
    }

    /**
     * Joins month numbers with commas after rejecting 0 and anything above 12. For example {3, 12}
     * gives "3,12". An empty array throws before the builder is used.
     */
    static String joinMonthsOfYear(short[] monthsOfYear) {
        if (monthsOfYear.length == 0) {
            throw new IllegalArgumentException("must have at least 1 month of the year");
        }
        StringBuilder sb = new StringBuilder();
        for (short i : monthsOfYear) {
            String month;
            if (i == 0 || i > 12) {
                throw new IllegalArgumentException("invalid month of the year: " + i);
            }
            month = String.valueOf(i);
            sb.append(month + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Converts the display size and the contentView size from pixels to dp. Both positions are
     * reported at the origin with the content size, the maximum size equals the content size, and
     * the screen size comes from the display. Before layout has run, contentView reports 0 by 0,
     * which is why this is only called after page load or after a layout pass.
     */
    private void sendScreenSizeToJs() {
        DisplayMetrics dm = activity.getBaseContext().getResources().getDisplayMetrics();
        final int screenWidth = (int)DraraTixViewUtilities.convertPixelsToDp(dm.widthPixels, activity.getBaseContext());
        final int screenHeight = (int)DraraTixViewUtilities.convertPixelsToDp(dm.heightPixels, activity.getBaseContext());
        final int width = (int)DraraTixViewUtilities.convertPixelsToDp(contentView.getWidth(), activity.getBaseContext());
        final int height = (int)DraraTixViewUtilities.convertPixelsToDp(contentView.getHeight(), activity.getBaseContext());
        // The typeof guard makes these calls no-ops if the page has not defined draratix yet.
        executeJavascript("if (typeof draratix !== 'undefined') { draratix.setDefaultPosition(0, 0, " + width + ", " + height + ");}");
        executeJavascript("if (typeof draratix !== 'undefined') { draratix.setCurrentPosition(0, 0, " + width + ", " + height + ");}");
        executeJavascript("if (typeof draratix !== 'undefined') { draratix.setMaxSize(" + width + ", " + height + ");}");
        executeJavascript("if (typeof draratix !== 'undefined') { draratix.setScreenSize(" + screenWidth + ", " + screenHeight + ");}");
        executeJavascript("if (typeof draratix !== 'undefined') { draratix.fireSizeChangeEvent(" + width + "," + height + ");}");
    }

    /**
     * Extends the base layout: it adds the close hit area, registers the JS bridge and its event
     * listener, and forwards changes in web view visibility to the page.
     */
    @Override
    final void initLayout() {
        super.initLayout();

        // Tiny close hit area in the top right corner
        closeButton = new View(activity);
        closeButton.setId(Utils.generateViewIdCompat());
        // While the ad is shown, a tap only hides it through onHide. Otherwise the tap runs the
        // full close, which also blanks the page.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (DraraTixMraidViewController.this.isShown) {
                    DraraTixMraidViewController.this.onHide();
                } else {
                    DraraTixMraidViewController.this.close();
                }
            }
        });
        Utils.assertRunningOnMainThread();
        // A 1dp by 1dp square pinned 15dp in from the top-right corner. It sits on top of the web
        // view because it is added after the base layout.
        layout.addView(closeButton, new RelativeLayout.LayoutParams(DraraTixViewUtilities.convertDpToPixel(1, activity), DraraTixViewUtilities.convertDpToPixel(1, activity)) {
            {
                addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                setMargins(0, DraraTixViewUtilities.convertDpToPixel(15, activity), DraraTixViewUtilities.convertDpToPixel(15, activity), 0);
            }
        });
        Utils.assertRunningOnMainThread();
        // A WebView interface added this way becomes visible to page script from the next page
        // load, so it must be registered before the ad page loads.
        webView.addJavascriptInterface(mraidInterface, "mraidJSInterface");
        // Each callback only captures its arguments and posts the real work through handler, so
        // views, dialogs and intents are touched from the handler's thread and not from the thread
        // that delivered the JS call.
        mraidInterface.setOnMraidEventListener(new OnMraidEventListener() {
            @Override
            public final void onClose() {
                handler.post(new Runnable() {
                    public final void run() {
                        if (isShown) {
                            onHide();
                        } else {
                            close();
                        }
                    }
                });
            }

            @Override
            public final void onCreateCalendarEvent(final String eventObject) {
                handler.post(new Runnable() {
                    public final void run() {
                        // Stops early, with only a log line, when Utils reports that no calendar
                        // app is available, so no JSON parsing is attempted.
                        if (!Utils.isCalendarAvailable(activity.getBaseContext())) {
                            DraraTixLog.e("Calendar app is not available on this device");
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            // The JSON is parsed into a CalendarEvent with Gson. Its description
                            // becomes the title and its summary becomes the description. A missing
                            // description or start throws before anything is added to the map.
                            CalendarEvent calendarEvent = gson.fromJson(eventObject, CalendarEvent.class);
                            Map<String, Object> eventMap = new HashMap<String, Object>();
                            if (calendarEvent.getDescription() == null || calendarEvent.getStart() == null) {
                                throw new IllegalArgumentException("missing description or start fields");
                            }
                            eventMap.put("title", calendarEvent.getDescription());

                            // A start that is present but empty falls to the else branch and
                            // throws, as does a start that neither date pattern can parse. The
                            // start is stored as epoch milliseconds.
                            if (calendarEvent.getStart() != null && !TextUtils.isEmpty(calendarEvent.getStart())) {
                                Date start = parseDate(calendarEvent.getStart());
                                if (start == null) {
                                    throw new IllegalArgumentException("calendar start time is malformed");
                                }
                                eventMap.put("beginTime", start.getTime());
                            } else {
                                throw new IllegalArgumentException("calendar start is null");
                            }
                            // The end is optional. It is added only when it is non-empty and
                            // parses. A non-empty end that cannot be parsed aborts the whole
                            // event.
                            if (calendarEvent.getEnd() != null && !TextUtils.isEmpty(calendarEvent.getEnd())) {
                                Date end = parseDate(calendarEvent.getEnd());
                                if (end == null) {
                                    throw new IllegalArgumentException("calendar end time is malformed");
                                }
                                eventMap.put("endTime", end.getTime());
                            }
                            if (calendarEvent.getLocation() != null) {
                                eventMap.put("eventLocation", calendarEvent.getLocation());
                            }
                            if (calendarEvent.getSummary() != null) {
                                eventMap.put("description", calendarEvent.getSummary());
                            }

                            if (calendarEvent.getTransparency() != null) {
                                // The value "transparent" marks the time as free. Any other
                                // non-null value marks it as busy. The value stored is an int
                                // constant, which decides which putExtra overload is used below.
                                eventMap.put("availability", calendarEvent.getTransparency().equals("transparent") ? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY);
                            }
                            if (calendarEvent.getRecurrence() != null) {
                                CalendarEvent.CalendarRepeatRule repeatRule = calendarEvent.getRecurrence();
                                // The rule is built as FREQ first, then INTERVAL, then the BY
                                // lists, then UNTIL, each ending in a semicolon. For example,
                                // weekly with interval 2 and days {1, 3} gives
                                // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;". With a null frequency the
                                // rule stays empty, and an empty string is still stored.
                                StringBuilder rrule = new StringBuilder("");

                                if (repeatRule.getFrequency() != null) {
                                    String frequency = repeatRule.getFrequency();
                                    // -1 marks a missing interval: a zero or negative interval
                                    // leaves INTERVAL out of the rule.
                                    short interval = (repeatRule.getInterval() > 0) ? repeatRule.getInterval() : -1;
                                    if (frequency.equals("daily")) {
                                        rrule.append("FREQ=DAILY;");
                                        if (interval != -1) {
                                            rrule.append("INTERVAL=" + interval + ";");
                                        }
                                    } else if (frequency.equals("weekly")) {
                                        rrule.append("FREQ=WEEKLY;");
                                        if (interval != -1) {
                                            rrule.append("INTERVAL=" + interval + ";");
                                        }
                                        if (repeatRule.getDaysInWeek().length > 0) {
                                            String byDay = joinDaysOfWeek(repeatRule.getDaysInWeek());
                                            if (byDay == null) {
                                                throw new IllegalArgumentException("invalid daysInWeek");
                                            }
                                            rrule.append("BYDAY=" + byDay + ";");
                                        }
                                    } else if (frequency.equals("monthly")) {
                                        rrule.append("FREQ=MONTHLY;");
                                        if (interval != -1) {
                                            rrule.append("INTERVAL=" + interval + ";");
                                        }
                                        if (repeatRule.getDaysInMonth().length > 0) {
                                            String byMonthDay = joinDaysOfMonth(repeatRule.getDaysInMonth());
                                            if (byMonthDay == null) {
                                                throw new IllegalArgumentException("invalid daysInMonth");
                                            }
                                            rrule.append("BYMONTHDAY=" + byMonthDay + ";");
                                        }
                                    } else if (frequency.equals("yearly")) {
                                        rrule.append("FREQ=YEARLY;");
                                        if (interval != -1) {
                                            rrule.append("INTERVAL=" + interval + ";");
                                        }
                                        if (repeatRule.getDaysInYear().length > 0) {
                                            String byDay = joinDaysOfYear(repeatRule.getDaysInYear());
                                            if (byDay == null) {
                                                throw new IllegalArgumentException("invalid daysInMonth");
                                            }
                                            rrule.append("BYYEARDAY=" + byDay + ";");
                                        }
                                        if (repeatRule.getMonthsInYear().length > 0) {
                                            String byMonth = joinMonthsOfYear(repeatRule.getMonthsInYear());
                                            if (byMonth == null) {
                                                throw new IllegalArgumentException("invalid daysInMonth");
                                            }
                                            rrule.append("BYMONTH=" + byMonth + ";");
                                        }
                                    } else {
                                        // An unknown frequency throws. The catch below treats this
                                        // as invalid parameters and logs it, so no calendar intent
                                        // is started.
                                        throw new IllegalArgumentException("unsupported frequency: " + frequency);
                                    }
                                    // The expiration goes through parseDate and then
                                    // formatUtcDate, which rewrites it in compact UTC. A null
                                    // result from formatting aborts the event.
                                    if (repeatRule.getExpires() != null) {
                                        Date expires = parseDate(repeatRule.getExpires());
                                        String expirationStr = formatUtcDate(expires);
                                        if (expirationStr == null) {
                                            throw new IllegalArgumentException("calendar recurrence expiration time is malformed");
                                        }
                                        rrule.append("UNTIL=" + expirationStr + ";");
                                    }
                                }
                                eventMap.put("rrule", rrule.toString());
                            }

                            // The map keys match the calendar provider's event fields and insert
                            // extras. The loop picks the putExtra overload from the boxed type:
                            // Long for the begin and end times, Integer for availability, and
                            // String for everything else.
                            Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
                            for (String key: eventMap.keySet()) {
                                Object val = eventMap.get(key);
                                if (val instanceof Long) {
                                    insert.putExtra(key, (long) val);
                                } else if (val instanceof Integer) {
                                    insert.putExtra(key, (int) val);
                                }
                                else {
                                    insert.putExtra(key, (String) val);
                                }
                            }
                            // The intent starts from the base context, which is not an Activity,
                            // so it needs a new task.
                            insert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getBaseContext().startActivity(insert);
                        } catch (android.content.ActivityNotFoundException ex) {
                            DraraTixLog.d("Calendar app not installed.");
                        } catch (IllegalArgumentException ex) {
                            DraraTixLog.d("Invalid params for calendar event.");
                        } catch (Exception ex) {
                            DraraTixLog.d("Error creating calendar event.");
                        }
                    }
                });
            }

            @Override
            public final void onOpen(final String url) {
                handler.post(new Runnable() {
                    public final void run() {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        if (!Utils.openUrlInNewActivity(activity, url) && Utils.isSupportedUriForBrowserActivity(scheme)) {
                            addNewClosableWebView();
                            getDraraTixWebViewWithClosableNavBar().loadUrl(url);
                        } else {
                            DraraTixLog.e("Error opening url - " + url);
                        }
                    }
                });
            }

            @Override
            public final void onSetOrientationProperties(final boolean allowOrientationChange, final String orientation) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (orientation.equals("portrait")) {
                            orientationListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (orientation.equals("landscape")) {
                            orientationListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else if (!allowOrientationChange) {
                            int currentOrientation = Utils.getCurrentScreenOrientation(activity);
                            orientationListener.onSetRequestedOrientation(currentOrientation);
                        } else if (orientation.equals("none")) {
                            orientationListener.onSetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                });
            }

            @Override
            public final void onUseCustomClose(final boolean useCustomClose) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (useCustomClose) {
                            closeButton.setVisibility(View.GONE);
                        } else {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public final void playVideo(final String url) {
                handler.post(new Runnable() {
                    public final void run() {
                        Intent videoIntent = new Intent(activity, DraraTixVideoPlayerActivity.class);
                        videoIntent.putExtra("com.draratix.android.VIDEO_URL", url);
                        activity.startActivity(videoIntent);
                    }
                });
            }

            @Override
            public final void storePicture(final String url) {
                handler.post(new Runnable() {
                    public final void run() {
                        try {
                            if (!Utils.getPermissionsListedInAndroidManifest(activity.getBaseContext()).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DraraTixLog.e("Unable to save picture. WRITE_EXTERNAL_STORAGE permission is not declared in AndroidManifest.xml");
                            }
                        } catch (PackageManager.NameNotFoundException nameNotFound) {
                            DraraTixLog.e(nameNotFound);
                        }
                        if (Utils.canAddPhotoToGallery(activity)) {
                            Utils.assertRunningOnMainThread();
                            final DetachableClickListener clickListener = DetachableClickListener.wrap(new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // The check runs again when Okay is tapped, because the state
                                    // can change while the dialog is open. If it now fails, the
                                    // URL is parked and the permission is requested, as on the
                                    // direct path.
                                    if(Utils.canAddPhotoToGallery(activity)) {
                                        saveImage(url);
                                    } else {
                                        pendingPictureUrl = url;
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                DraraTixOfferViewerActivity.PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                                    }
                                }
                            });
                            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                    .setTitle("Save Image")
                                    .setMessage("Download image to Picture gallery?")
                                    .setNegativeButton("Cancel", null).setPositiveButton("Okay", clickListener)
                                    .setCancelable(true)
                                    .create();
                            alertDialog.show();
                            clickListener.clearOnDetach(alertDialog);
                        } else {
                            DraraTixMraidViewController.this.pendingPictureUrl = url;
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    DraraTixOfferViewerActivity.PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                        }

                    }
                });
            }
        });
        Utils.assertRunningOnMainThread();
        // The page hears about every visibility change of the web view, not only the first one
        // fired after page load.
        webView.onVisibilityChangedListener = new DraraTixWebView.OnVisibilityChangedListener() {
            @Override
            public final void onVisibilityChanged(boolean visible) {
                executeJavascript("draratix.fireViewableChangeEvent("+visible+");");
            }
        };
    }

    /**
     * Each call is a separate javascript: URL load, and any value it returns is dropped. It must
     * run on the main thread, which the assertion enforces.
     */
    final void executeJavascript(String js) {
        Utils.assertRunningOnMainThread();
        webView.loadUrl("javascript:" + js);
    }

    /**
     * Both callback methods hop to the UI thread, because they can be called from OkHttp's
     * background callback threads. A null URL makes Uri.parse throw, and that is reported as a
     * failed save.
     */
    protected final void saveImage(final String url) {
        final SaveImageCallback callback = new SaveImageCallback() {
            @Override
            public final void onSaveFailed() {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        new AlertDialog.Builder(activity).setMessage("Unable to save image.").setNegativeButton("Okay", null).setCancelable(true).show();
                    }
                });
            }

            @Override
            public final void onSaveSucceeded() {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        Toast.makeText(activity.getBaseContext(), "Image saved to gallery", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        final Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (NullPointerException e) {
            DraraTixLog.e("Picture URI is invalid");
            callback.onSaveFailed();
            return;
        }
        // A file: URL is only handed to the media scanner. No download happens, and neither
        // callback method is called, so the user sees no toast or dialog.
        if(URLUtil.isFileUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            activity.getBaseContext().sendBroadcast(intent);
            return;
        }
        HttpRequest.createGet(url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.d("onFailure");
                callback.onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Both early failures close the response before returning so that its connection
                // is released.
                if(!response.isSuccessful()) {
                    response.close();
                    callback.onSaveFailed();
                    return;
                }
                String mimeType = response.header("Content-Type");
                if(mimeType == null || !mimeType.startsWith("image")) {
                    response.close();
                    callback.onSaveFailed();
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                // The file goes to a Pictures folder under the external storage root. Its name is
                // the absolute hash of the URI plus the text after the last slash of Content-Type.
                // For example, image/png gives a name like 123456.png. The same URL always maps to
                // the same file. A mkdirs failure is not checked here and shows up as an
                // IOException from the copy.
                File directory = new File(Environment.getExternalStorageDirectory(), "Pictures");
                directory.mkdirs();
                File image = new File(directory, String.valueOf(Math.abs(uri.hashCode())) + "." + mimeType.substring(mimeType.lastIndexOf("/") + 1));
                try {
                    Utils.copyInputStreamToFile(inputStream, image);
                } catch (IOException ioException) {
                    DraraTixLog.e("Error storing picture to external storage.", ioException);
                    callback.onSaveFailed();
                    return;
                }
                // Asks the media scanner to index the new file so that it appears in the gallery,
                // and only then reports success.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(image));
                activity.getBaseContext().sendBroadcast(intent);
                callback.onSaveSucceeded();
            }
        });
    }

    @Override
    final void onPause() {
        super.onPause();
    }

    @Override
    final void onConfigurationChanged() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sendScreenSizeToJs();
            }
        });
    }

    @Override
    final void onResume() {
        // Tries the save still waiting on a permission result, if any, then clears it so it is
        // not retried.
        if (pendingPictureUrl != null) {
            saveImage(pendingPictureUrl);
        }
        pendingPictureUrl = null;
    }

    /**
     * A restart runs before the next onResume, so a parked picture is dropped whenever the
     * controller comes back from being stopped. Only a pause that is followed by a resume retries
     * the save.
     */
    @Override
    final void onRestart() {
        pendingPictureUrl = null;
    }

    @Override
    public void onPageStarted(String url) {

    }

    /**
     * Cancels the handler's load timeout, then reports device support as five flags in this order:
     * SMS, telephone, calendar, store picture and inline video. After that it sends the sizes, the
     * default state, ready and viewable. Support flags and sizes go out before the ready event, so
     * listeners on the page can read them when ready fires.
     */
    @Override
    public void handleOnPageFinished(String url) {
        handler.cancelTimeout();
        executeJavascript("draratix.setSupports(" + MraidDeviceSupportHandler.isSmsAvailable(activity) + "," + MraidDeviceSupportHandler.isTelAvailable(activity) + "," + MraidDeviceSupportHandler.isCalendarAvailable(activity) + "," + MraidDeviceSupportHandler.isStorePictureSupported(activity) + "," + MraidDeviceSupportHandler.isInlineVideoAvailable(activity) + ")");
        sendScreenSizeToJs();
        executeJavascript("draratix.fireStateChangeEvent('default');");
        executeJavascript("draratix.fireReadyEvent();");
        executeJavascript("draratix.fireViewableChangeEvent(true);");
    }

    @Override
    protected final void onHide() {
        executeJavascript("draratix.fireStateChangeEvent('hidden');");
        executeJavascript("draratix.fireViewableChangeEvent(false);");
        super.onHide();
    }

    @Override
    protected final void close() {
        Utils.assertRunningOnMainThread();
        webView.loadUrl("about:blank");
        isClosed = true;
        onHide();
    }

    // Result of saving a picture to the gallery
    interface SaveImageCallback {
        /**
         * For each saveImage call, at most one of these methods is called: the file: URL path
         * calls neither, and every other path ends in exactly one.
         */
        void onSaveSucceeded();
        void onSaveFailed();
    }
}
