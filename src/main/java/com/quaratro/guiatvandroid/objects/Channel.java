/*
 * Models a TV channel and loads its logo images through Picasso. Every logo URL comes from
 * baseLogoUrlGetter, which combines the screen density bucket, size and colour flags, the id and
 * the version. getLogo, getLogoShadow and getWidgetLogo each pick one variant, and delLogo drops
 * variants from the HTTP cache and from Picasso's memory cache. Widget logos also pass through the
 * static WidgetLogo map, which is filled on the main thread and read by widget code. Channels
 * compare by name ignoring case and print as a JSON object.
 */
package com.quaratro.guiatvandroid.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.Http;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Comparable<Channel> {

    /**
     * Logos for widgets, cached per channel id and shared by all instances. delLogo and a change
     * of version leave these entries in place. Synchronized, as widget factories read it on
     * their own threads while loads write it on the main thread.
     */
    static Map<Integer, Bitmap> WidgetLogo = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
    // Picasso keeps only a weak reference to a Target, so each logo's target is held here until
    // one of its callbacks runs. Only touched on the main thread.
    static HashSet<Target> WidgetLogoTargets = new HashSet<Target>();

    public Integer id;
    public String name;
    /**
     * No constructor here sets order, so getOrder returns null until it is assigned directly.
     */
    public Integer order;

    public String type;
    public String localeType;

    public Long version;

    public Channel() {
    }

    public Channel(int id, String name, String type, String localeType, Long version) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.localeType = localeType;
        this.version = version;
    }

    /**
     * Leaves localeType null; setLocaleType can fill it later.
     */
    public Channel(int id, String name, String type, Long version) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.version = version;
    }

    public void setLocaleType(String localeType) {
        this.localeType = localeType;
    }

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Integer getOrder() {
        return this.order;
    }

    public String getType() {
        return this.type;
    }

    public String getLocaleType() {
        return (this.localeType);
    }

    public Long getVersion() {
        return this.version;
    }

    /**
     * Loads the big, non-black variant straight into the view.
     */
    public void getLogo(Context context, ImageView imageView) {
        //noinspection deprecation
        Picasso.with(context).load(baseLogoUrlGetter(context, true, false)).noFade().into(imageView);
    }

    public void getLogoShadow(final Context context, final ImageView imageView) {
        // The view is measured and laid out at its natural size, with the drawing cache on, before
        // the load starts.
        imageView.setDrawingCacheEnabled(true);
        imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        //noinspection deprecation
        Picasso.with(imageView.getContext()).load(baseLogoUrlGetter(context, true, true)).noFade().into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Relies on Picasso having set a BitmapDrawable; the loaded big black logo is then
                // replaced by the result of Drawables.highlightImage. On error the view is left as
                // Picasso leaves it.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageBitmap(Drawables.highlightImage(context, bitmap));
            }

            @Override
            public void onError() {

            }
        });
    }

    public void getWidgetLogo(final Context context, final RemoteViews remoteViews, final Integer remoteImageView, final WidgetLogoLoadCallback widgetLogoLoadCallback) {
        // On a cache hit the bitmap is set at once and widgetLogoLoadCallback is not called. Only
        // a load through Picasso calls it, so callers must treat a return without a callback as
        // views already filled.
        if (WidgetLogo.get(id) != null) {
            remoteViews.setImageViewBitmap(remoteImageView, WidgetLogo.get(id));
        } else {
            // Picasso's into(Target) has to run on the main thread, so the load is posted to the
            // main looper and this method returns before the image exists.
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        WidgetLogoTargets.remove(this);

                        // Caches the bitmap for later calls with the same id, then updates the
                        // RemoteViews the caller passed in; onLoaded tells the caller they are
                        // ready.
                        WidgetLogo.put(id, bitmap);
                        remoteViews.setImageViewBitmap(remoteImageView, bitmap);
                        if (widgetLogoLoadCallback != null) widgetLogoLoadCallback.onLoaded();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        WidgetLogoTargets.remove(this);
                        if (widgetLogoLoadCallback != null) widgetLogoLoadCallback.onFailed();
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                };
                WidgetLogoTargets.add(target);
                //noinspection deprecation
                Picasso.with(context).load(baseLogoUrlGetter(context, false, true) + "|widget").noFade().into(target);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    public void delLogo(Context context) {
        // Removes the small plain, small black and big plain variants at the current version, both
        // from the Http file cache and from Picasso's memory cache.
        Http.removeFileFromCache(context, baseLogoUrlGetter(context, false, false));
        Picasso.with(context).invalidate(baseLogoUrlGetter(context, false, false));
        Http.removeFileFromCache(context, baseLogoUrlGetter(context, false, true));
        Picasso.with(context).invalidate(baseLogoUrlGetter(context, false, true));
        Http.removeFileFromCache(context, baseLogoUrlGetter(context, true, false));
        Picasso.with(context).invalidate(baseLogoUrlGetter(context, true, false));
    }

    public int compareTo(@NonNull Channel channel) {
        return this.name.compareToIgnoreCase(channel.getName());
    }

    private String getLogoResSize(Context context) {
        // Maps the screendensity integer resource to the density folder name on the image host: 4
        // gives xhdpi, and any value outside 0 to 6 falls back to hdpi.
        switch (context.getResources().getInteger(R.integer.screendensity)) {
            case 0:
                return "ldpi";
            case 1:
                return "mdpi";
            case 2:
                return "tvdpi";
            case 3:
                return "hdpi";
            case 4:
                return "xhdpi";
            case 5:
                return "xxhdpi";
            case 6:
                return "xxxhdpi";
            default:
                return "hdpi";
        }
    }

    private String baseLogoUrlGetter(Context context, boolean big, boolean black) {
        // Example: xhdpi, big, not black, id 42, version 7 gives ".../xhdpi/channel_big_42.png?7".
        // A new version changes the URL, so cached copies of the old logo are not reused.
        // The image host; the Java system property guiatv.images.server points it elsewhere.
        return System.getProperty("guiatv.images.server", "https://images.tvguide-service.example") + "/channels/" + getLogoResSize(context) + "/channel_" + (big ? "big_" : "") + (black ? "black_" : "") + id + ".png?" + getVersion();
    }

    @Override
    public String toString() {
        // Only id, name, type and version are written; order and localeType are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("type", type);
            json.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reports the outcome of a getWidgetLogo load that went through Picasso.
     */
    public interface WidgetLogoLoadCallback {
        void onLoaded();

        void onFailed();
    }
}
