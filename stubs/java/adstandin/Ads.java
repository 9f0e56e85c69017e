/*
 * Shared by the ad network SDK stand-ins: an ad loads when it is given an id; load results
 * arrive later on the main thread, as from the real SDKs.
 */
package adstandin;

import android.os.Handler;
import android.os.Looper;

public final class Ads {
    private Ads() {
    }

    /** An id is given when not empty and not the text "null" (a missing config value). */
    public static boolean hasId(String id) {
        return id != null && !id.trim().isEmpty() && !"null".equals(id);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
