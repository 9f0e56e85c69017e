/*
 * WebView that remembers whether it is currently VISIBLE and tells an optional listener only when
 * that yes/no state flips.
 */
package com.draratix.android.sdk.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

public class DraraTixWebView extends WebView {
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    private boolean visible;
    @Nullable
    OnVisibilityChangedListener onVisibilityChangedListener;

    public DraraTixWebView(Context context) {
        super(context);

        visible = (getVisibility() == View.VISIBLE);
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // INVISIBLE and GONE both map to false, so a change from one to the other fires no
        // callback; only crossing to or from VISIBLE does.
        boolean currentVisibility = (visibility == View.VISIBLE);
        if (currentVisibility != visible) {
            visible = currentVisibility;
            if (onVisibilityChangedListener != null) {
                onVisibilityChangedListener.onVisibilityChanged(visible);
            }
        }
    }
}
