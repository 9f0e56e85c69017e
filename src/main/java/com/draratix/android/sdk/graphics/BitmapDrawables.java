package com.draratix.android.sdk.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The SDK's own images: the close "X" per screen density and the button backgrounds. Plain
 * placeholders, one solid shape each, in small PNG files beside this class.
 */
public enum BitmapDrawables {
    X_CLOSE_MDPI, X_CLOSE_HDPI, X_CLOSE_XHDPI, X_CLOSE_XXHDPI, X_CLOSE_XXXHDPI, GRAY_BUTTON, GREEN_BUTTON;

    private Bitmap bitmap;

    /**
     * The image, decoded once from the PNG of the same name (lower case) beside this class.
     */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            InputStream in = BitmapDrawables.class.getResourceAsStream(name().toLowerCase(Locale.US) + ".png");
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    public BitmapDrawable getBitmapDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), getBitmap());
    }
}
