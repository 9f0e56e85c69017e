/*
 * Static helpers for the SDK's views: choosing and loading the image that best fits a size,
 * building sprite-sheet and pressed-state drawables from cached bitmaps, converting between dp and
 * pixels, reading the screen size, parsing colors with an alpha, and picking which activity to
 * start for an offer. Two static fields, deviceDensity and cachedDisplay, are set together by
 * resolveDisplay, which runs only on the first displayHeight or displayWidth call.
 * fetchAppropriateImageForSize compares image densities with deviceDensity, so one of those
 * display methods must have run before it. Most methods assert the main thread, and the shared
 * fields have no synchronization.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.graphics.DraraTixSpriteSheetDrawable;
import com.draratix.android.sdk.graphics.DraraTixStretchableSpriteSheetDrawable;

import java.util.List;

/**
 * Holder of static helpers only; the private constructor keeps it from being instantiated.
 */
public class DraraTixViewUtilities {

    /**
     * Density tag compared with Image.getDensity() when ranking images.
     */
    public static final String HIGH_DENSITY = "high";

    public static final String LOW_DENSITY = "low";

    /**
     * Set by resolveDisplay to HIGH_DENSITY or LOW_DENSITY, and null until then.
     */
    private static String deviceDensity;

    /**
     * Resolved once on the first displayHeight or displayWidth call and never refreshed, so later
     * calls reuse it whatever context they pass.
     */
    private static Display cachedDisplay;

    private DraraTixViewUtilities() {
        // Throwing here also stops instances made through reflection.
        throw new AssertionError("No Instances.");
    }

    /**
     * Returns null when the bitmap is not cached yet. Otherwise it draws from origin 0,0 with
     * scaled dimensions truncated to int (height 50 at scale 1.5 gives 75), passing height before
     * width.
     */
    private static Drawable createStretchableDrawable(
            Image image, int colorOverlay) {
        Utils.assertRunningOnMainThread();
        Bitmap bitmap = ImageCacheManager
                .getInstance().getBitmapFromCache(image.getUrl());
        if (bitmap != null) {
            int imageScaledHeight = (int) (image.getHeight() * image.getScale());
            int imageScaledWidth = (int) (image.getWidth() * image.getScale());
            return new DraraTixStretchableSpriteSheetDrawable(bitmap, 0, 0,
                    imageScaledHeight, imageScaledWidth, colorOverlay);
        } else {
            return null;
        }
    }

    /**
     * Density above 1 counts as high, so a density of exactly 1.0 is low. The density comes from
     * the argument's application context, but the display comes from DraraTixHelper.getContext().
     */
    private static Display resolveDisplay(Context context) {
        if (context.getApplicationContext().getResources().getDisplayMetrics().density > 1D) {
            deviceDensity = HIGH_DENSITY;
        } else {
            deviceDensity = LOW_DENSITY;
        }

        WindowManager wm = (WindowManager) DraraTixHelper.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        return wm.getDefaultDisplay();
    }

    /**
     * The float from applyDimension is truncated, e.g. 10 dp at density 1.5 gives 15, while 3 dp
     * at 1.33 gives 3.99 and becomes 3.
     */
    public static int convertDpToPixel(int dp, Context context) {
        Utils.assertRunningOnMainThread();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Float division with no thread check, e.g. 15 px at density 1.5 gives 10.0.
     */
    public static float convertPixelsToDp(int px, Context context){
        return px / (context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pressed draws with a grey overlay, all other states with white. The pressed state must be
     * added first because StateListDrawable uses the first matching entry and WILD_CARD matches
     * every state. If the bitmap is not cached, an empty StateListDrawable is returned rather than
     * null.
     */
    public static Drawable createColorOverlayStatelistDrawableForSize(Image image) {
        Utils.assertRunningOnMainThread();
        StateListDrawable drawable = new StateListDrawable();
        if (ImageCacheManager.getInstance().getBitmapFromCache(image.getUrl()) != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    createStretchableDrawable(image, 0xFF888888));
            drawable.addState(StateSet.WILD_CARD,
                    createStretchableDrawable(image, 0xFFFFFFFF));
        }
        return drawable;
    }

    /**
     * Crops a region starting at (x, y) with the image's scaled size, clamped to the bitmap
     * bounds. Returns null when the bitmap is null, the scale is not positive, the region is
     * empty, or the drawable constructor rejects its arguments; the last two cases also report a
     * client error.
     */
    public static Drawable createSpriteSheetDrawable(Image image, int colorOverlay,
                                                     Bitmap bitmap) {
        Utils.assertRunningOnMainThread();
        boolean isTiled = image.isTiled();
        if (bitmap != null && image.getScale() > 0) {
            int maxHeight = image.getY() + (int) (image.getHeight() * image.getScale());
            int maxWidth = image.getX() + (int) (image.getWidth() * image.getScale());

            if (maxHeight > bitmap.getHeight()) {
                DraraTixLog.w("Specified height is greater than the image height.");
                maxHeight = bitmap.getHeight();
            }

            if (maxWidth > bitmap.getWidth()) {
                DraraTixLog.w("Specified width is greater than the image width.");
                maxWidth = bitmap.getWidth();
            }

            // After clamping, e.g. x 10, width 100 and scale 2 give maxWidth 210, which a 150 px
            // wide bitmap clamps to 150, leaving a width of 140. An x at or past the bitmap edge
            // leaves a width of zero or less.
            int imageScaledHeight = maxHeight - image.getY();
            int imageScaledWidth = maxWidth - image.getX();

            if (imageScaledWidth > 0 && imageScaledHeight > 0) {
                try {
                    return new DraraTixSpriteSheetDrawable(bitmap, image.getX(),
                            image.getY(), imageScaledWidth, imageScaledHeight, colorOverlay, isTiled);
                } catch (IllegalArgumentException e) {
                    // The constructor's IllegalArgumentException is reported, and the method then
                    // falls through to return null.
                    DependencyHolder.getInstance().getApiHelper().sendClientError(
                            DraraTixErrorType.HYPRErrorTypeMissingImageParameterError,
                            "Error getting valid Drawable to display. Width: " + imageScaledWidth + " Height: " + imageScaledHeight,
                            2);
                }
            }else {
                DependencyHolder.getInstance().getApiHelper().sendClientError(
                        DraraTixErrorType.HYPRErrorTypeMissingImageParameterError,
                        "Error getting valid Drawable to display. Width: " + imageScaledWidth + " Height: " + imageScaledHeight,
                        2);
            }
        }
        return null;
    }

    /**
     * The first call caches the display and also sets deviceDensity.
     */
    public static int displayHeight(Context context) {
        Utils.assertRunningOnMainThread();
        if (cachedDisplay == null) {
            cachedDisplay = resolveDisplay(context);
        }

        Point size = new Point();
        cachedDisplay.getSize(size);
        return size.y;
    }

    public static int displayWidth(Context context) {
        Utils.assertRunningOnMainThread();
        if (cachedDisplay == null) {
            cachedDisplay = resolveDisplay(context);
        }

        Point size = new Point();
        cachedDisplay.getSize(size);
        return size.x;
    }

    /**
     * Integer.MAX_VALUE in a size dimension means that dimension is unconstrained. The chosen
     * image is returned at once, while its bitmap reaches the listener later through
     * fetchAndNotify. When nothing fits (including an empty list), the listener gets
     * onLoadFailure(null, null) and null is returned. A one-image list skips scoring entirely. If
     * ImageCacheManager.getInstance() is null, null is returned and the listener is never called.
     */
    public static Image fetchAppropriateImageForSize(
            List<ImageWrapper> images, SizeConstraint size,
            ImageCacheManager.OnImageLoadedListener listener) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.v("Selecting Image For Size: " + size.width + "," + size.height);
        DraraTixLog.v("Images: " + images);

        Image image = null;
        if (ImageCacheManager.getInstance() != null) {
            if (images.size() == 1) {
                image = images.get(0).getImage();
                DraraTixLog.v("Only one image, use that");
            } else {
                // Prefer an image of the device's density, then a low density image on a
                // high density device, then any other image; each the closest fit to the size.
                double difference;
                double smallestDifference = Double.MAX_VALUE;

                Image backupImage = null;
                double backupDifference = Double.MAX_VALUE;

                Image otherBackupImage = null;
                double otherBackupDifference = Double.MAX_VALUE;

                for (ImageWrapper imageWrapper : images) {
                    Image temp = imageWrapper.getImage();
                    // A negative difference marks an image larger than the constraint, and such
                    // images are never selected. Here only height counts, e.g. a limit of 200 and
                    // an image 150 high give 50.
                    if (size.width == Integer.MAX_VALUE && size.height != Integer.MAX_VALUE) {
                        DraraTixLog.v("Ignoring Width, Height: " + temp.getHeight() + " size: " + size.height);
                        difference = size.height - temp.getHeight();
                    } else if (size.height == Integer.MAX_VALUE && size.width != Integer.MAX_VALUE) {
                        DraraTixLog.v("Ignoring height. Width: " + temp.getWidth() + " size: " + size.width);
                        difference = size.width - temp.getWidth();
                    } else if (size.height == Integer.MAX_VALUE && size.width == Integer.MAX_VALUE) {
                        DraraTixLog.v("Using widht and height. " + temp.getWidth() + "," + temp.getHeight() + " size: " + size.width + "," + size.height);
                        difference = (double) size.height - temp.getHeight() + ((double) size.width - temp.getWidth());
                    } else {
                        DraraTixLog.v("Using widht and height. " + temp.getWidth() + "," + temp.getHeight() + " size: " + size.width + "," + size.height);
                        // Example: size 300 wide by 200 high and an image of 150 by 120 give
                        // height 80 plus width 150 plus aspect |200/300*150 - 120| = 20, for 250.
                        // An image 320 wide gives widthDifference -20, so it is scored -1 and
                        // rejected.
                        double heightDifference = (double) size.height - temp.getHeight();
                        double widthDifference = (double) size.width - temp.getWidth();
                        double aspectRatioDifference = Math.abs((double) size.height / size.width * temp.getWidth() - temp.getHeight());

                        if (heightDifference < 0 || widthDifference < 0) {
                            difference = -1;
                        } else {
                            difference = heightDifference + widthDifference + aspectRatioDifference;
                        }
                    }

                    DraraTixLog.v("Difference: " + difference);
                    DraraTixLog.v("Scale: " + temp.getScale());
                    DraraTixLog.v("Image Density: " + temp.getDensity());
                    DraraTixLog.v("Device Density: " + deviceDensity);

                    // Using <= means that on a tie the later image in the list wins.
                    if (temp.getDensity().equals(deviceDensity)) {
                        if (difference <= smallestDifference && difference >= 0) {
                            DraraTixLog.v("Difference is better than current difference.");
                            DraraTixLog.v("Selecting");
                            smallestDifference = difference;
                            image = temp;
                        }
                    } else if (temp.getDensity().equals(LOW_DENSITY)
                            && deviceDensity.equals(HIGH_DENSITY)) {
                        if (difference <= backupDifference && difference >= 0) {
                            DraraTixLog.v("Backup");
                            backupDifference = difference;
                            backupImage = temp;
                        }
                    } else {
                        if (difference <= otherBackupDifference && difference >= 0) {
                            DraraTixLog.v("High Scale Backup");
                            otherBackupDifference = difference;
                            otherBackupImage = temp;
                        }
                    }
                }

                DraraTixLog.v("Image: " + image);
                // The fallback order is device density first, then the low-density backup, then
                // the other backup, which may still be null.
                if (image == null && backupImage != null) {
                    image = backupImage;
                    DraraTixLog.v("Using Backup Image");
                }

                if (image == null) {
                    image = otherBackupImage;
                }
            }

            if (image != null) {
                DraraTixLog.v("Size: " + image.getWidth() + " , " + image.getHeight());
                ImageCacheManager.getInstance().fetchAndNotify(
                        image.getUrl(), listener, image
                );
            } else {
                if (listener != null) {
                    listener.onLoadFailure(null, null);
                }
            }
        }

        return image;
    }

    /**
     * Alpha is expected in 0..1 and color as six hex digits without '#'. Alpha 0.5 gives (int)
     * 127.5 = 127, or "7f", and 0.02 gives 5, padded to "05". Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static int getColor(float alpha, String color) {
        Utils.assertRunningOnMainThread();

        // Alpha is written as two hex digits so the string stays in #AARRGGBB form.
        String alphaHex = Integer.toHexString((int) (alpha * 255.0F));
        if (alphaHex.length() < 2) {
            alphaHex = "0" + alphaHex;
        }

        return Color.parseColor(
                "#" + alphaHex
                        + color);
    }

    /**
     * Current offers are read only when offer is null, and the first available one is used. So a
     * non-null offer always goes to the viewer and never to the required-information screen. With
     * no offer at all, the no-offers screen is shown.
     */
    public static void handleTransition(
            Activity activity, Offer offer, boolean skipRequiredInfo) {
        Utils.assertRunningOnMainThread();
        OffersAvailableResponse availableOffers = null;
        if (offer == null) {
            availableOffers = DependencyHolder.getInstance()
                    .getDraraTixOfferHolder().getCurrentOffers();
            if (availableOffers != null
                    && availableOffers.getOffersAvailable() != null
                    && availableOffers.getOffersAvailable().size() > 0) {
                offer = availableOffers.getOffersAvailable().get(0);
            }
        }

        Intent i;
        if (availableOffers != null
                && availableOffers.hasRequiredInformation()
                && !skipRequiredInfo) {
            i = new Intent(activity, DraraTixRequiredInformationActivity.class);

            // Runs only on the required-information branch.
            availableOffers.logRequiredInformation();
        } else {
            if (offer != null) {
                Utils.assertRunningOnMainThread();
                i = new Intent(activity, DraraTixOfferViewerActivity.class)
                        .putExtra("&%&hyprmx_offerkey()*", offer);
            } else {
                i = new Intent(activity, DraraTixNoOffersActivity.class);
            }
        }

        // setFlags replaces any earlier flags. The fixed request code lets the caller's
        // onActivityResult recognise the result.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(i, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Required information takes precedence. No-offers images are preloaded only when there is no
     * required information and the offer list is null or empty, so an ordinary offer list with no
     * required information preloads nothing here.
     */
    public static void preloadRequiredImages(OffersAvailableResponse offers) {
        Utils.assertRunningOnMainThread();
        if (offers == null) {
            return;
        }

        if (offers.getRequiredInformation() != null
                && offers.getRequiredInformation().size() > 0) {
            DraraTixRequiredInformationActivity.preloadRequiredImages(offers, DraraTixHelper.getContext());
        } else if (offers.getOffersAvailable() == null
                || offers.getOffersAvailable().size() <= 0) {
            DraraTixNoOffersActivity.preloadRequiredImages(offers, DraraTixHelper.getContext());
        }
    }

    /**
     * Shown with LENGTH_LONG on the given context.
     */
    public static void showProblemToast(Context context, String message) {
        Utils.assertRunningOnMainThread();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
