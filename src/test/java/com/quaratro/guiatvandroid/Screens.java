package com.quaratro.guiatvandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratix.android.sdk.CacheManagerImpl;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.vast.VastVideoDownloadTask;
import com.draratix.android.sdk.vast.VastXMLDownloadTask;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import okhttp3.Dispatcher;

/** Test helpers: waiting for background work, and reading what a list shows. */
public class Screens {

    /** Starts the app as the launcher does and returns the main screen it opens. */
    public static MainActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Resets the ad SDK for the next test. What an earlier test of this sandbox started in it ends
     * first, while the SDK it belongs to still stands: its requests come back and its downloads
     * stop or, when under way, end, so that none of them answers into the reset SDK.
     */
    public static void resetAdSdk() throws Exception {
        Dispatcher calls = HttpRequest.client().dispatcher();
        waitFor(() -> {
            if (calls.runningCallsCount() > 0) return false;
            // The replies of calls that just ended are posted: let them run.
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() == 0;
        });
        VastXMLDownloadTask.cancelAllTasks();
        VastVideoDownloadTask.cancelAllTasks();
        // A download already under way runs on to its end on the SDK's one download thread.
        Field downloads = CacheManagerImpl.class.getDeclaredField("vastDownloadExecutor");
        downloads.setAccessible(true);
        ((ExecutorService) downloads.get(null)).submit(() -> { }).get();
        DraraTixHelper.resetInstance();
    }

    /** A call from the page, made on another thread as a web view's JavaScript bridge does. */
    public static void fromPage(Runnable call) throws Exception {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field's value, declared in the owner's class or one of its superclasses. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (!Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) type = type.getSuperclass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The texts of every row of the list, each row's texts joined by " | ". */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    public static String texts(View view) {
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            s.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(child);
            }
        }
        return s.toString();
    }
}
