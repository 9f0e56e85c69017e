package com.draratix.android.sdk.utility;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named thread pool that can be paused: while paused, no further task starts; the task that
 * is running finishes. The disk IO of the cache is paused while a cached video plays.
 */
public class PausableExecutor extends BaseThreadPoolExecutor {

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition unpaused = lock.newCondition();
    private boolean paused;

    public PausableExecutor(String threadName, int threads) {
        super(threadName, threads);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        lock.lock();
        try {
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException e) {
            thread.interrupt();
        } finally {
            lock.unlock();
        }
    }

    public void pause() {
        lock.lock();
        try {
            paused = true;
        } finally {
            lock.unlock();
        }
    }

    public void resume() {
        lock.lock();
        try {
            paused = false;
            unpaused.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
