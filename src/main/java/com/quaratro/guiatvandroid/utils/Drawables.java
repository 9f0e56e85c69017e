/*
 * Android drawing helpers that tint icons with color resources, set view backgrounds across API
 * levels and render bitmaps: a glow outline, a progress pie and an hour ruler for a time grid.
 * They also stack a BadgeDrawable on a menu icon, blend two ARGB colors and write a bitmap to a
 * shareable JPEG. Color and drawable lookups go through getColor and getDrawable, which call
 * ContextCompat. getMinuteLen, getScaleHourWidth and the ruler drawing all derive their pixel
 * spacing from getScaleDensity times minuteLen, so the ruler ticks match the pixels per minute
 * used elsewhere. The ruler is built once and cached in a static field.
 */
package com.quaratro.guiatvandroid.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.drawable.BadgeDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class Drawables {
    /**
     * Built on the first getClockScale call, using that context's density and dimension, and
     * returned for every later call whatever the context.
     */
    private static Bitmap clockScale;
    /**
     * Base pixels per minute, before the density multiplier from getScaleDensity.
     */
    private static final Integer minuteLen = 2;

    public static void menuIconTint(Context context, MenuItem menuItem, Integer colorId, Drawable drawable) {
        drawableTint(context, drawable, colorId);
        menuItem.setIcon(drawable);
    }
    /**
     * Both overloads wrap the drawable with DrawableCompat before tinting it and setting it as the
     * item's icon.
     */
    public static void menuIconTint(Context context, MenuItem menuItem, Integer colorId, Integer drawableId) {
        menuIconTint(context, menuItem, colorId, DrawableCompat.wrap(getDrawable(context, drawableId)));
    }
    public static void menuIconTint(Context context, MenuItem menuItem, Integer colorId) {
        menuIconTint(context, menuItem, colorId, DrawableCompat.wrap(menuItem.getIcon()));
    }
    /**
     * From Lollipop the tint goes onto the drawable passed in. Below it, the tint list goes onto
     * the result of DrawableCompat.wrap, so callers pass a drawable they have already wrapped, as
     * the menuIconTint overloads do.
     */
    public static void drawableTint(Context context, Drawable drawable, Integer colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, getColor(context, colorId));
        } else {
            DrawableCompat.setTintList(DrawableCompat.wrap(drawable), ColorStateList.valueOf(getColor(context, colorId)));
        }
    }
    public static Drawable getDrawable(Context context, Integer drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }
    public static Integer getColor(Context context, Integer colorId) {
        return ContextCompat.getColor(context, colorId);
    }
    public static void setBackgroundDrawable(Context context, View view, Integer drawableId) {
        // View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(getDrawable(context, drawableId));
        } else {
            view.setBackground(getDrawable(context, drawableId));
        }
    }
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
    public static void tintLoader(ProgressBar progressBar) {
        // MULTIPLY mode multiplies the spinner's own pixels by the spinProgress color.
        progressBar.getIndeterminateDrawable().setColorFilter(getColor(progressBar.getContext(), R.color.spinProgress), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Deletes every earlier share_*.jpg in the app's external cache, writes the bitmap there as a
     * quality-100 JPEG named from the MD5 of Filename, and returns a Uri to it. The result is null
     * if the file cannot be opened, flushed or closed.
     */
    static Uri shareJpegFromBitmap(Context context, String Filename, Bitmap bitmap) {
        Uri uri = null;

        File folder = new ContextWrapper(context).getExternalCacheDir(); // Retrieves app specific external storage directory
        File[] filelist = folder.listFiles(new FilenameFilter() { // borra ficheros antiguos
            @Override
            public boolean accept(File dir, String name) {
                return name.matches("share_.*\\.jpg");
            }
        });
        // listFiles returns null when the folder cannot be listed, in which case no old files are
        // removed.
        if(filelist!=null) {
            for (File file : filelist) {
                // A failed deletion is only logged; the new file is still written.
                if(!file.delete()) {
                    System.err.println("Can't remove " + file.getAbsolutePath());
                }
            }
        }

        File sharejpg = new File(folder, "share_"+ Misc.md5(Filename) +".jpg");

        FileOutputStream out;
        try {
            out = new FileOutputStream(sharejpg);
        } catch (FileNotFoundException e) {
            return uri;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            return uri;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(context, "com.quaratro.guiatvandroid.provider", sharejpg);
        else
            uri = Uri.fromFile(sharejpg);

        return uri;
    }

    /**
     * The output is src padded by 4 dp on each side, with a black outer blur of 3 dp drawn behind
     * it. At density 2, a 100×50 source gives a 116×66 bitmap, a blur radius of 6 and the source
     * drawn at (8, 8).
     */
    public static Bitmap highlightImage(Context context, Bitmap src) {
        // create new bitmap, which will be painted and becomes result image
        float dpi = Dimens.screenDensitiy(context);  // metrica para hacer el glow en distintas densidades
        Bitmap bmOut = Bitmap.createBitmap(Math.round(src.getWidth() + 8 * dpi), Math.round(src.getHeight() + 8 * dpi), Bitmap.Config.ARGB_8888);
        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(Math.round(3 * dpi), BlurMaskFilter.Blur.OUTER));
        int[] offsetXY = new int[2];
        // offsetXY receives where the blurred alpha must be drawn relative to src; adding the same
        // 4 dp padding keeps the glow aligned with the source drawn below.
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY); // capture alpha into a bitmap

        // paint the alpha with desired highlight color
        Paint ptAlphaColor = new Paint();
        ptAlphaColor.setColor(Color.BLACK);
        canvas.drawBitmap(bmAlpha, Math.round(offsetXY[0]+4*dpi), Math.round(offsetXY[1]+4*dpi), ptAlphaColor);
        // The alpha bitmap is needed only for this draw, so its pixel memory is released right
        // away.
        bmAlpha.recycle();

        // paint the image source
        canvas.drawBitmap(src, Math.round(4*dpi), Math.round(4*dpi), null);

        // return out final image
        return bmOut;
    }

    /**
     * Draws the drawable scaled to fill a new bitmap of the given size; the drawable keeps these
     * bounds afterwards.
     */
    public static Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);
        return mutableBitmap;
    }

    public static Bitmap pieGraph(Context context, Long now, Long start, Long end, Integer radiusDp, Float holeRatio, Integer FgColorId, Integer BgColorId) {
        // Long integer division drops the fraction before conversion to float: start 0, end 3600,
        // now 900 gives 25, a 90° arc. If end equals start this throws ArithmeticException, and a
        // now before start gives a negative value, so only the background is drawn.
        float percent = ((now-start) * 100L) / (end-start);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // radiusDp is converted as the full side of the square bitmap. An odd radiusDp sets
        // moveCenter to 1, which shifts the oval one pixel right and shortens it one pixel at the
        // bottom.
        Integer layer = Dimens.dp2px(context, radiusDp);
        Integer moveCenter = radiusDp % 2;
        Integer radius = (layer-moveCenter)/2;
        Bitmap bmp = Bitmap.createBitmap(layer, layer, conf);
        Canvas canvas = new Canvas(bmp);
        // Paint
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Arc
        RectF rect = new RectF();
        rect.set(moveCenter,0,layer,layer-moveCenter);
        paint.setColor(getColor(context,BgColorId));
        // A -90 start angle begins at twelve o'clock; the sweep runs clockwise, first as a full
        // background disc and then as the progress wedge on top.
        canvas.drawArc(rect, -90, 360, true, paint);
        if(percent>0) {
            paint.setColor(getColor(context,FgColorId));
            canvas.drawArc(rect, -90, 360 * (percent / 100), true, paint);
        }
        paint.setColor(getColor(context,android.R.color.transparent));
        // CLEAR erases the pixels under the circle, punching a transparent hole of
        // radius/holeRatio; a holeRatio of 2 leaves a ring half the radius wide.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(moveCenter+radius, radius, Math.round(radius/holeRatio), paint);
        return bmp;
    }

    /**
     * The item's icon must be a LayerDrawable, or a DrawableCompat wrapper around one, or the cast
     * throws. The menu item gets a new two-layer drawable made of layer 0 of the current icon with
     * the badge on top.
     */
    public static void setBadgeCount(Context context, MenuItem menuItem, String count) {
        LayerDrawable icon;

        if (menuItem.getIcon() instanceof LayerDrawable) {
            icon = (LayerDrawable) menuItem.getIcon();
        }
        else {
            icon = (LayerDrawable) DrawableCompat.unwrap(menuItem.getIcon());
        }

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        // An existing badge is reused only if the layer with id ic_badge is a BadgeDrawable;
        // otherwise a new one is made.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(context, count);

        Drawable[] image = new Drawable[] {
            icon.getDrawable(0), badge
        };

        LayerDrawable layerDrawable = new LayerDrawable(image);
        menuItem.setIcon(layerDrawable);
    }

    /**
     * Builds a standalone BadgeDrawable with white, transparent and badge_radius resources,
     * holding the given count text.
     */
    public static Drawable getBadgeNumber(Context context, String count) {
        BadgeDrawable bd = new BadgeDrawable(context, R.color.colorWhite, android.R.color.transparent, R.dimen.badge_radius, false);
        bd.setCount(context, count);
        return bd;
    }

    /**
     * Blends each ARGB channel linearly, weighting color1 by amount and color2 by 1 - amount.
     * Mixing 0xFF000000 with 0xFFFFFFFF at 0.5 gives 127.5 per color channel, truncated to 127, so
     * the result is 0xFF7F7F7F.
     */
    public static int mixTwoColors( int color1, int color2, float amount ) {
        final byte ALPHA_CHANNEL = 24;
        final byte RED_CHANNEL   = 16;
        final byte GREEN_CHANNEL =  8;
        final byte BLUE_CHANNEL  =  0;

        float inverseAmount = 1.0f - amount;
        // Shifting binds tighter than the mask, so each channel is moved down to the low byte and
        // then masked to 0–255; the cast truncates toward zero.
        int a = ((int)(((color1 >> ALPHA_CHANNEL & 0xff )* amount) + ((color2 >> ALPHA_CHANNEL & 0xff) * inverseAmount))) & 0xff;
        int r = ((int)(((color1 >> RED_CHANNEL & 0xff )* amount) + ((color2 >> RED_CHANNEL & 0xff) * inverseAmount))) & 0xff;
        int g = ((int)(((color1 >> GREEN_CHANNEL & 0xff )* amount) + ((color2 >> GREEN_CHANNEL & 0xff) * inverseAmount))) & 0xff;
        int b = ((int)(((color1 & 0xff )* amount) + ((color2 & 0xff) * inverseAmount))) & 0xff;

        return  a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
    }
    /**
     * Pixels per minute on the time grid: 4 at density 2 or below and 8 above, so an hour spans
     * 240 or 480 pixels.
     */
    public static Integer getMinuteLen(Context context) {
        return getScaleDensity(context) * minuteLen;
    }
    public static Integer getScaleDensity(Context context) {
        // Density is bucketed to two values: 2 for screens at or below density 2, and 4 for
        // anything higher.
        Integer scaleDensity = 2;
        if(Dimens.screenDensitiy(context)>2f) {
            scaleDensity *= 2;
        }
        return scaleDensity;
    }
    public static Integer getScaleHourWidth(Context context) {
        return getMinuteLen(context)*60;
    }

    /**
     * Draws one hour as 60 ticks rising from the bottom edge. Minute 30 is full height, 0 is half,
     * 15 and 45 are a third, other multiples of 5 a fifth, and the rest an eighth.
     */
    public static Bitmap getClockScale(Context context) {
        if(clockScale==null) {
            Integer lineHeight = context.getResources().getDimensionPixelOffset(R.dimen.mobile_grid_scale_height);
            Bitmap bitmap = Bitmap.createBitmap(getScaleHourWidth(context), lineHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(getColor(context, R.color.subTextAlt));
            // Integer division gives a stroke of 1 pixel at scale 2 and 2 pixels at scale 4.
            paint.setStrokeWidth(getScaleDensity(context) / 2);

            for(int y=0; y<60; y++) {

                // Equals y × getMinuteLen, so minute y sits exactly where getScaleHourWidth-based
                // layouts expect it.
                int startx = y*minuteLen*getScaleDensity(context);
                int endx = startx;
                int starty;
                switch (y) {
                    case  0: starty = lineHeight/2; break;
                    case 30: starty = lineHeight; break;
                    case 15:
                    case 45: starty = lineHeight/3; break;
                    case  5:
                    case 10:
                    case 20:
                    case 25:
                    case 35:
                    case 40:
                    case 50:
                    case 55: starty = lineHeight/5; break;
                    default:  starty = lineHeight/8;
                }
                int endy = lineHeight;
                // Draws scale-density adjacent 1-pixel-apart lines to thicken each tick to that
                // many pixels.
                for(int x=0; x<getScaleDensity(context); x++) { // double scale
                    canvas.drawLine(startx + x, endy - starty, endx + x, endy, paint);
                }
            }
            clockScale = bitmap;
        }
        return clockScale;
    }
}
