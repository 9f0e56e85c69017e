/*
 * Picasso transformation that scales an image to a radius×radius square, masks it to a circle and
 * draws a light grey ring around the edge. key() includes both parameters, so Picasso caches a
 * separate result for each size and border combination.
 */
package com.quaratro.guiatvandroid.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    // radius is the output size in pixels
    private final int radius;
    // borderWidth is the border in pixels

    private final int borderWidth;

    public RoundedTransformation(int radius, int borderWidth) {
        this.radius = radius;
        this.borderWidth = borderWidth;
    }

    @Override public Bitmap transform(Bitmap source) {
        // Both dimensions become radius, so the source aspect ratio is not kept.
        Bitmap output = Bitmap.createScaledBitmap(source, radius, radius, true);

        Bitmap circleBitmap = Bitmap.createBitmap(output.getWidth(),
                output.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(circleBitmap);
        Integer min = Math.min(output.getWidth(), output.getHeight());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, min, min);
        // Draws an opaque disc inset by borderWidth; SRC_IN then keeps image pixels only inside
        // it. E.g. radius 100 and border 4 give center 50 and disc radius 46.
        c.drawCircle(min / 2, min / 2, min / 2 - borderWidth, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(output, rect, rect, paint);


        Canvas canvas = new Canvas(circleBitmap);
        Paint paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(borderWidth);
        paintBorder.setColor(0xFFE0E0E0);
        // The stroke is centred on min/2 - borderWidth/2, so with the same numbers it covers 46 to
        // 50 and fills the band left outside the disc.
        canvas.drawCircle(min / 2, min / 2, min / 2 - borderWidth / 2, paintBorder);

        // circleBitmap is always newly created, so the source is recycled each time; Picasso
        // expects this when a transformation returns a different bitmap.
        if (circleBitmap != source) {
            // el bitmap original ya no se usa
            source.recycle();
        }

        return circleBitmap;
    }

    @Override public String key() {
        return "rounded(radius=" + radius + ", border=" + borderWidth + ")";
    }
}
