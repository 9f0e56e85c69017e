package com.draratix.android.sdk.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.draratix.android.sdk.graphics.BitmapDrawables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Static helper methods used throughout the SDK.
 */
public class Utils {

    /**
     * Keeps track of custom incrementing view IDs.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Tracking probability. Valid values are between 0 (no tracking) and 1 (track all); -1 until set.
     */
    private static float trackingProbability = -1;

    /**
     * Hidden constructor.
     */
    private Utils() {
        // Throwing here also stops instances made through reflection; the class holds only static
        // members.
        throw new AssertionError("No instances.");
    }

    /**
     * Creates a message for when a method is called from the wrong thread.
     * @param correctThread is the thread that the method is expected to be called from.
     * @return Error message string
     */
    private static String buildWrongThreadMessage(String correctThread) {
        String methodName = null;
        String className = null;
        int lineNumber = -1;

        // The caller of the public assert method is expected at index 4 of the stack trace
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        // The length check keeps a shallow stack from throwing ArrayIndexOutOfBoundsException. In
        // that case the message carries "null" for the names and -1 for the line. Adding a wrapper
        // method between the public assert and this method shifts which frame is index 4.
        if (elements.length > 4) {
            StackTraceElement caller = elements[4];
            methodName = caller.getMethodName();
            className = caller.getClassName();
            lineNumber = caller.getLineNumber();
        }

        return String.format(
            "Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d",
            methodName,
            correctThread,
            Thread.currentThread().getName(),
            className,
            lineNumber);
    }

    /**
     * Determines whether the package manager can resolve an intent.
     * @param context Activity context
     * @param intent Implicit intent to be launched
     * @return True if it is safe to call startActivity with the given intent
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        boolean isSafe = false;
        try {
            // Flags 0 applies no match filter. An empty result means startActivity would throw
            // ActivityNotFoundException. A null anywhere in this chain gives false instead of an
            // exception.
            isSafe = (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty());
        } catch (NullPointerException ignored) {
        }
        return isSafe;
    }

    /**
     * Assert that this was called on a background thread. If called from the UI thread
     * then an error is reported.
     */
    public static void assertRunningOnBackgroundThread() {
        // myLooper() is null on a thread without a Looper, and equals(null) is false, so such
        // threads count as background.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // This reports and returns; the caller keeps running on the wrong thread.
            DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, buildWrongThreadMessage("Background Thread"), 5);
        }
    }

    /**
     * Assert that this was called on the main UI thread. If called from a background thread
     * then an error is reported.
     */
    public static void assertRunningOnMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            String message = buildWrongThreadMessage("Main");
            DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, message, 5);
        }
    }

    /**
         * Assert that this was called on a specific thread by threadName.
         * This is used in the case we are on other threads, eg WebThreads.
         */
        public static void assertRunningOnThreadName(String threadName) {
            // The match is by name only, so any thread carrying that name passes. A null
            // threadName throws NullPointerException.
            if (!threadName.equals(Thread.currentThread().getName())) {
                String message = buildWrongThreadMessage(threadName);
                DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, message, 5);
            }
        }

    /**
     * Use this to insert an assert in the code base that is never intended to be called, but in
     * the case that it is called then we send an error to the backend.
     * @param message will be logged in the error report.
     */
    public static void assertThisShouldNeverBeCalled(String message) {
        DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, ("THIS SHOULD NEVER BE CALLED! " + message), 5);
    }

    /**
     * Returns true if the BitMask passed in contains the flag passed in.
     * @param bitmask to check
     * @param flag to check
     * @return true if the bitmask contains this flag
     */
    public static boolean bitMaskContainsFlag(int bitmask, int flag) {
        // Any shared bit counts. For example, bitmask 0b0110 with flag 0b0011 is true. A flag of 0
        // is always false.
        return (bitmask & flag) != 0;
    }

    /**
     * Convert the request body to a string.
     * @param request input object
     * @return request body as a string
     */
    public static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            // readUtf8 drains the buffer. Only IOException is caught, and the fixed text returned
            // then is indistinguishable from a body holding that text.
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "bodyToString: Caught exception while reading the request body.";
        }
    }

    /**
     * Can we add photos to the device's gallery.
     * @param context is needed to check the permission.
     * @return true can add to the gallery.
     */
    public static boolean canAddPhotoToGallery(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Checks to see if we are running on main thread. If not, an exception is thrown on the main thread.
     */
    public static void checkRunningOnMainThread() {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            final String message = buildWrongThreadMessage("Main");

            // The exception is thrown later on the main thread when the runnable runs, so the app
            // crashes there. The current caller carries on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException(message);
                }
            });
        }
    }

    /**
     * Takes a string and hashes it with md5.
     * @param str a string to hash.
     * @return hexadecimal representation (as a string) of the md5 value.
     */
    public static String convertToMD5(String str) {
        String md5 = null;
        try {
            // create the md5
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // Any failure, including a null str, is logged and leaves md5 as null.
            final byte[] digestArray = digest.digest(str.getBytes("UTF-8"));

            // convert to hex
            final StringBuilder md5HexBuilder = new StringBuilder(digestArray.length * 2);
            for (final byte b : digestArray) {
                // Masking turns a signed byte into 0..255, so (byte) 0xAB (-85) becomes 171 and
                // "ab". Values below 16 get a leading '0', so 0x0F becomes "0f". Every byte yields
                // exactly two characters, giving 32 for the 16-byte digest.
                final int i = b & 0xFF;
                if (i < 16) {
                    md5HexBuilder.append('0');
                }
                md5HexBuilder.append(Integer.toHexString(i));
            }
            md5 = md5HexBuilder.toString().toLowerCase();

        } catch (Exception e) {
            DraraTixLog.e("convertToMD5", e);
        }

        return md5;
    }

    /**
     * Copies and closes the InputStream and its contents to its destination file.
     * @param input is the data to copy.
     * @param destination is where to copy the data too.
     * @throws IOException if there is an issue reading/writing to the files.
     */
    public static void copyInputStreamToFile(final InputStream input, final File destination) throws IOException {
        try {
            final OutputStream output = new FileOutputStream(destination);
            try {
                final byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Generates a view id that is unique within this process.
     * @return a unique view id that we know is greater than 0.
     */
    public static int generateViewIdCompat() {
        int viewId;
        int nextViewId;
        // The compare-and-set retries when another thread advanced the counter after get(), so no
        // two callers receive the same id. The old value is returned, and the counter starts at 1,
        // so ids run 1, 2, 3, ... Values above 0x00FFFFFF are the range used by aapt-generated
        // resource ids. After 16,777,215 calls the ids start repeating.
        do {
            viewId = viewIdCounter.get();
            nextViewId = viewId + 1;
            // Ids stay within 24 bits and never become 0; wrap around to 1.
            if (nextViewId > 0x00FFFFFF) {
                nextViewId = 1;
            }
        } while (!viewIdCounter.compareAndSet(viewId, nextViewId));

        return viewId;
    }

    /**
     * Get the proper error message for the user when an offer can't be displayed.
     * @param context Used to check network availability.
     * @return error message for the user.
     */
    public static String getActivityNetworkErrorMsg(Context context) {
        if (!isNetworkAvailable(context)) {
            return "Sorry! Without a live internet connection, you cannot view this offer.";
        }

        return "There was an error displaying the offer.";
    }

    /**
     * Get the available internal memory size
     * @return Available memory size in bytes
     */
    public static long getAvailableInternalMemorySpace() {
        // Both values are widened to long before multiplying. For example, 4096-byte blocks times
        // 1,000,000 blocks is 4,096,000,000 bytes, which would overflow an int.
        final StatFs path = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = path.getBlockSize();
        final long availableBlocks = path.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * Get the current date as a formatted string.
     * @return Current time
     */
    public static String getCurrentDateAsString() {
        final String currentDate = "yyyy-MM-dd HH:mm:ss Z";
        // Locale.US keeps the digits ASCII whatever the device locale is. With UTC, Z prints
        // "+0000". A new formatter is built per call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat df = new SimpleDateFormat(currentDate, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /**
     * Get the current screen orientation as one of the ActivityInfo.SCREEN_ORIENTATION_x
     * constants (portrait, landscape, reverse portrait or reverse landscape).
     * Logs the default that is used for an unknown rotation.
     * @param activity The activity that contains orientation information.
     * @return Activity orientation as defined in ActivityInfo.SCREEN_ORIENTATION_x.
     */
    public static int getCurrentScreenOrientation(Activity activity) {
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        // Rotation is relative to the device's natural orientation, so the current aspect ratio
        // plus rotation reveals that orientation. A square screen (height == width) falls to the
        // landscape branch.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            // The device's natural orientation is portrait.
            switch (rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.");
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // The device's natural orientation is landscape.
            switch (rotation) {
                case Surface.ROTATION_0:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.");
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return screenOrientation;
    }

    /**
     * Return the list of permissions listed in the AndroidManifest.xml.
     * @param context This is is used to load the package manager.
     * @return the list of permissions listed in the AndroidManifest.xml,
     * @throws PackageManager.NameNotFoundException
     */
    public static List<String> getPermissionsListedInAndroidManifest(Context context) throws PackageManager.NameNotFoundException {
        // The result is empty when the manifest requests no permissions. NameNotFoundException
        // propagates to the caller.
        final List<String> permissionsListedInAndroidManifest = new ArrayList<>();

        // Load the package info including the requested permissions.
        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (packageInfo.requestedPermissions != null) {
            for (final String p : packageInfo.requestedPermissions) {
                permissionsListedInAndroidManifest.add(p);
            }
        }

        return permissionsListedInAndroidManifest;
    }

    /**
     * Scales the passed image so that it keeps the original aspect ratio
     * and its height is the given percentage of the screen height.
     * @param supportImage To scale
     * @param pageFilledPercentage This is a number between 1 and 100.
     * @param activity To calculate the size of the screen.
     */
    public static Bitmap getScaledBitmap(BitmapDrawables supportImage, int pageFilledPercentage, Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        final Bitmap bitmap = supportImage.getBitmap();

        // always scale to maintain aspect ratio, default to height scale
        final int scaleHeight = dm.heightPixels * pageFilledPercentage / 100;
        final int scaleWidth = (bitmap.getWidth() * scaleHeight) / bitmap.getHeight();

        return Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
    }

    /**
     * Load a string from the assets folder.
     * @param context used to open the file.
     * @param assetName that contains the string.
     * @return the string that was read from the asset file.
     * @throws IOException
     */
    public static String getStringFromAssets(Context context, String assetName) throws IOException {
        String line;
        final StringBuilder sb = new StringBuilder();
        // readLine strips "\n" and "\r\n", and every line gets "\n" back. CRLF files therefore
        // come back with LF, and the result always ends in "\n" unless the asset is empty, which
        // returns "".
        final BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();

        return sb.toString();
    }

    /**
     * Tracking probability. Valid values are between 0 (no
     * tracking) and 1 (track all)
     * @return value in the range 0-1.0, or -1 if it was never set.
     */
    public static float getTrackingProbability() {
        return trackingProbability;
    }

    /**
     * Determine if the current Android version is below API 19 (KitKat).
     * @return true if we have an Android version below API 19 (KitKat).
     */
    public static boolean isBuildVersionUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Can we add calendar events?
     * @param act is passed in to the check can resolve intent.
     * @return true if we can add calendar events.
     */
    public static boolean isCalendarAvailable(Context act) {
        // This is the MIME type of a calendar event insert. A device without a handling app
        // reports false.
        final Intent calendarIntent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");

        return canResolveIntent(act, calendarIntent);
    }

    /**
     * Determine if media is supported by the current device.
     * @param path to the media file
     * @return boolean, true if supported, false otherwise
     */
    public static boolean isMediaSupported(String path) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            // Only setDataSource is tried, with no prepare. True means the path was accepted, not
            // that decoding will work. The finally block releases the native player on both
            // outcomes, and it runs before return false.
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            return false;
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        return true;
    }

    /**
     * Check to see if there is a currently active network connection on the device.
     * @param context used to init the check.
     * @return true if the current device has an active network connection.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network.
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    /**
     * Checks if a permission is granted.
     * @param context that relates to the permission
     * @param permission to check
     * @return boolean indicating success of permission check
     */
    public static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission));
    }

    /**
     * Check if the uri is http/https/about and hence can be loaded with the browser activity
     * @param urlScheme The scheme of the Uri
     * @return true if it can be loaded by the browser activity
     */
    public static boolean isSupportedUriForBrowserActivity(String urlScheme) {
        // equalsIgnoreCase(null) is false, so a URL without a scheme is not supported here.
        return "http".equalsIgnoreCase(urlScheme) || "https".equalsIgnoreCase(urlScheme) || "about".equalsIgnoreCase(urlScheme);
    }

    /**
     * Open the specified URL in a new activity, unless it is a URL that the browser activity
     * can load itself.
     * @param activity The calling activity
     * @param url The url to load
     * @return true if successful in starting an intent to open the url, false otherwise
     */
    public static boolean openUrlInNewActivity(Activity activity, String url) {
        boolean successfullyOpenedBrowser = false;

        final Uri uri = Uri.parse(url);
        final Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // These hosts go to an external app even for http(s). The match is exact, so
        // "m.youtube.com" or "youtube.com" do not qualify. A null host never matches.
        final String[] mustLaunchAsIntent = new String[]{"market.android.com", "play.google.com", "www.youtube.com"};
        final List<String> mustLaunchAsIntentList = Arrays.asList(mustLaunchAsIntent);

        final boolean canBeLoaded = isSupportedUriForBrowserActivity(uri.getScheme());

        // Other http, https and about URLs return false without starting anything; the browser
        // activity loads them itself. FLAG_ACTIVITY_NEW_TASK is set on the intent.
        if (!canBeLoaded || mustLaunchAsIntentList.contains(uri.getHost())) {
            try {
                activity.startActivity(myIntent);
                successfullyOpenedBrowser = true;
            } catch (ActivityNotFoundException e) {
                DraraTixLog.v("Could not start intent for: " + url);
            }
        }

        return successfullyOpenedBrowser;
    }

    /**
     * Set the user supplied tracking probability value.
     * @param probability is an integer value between 0 (no tracking) and 100 (track all)
     */
    public static void setTrackingProbability(int probability) {
        // This maps 0..100 to 0..1, so 25 becomes 0.25. The input is not range-checked: 150 gives
        // 1.5, and -100 gives -1, the same value as "never set".
        trackingProbability = probability / 100.0f;
    }
}
