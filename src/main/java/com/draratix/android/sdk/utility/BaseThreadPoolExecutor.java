/*
 * Creates fixed-size pools of daemon threads, where every thread of a pool carries the same given
 * name.
 */
package com.draratix.android.sdk.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools whose threads carry a name, so the SDK's work can be told apart.
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    BaseThreadPoolExecutor(String threadName, int threads) {
        // Equal core and maximum sizes with zero keep-alive fix the pool at the given number of
        // threads. The unbounded queue holds the overflow. For example, 2 threads given 5 tasks
        // run 2 and queue 3.
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), namedThreads(threadName));
    }

    public static ExecutorService newFixedThreadPool(String threadName, int threads) {
        return new BaseThreadPoolExecutor(threadName, threads);
    }

    static ThreadFactory namedThreads(final String threadName) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Every thread of a pool gets the same name, so the name tells pools apart, not
                // threads.
                Thread thread = new Thread(runnable, threadName);
                // Daemon threads do not keep the process's JVM alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
