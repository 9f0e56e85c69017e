/*
 * One-shot timeout: startTimeout posts message 1 after the given delay, and handleMessage then
 * calls the listener if it is still reachable. startTimeout sets timeoutFired through
 * cancelTimeout, so only the first start schedules anything; for example, startTimeout(5000)
 * followed by startTimeout(3000) keeps the 5000 ms timer, and after cancelTimeout no start has any
 * effect.
 */
package com.draratix.android.sdk.activity;

import android.os.Handler;
import android.os.Message;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;

final class OfferViewerHandler extends Handler {

    /**
     * Weak, so the handler does not keep the listener alive; if the listener has been collected,
     * the timeout is dropped without a call.
     */
    WeakReference<OfferViewerHandlerListener> listenerRef;

    private boolean timeoutFired;

    public interface OfferViewerHandlerListener {
        void onHandleMessageTimeOut();
    }

    final void cancelTimeout() {
        timeoutFired = true;
        Utils.assertRunningOnMainThread();
        removeMessages(1);
    }

    final void startTimeout(int delay) {
        Utils.assertRunningOnMainThread();
        if (!timeoutFired) {
            cancelTimeout();
            sendEmptyMessageDelayed(1, delay);
        }
    }

    @Override
    public final void handleMessage(Message inputMessage) {
        Utils.assertRunningOnMainThread();
        if (inputMessage.what == 1) {
            DraraTixLog.d("Timeout");
            OfferViewerHandlerListener listener = listenerRef.get();
            if (listener != null) {
                listener.onHandleMessageTimeOut();
            }
        }
    }
}
