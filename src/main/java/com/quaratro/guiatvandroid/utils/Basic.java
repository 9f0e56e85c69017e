package com.quaratro.guiatvandroid.utils;

import android.os.Handler;
import android.os.Looper;

public class Basic {

    /**
     * Runs the runnable on the main thread after ms milliseconds, unless its handle is
     * invalidated first.
     */
    public static TaskHandle setTimeout(Runnable runnable, long ms) {
        TaskHandle handle = new TaskHandle(runnable);
        handle.handler.postDelayed(runnable, ms);
        return handle;
    }

    public static class TaskHandle {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable runnable;

        TaskHandle(Runnable runnable) {
            this.runnable = runnable;
        }

        public void invalidate() {
            handler.removeCallbacks(runnable);
        }
    }
}
