/*
 * Shows a rating as a five-star strip using one cached PNG file for each rate value. setRate asks
 * Picasso to load that file; if the load succeeds the view is just made visible, and if it fails
 * the callback draws the strip, writes it to the cache and loads it again, using the freshly drawn
 * bitmap as the error image. The view starts GONE, and only these load callbacks make it visible.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StarsView extends AppCompatImageView {

    Context mContext;

    public StarsView(Context context) {
        super(context);
        mContext = context;
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributes();
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setAttributes();
    }

    /**
     * Hides the view until a rating image has loaded.
     */
    private void setAttributes() {
        StarsView.this.setVisibility(View.GONE);
        StarsView.this.setAlpha(0.85f);
    }

    @SuppressWarnings("ConstantConditions")
    public void setRate(Integer rate) {
        // A negative rate loads nothing, so the view stays hidden.
        if (rate >= 0) {
            Picasso.with(getContext()).load("file://" + getStarUrl(getContext(), rate)).noFade().into(this, new starsCallback(this.getContext(), rate, StarsView.this));
        }
    }

    /**
     * Gives one file per rate in the external cache directory, or null when that directory is
     * unavailable.
     */
    private static String getStarUrl(Context ctx, Integer rate) {
        File folder = (new ContextWrapper(ctx)).getExternalCacheDir();
        return folder != null ? folder.getAbsolutePath() + "/rate_" + rate + ".png" : null;
    }

    private static void saveStar(String url, Bitmap bitmap) {
        // Errors are logged and swallowed; with a null path the constructor throws inside the try,
        // so nothing is written.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (
                Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Shows the cached rate image, or builds and caches it when it is missing
    private static class starsCallback implements Callback {

        Integer mRate;
        ImageView mImageView;
        Context mContext;

        starsCallback(Context context, Integer rate, ImageView imageView) {
            this.mRate = rate;
            this.mContext = context;
            this.mImageView = imageView;
        }

        private Drawable newStar(Integer color) {
            // Each star gets its own mutated copy so tinting it does not change other drawables
            // loaded from the same resource.
            Drawable star = Drawables.getDrawable(mContext, R.drawable.ic_star_black_24dp).getConstantState().newDrawable().mutate();
            Drawables.drawableTint(mContext, star, color);
            return star;
        }

        @Override
        public void onSuccess() {
            mImageView.setVisibility(VISIBLE);
        }

        @Override
        public void onError() {
            // Building the strip also writes it to the cache, so the next setRate with this value
            // is served from the file.
            Bitmap rate = makeRate(mRate);
            // This second load from the written file has no callback. If the file could not be
            // written, the sprite just built is shown instead.
            Picasso.with(mContext).load("file://" + getStarUrl(mContext, mRate)).noFade()
                    .error(new BitmapDrawable(mContext.getResources(), rate)).into(mImageView);
            mImageView.setVisibility(VISIBLE);
        }

        /**
         * Each rate step is half a star. For rate 7, pos is 3 and pos2 is 4, so stars 1 to 3 are
         * full, star 4 is half filled and star 5 is empty; for rate 6 both are 3, and no half star
         * is drawn.
         */
        public Bitmap makeRate(Integer rate) {
            Integer Y = mContext.getResources().getDimensionPixelSize(R.dimen.stars_size);
            Integer X = Y;
            Drawable[] sprites = new Drawable[5];
            int pos = rate / 2;
            int pos2 = (rate % 2) + (rate / 2);
            for (int x = 1; x <= 5; x++) {
                if (x <= pos) {
                    sprites[x - 1] = newStar(R.color.rateStars);
                } else {
                    if (pos != pos2 && x == pos2) {
                        // Level 5000 of 10000 keeps half of each drawable: the left half in the
                        // fill color and the right half in the empty color.
                        Drawable stars1 = new ClipDrawable(newStar(R.color.rateStars), Gravity.START, ClipDrawable.HORIZONTAL);
                        stars1.setLevel(5000);
                        Drawable stars2 = new ClipDrawable(newStar(R.color.rateStarsAlt), Gravity.END, ClipDrawable.HORIZONTAL);
                        stars2.setLevel(5000);
                        sprites[x - 1] = new LayerDrawable(new Drawable[]{stars1, stars2});
                    } else {
                        sprites[x - 1] = newStar(R.color.rateStarsAlt);
                    }
                }
            }
            LayerDrawable layerDrawable = new LayerDrawable(sprites);
            for (int x = 0; x <= 4; x++) {
                // Each layer is pushed into its own X-wide slot; for x equal to 2 the insets are
                // 2X on the left and 2X on the right, which places the star in the middle of the
                // 5X-wide strip.
                layerDrawable.setLayerInset(x, X * x, 0, X * (4 - x), 0);
            }
            // The bitmap is five star sizes wide and one high, so it matches the insets above.
            Bitmap rateSprite = Drawables.highlightImage(mContext, Drawables.convertToBitmap(layerDrawable, X * 5, Y));
            saveStar(getStarUrl(mContext, rate), rateSprite);
            return rateSprite;
        }

    }
}
