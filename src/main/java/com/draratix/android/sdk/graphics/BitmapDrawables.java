package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The SDK's own images: the close "X" per screen density and the button backgrounds. Plain
 * placeholders, one solid shape each.
 */
public enum BitmapDrawables {
    X_CLOSE_MDPI(32, 32, 0xFF9E9E9E),
    X_CLOSE_HDPI(48, 48, 0xFF9E9E9E),
    X_CLOSE_XHDPI(64, 64, 0xFF9E9E9E),
    X_CLOSE_XXHDPI(96, 96, 0xFF9E9E9E),
    X_CLOSE_XXXHDPI(128, 128, 0xFF9E9E9E),
    GRAY_BUTTON(120, 48, 0xFF757575),
    GREEN_BUTTON(120, 48, 0xFF45AC43);

    private final int width;
    private final int height;
    private final int color;
    private Bitmap bitmap;

    BitmapDrawables(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        }
        return bitmap;
    }

    public BitmapDrawable getBitmapDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), getBitmap());
    }
}
