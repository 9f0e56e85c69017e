/*
 * Reports whether the device can handle each MRAID feature. SMS and phone are checked by seeing
 * whether some activity resolves a matching intent, calendar and picture storage are left to
 * Utils, and inline video is always reported as available.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells an MRAID ad which device features it may use.
 */
public class MraidDeviceSupportHandler {

    public static boolean isSmsAvailable(Context context) {
        return canHandle(context, new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
    }

    public static boolean isTelAvailable(Context context) {
        return canHandle(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    }

    public static boolean isCalendarAvailable(Context context) {
        return Utils.isCalendarAvailable(context);
    }

    public static boolean isStorePictureSupported(Context context) {
        return Utils.canAddPhotoToGallery(context);
    }

    public static boolean isInlineVideoAvailable(Context context) {
        return true;
    }

    /**
     * resolveActivity returns null when no installed app handles the intent. For example, a tablet
     * with no dialer makes isTelAvailable return false.
     */
    private static boolean canHandle(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
