/*
 * Draws a count as centred bold text over a filled circle, placed in the top-right corner of the
 * bounds or at their centre as the corner flag decides; setCount stores the text and requests a
 * redraw.
 */
package com.quaratro.guiatvandroid.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.quaratro.guiatvandroid.R;

/**
 * A count drawn in a filled circle, laid over a menu icon (top right) or shown alone (centred).
 * An empty count or "0" draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textRect = new Rect();
    /**
     * True puts the circle's centre radius in from the top and right edges, so the circle touches
     * both.
     */
    private final boolean corner;
    private final float radius;
    private String count = "";

    public BadgeDrawable(Context context) {
        this(context, R.color.colorWhite, R.color.colorAccent, R.dimen.badge_radius, true);
    }

    public BadgeDrawable(Context context, int textColor, int badgeColor, int radiusDimen, boolean corner) {
        this.corner = corner;
        radius = context.getResources().getDimension(radiusDimen);
        badgePaint.setColor(ContextCompat.getColor(context, badgeColor));
        textPaint.setColor(ContextCompat.getColor(context, textColor));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size follows the radius; a radius of 10 px gives a 12 px text size.
        textPaint.setTextSize(radius * 1.2f);
    }

    public void setCount(Context context, String count) {
        // Null is stored as an empty string, so draw can test the text without a null check.
        this.count = count == null ? "" : count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty() || count.equals("0")) {
            return;
        }
        Rect bounds = getBounds();
        float cx = corner ? bounds.right - radius : bounds.exactCenterX();
        float cy = corner ? bounds.top + radius : bounds.exactCenterY();
        canvas.drawCircle(cx, cy, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // The baseline sits half the text's measured height below the centre, so the glyphs end up
        // vertically centred in the circle.
        canvas.drawText(count, cx, cy + textRect.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter tints only the text; the circle keeps its colour.
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
