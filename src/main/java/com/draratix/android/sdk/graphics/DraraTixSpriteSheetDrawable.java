package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws one sprite of a server image, stretched or tiled over its bounds, its colours multiplied
 * by the overlay colour (white leaves them as they are).
 */
public class DraraTixSpriteSheetDrawable extends Drawable {

    private final Bitmap sprite;
    private final boolean tiled;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @throws IllegalArgumentException if the sprite does not lie inside the bitmap
     */
    public DraraTixSpriteSheetDrawable(Bitmap bitmap, int x, int y, int width, int height, int colorOverlay, boolean tiled) {
        this.sprite = Bitmap.createBitmap(bitmap, x, y, width, height);
        this.tiled = tiled;
        paint.setColorFilter(new PorterDuffColorFilter(colorOverlay, PorterDuff.Mode.MULTIPLY));
        if (tiled) {
            paint.setShader(new BitmapShader(sprite, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (tiled) {
            canvas.drawRect(getBounds(), paint);
        } else {
            canvas.drawBitmap(sprite, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return sprite.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sprite.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
