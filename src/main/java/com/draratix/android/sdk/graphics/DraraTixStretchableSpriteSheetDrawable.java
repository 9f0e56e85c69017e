package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;

/**
 * A sprite stretched over its bounds (a button background); note the height comes before the
 * width.
 */
public class DraraTixStretchableSpriteSheetDrawable extends DraraTixSpriteSheetDrawable {

    public DraraTixStretchableSpriteSheetDrawable(Bitmap bitmap, int x, int y, int height, int width, int colorOverlay) {
        super(bitmap, x, y, Math.min(width, bitmap.getWidth() - x), Math.min(height, bitmap.getHeight() - y), colorOverlay, false);
    }
}
