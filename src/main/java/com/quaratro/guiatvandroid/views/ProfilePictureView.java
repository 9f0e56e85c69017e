/*
 * Shows a rounded profile photo, loaded with Picasso, over a ring image that starts hidden. init
 * inflates profile_view and puts the android:src drawable, or profile_photo_ring by default, into
 * the ring view. setProfileAndRadius turns a dp radius into pixels and loads the URL with a
 * rounded transformation and a placeholder. The placeholder comes from a static map keyed by dp
 * radius and is built once per radius from the Facebook widget's default picture. setBigProfile
 * uses radius 100 and setProfile uses 48, so the border is 2dp only for the big one.
 */
package com.quaratro.guiatvandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.Dimens;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.utils.RoundedTransformation;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Encapsulates some resources for profile photos
 */

public class ProfilePictureView extends FrameLayout {
    /**
     * Namespace URI for reading the standard android:src attribute from XML.
     */
    String ANDROIDXML = "http://schemas.android.com/apk/res/android";
    /**
     * Shared by every instance and keyed by dp radius. Each entry is built on first use and never
     * removed.
     */
    static HashMap<Integer,BitmapDrawable> userShadow = new HashMap<Integer,BitmapDrawable>();
    public ProfilePictureView(Context context) {
        super(context);
        init(null);
    }

    public ProfilePictureView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        inflate(getContext(), R.layout.profile_view, this);

        // getAttributeResourceValue returns the ring default when src is not set. The one-argument
        // constructor passes null attrs and takes the same default.
        Integer src = attrs == null ? R.drawable.profile_photo_ring
                : attrs.getAttributeResourceValue(ANDROIDXML, "src", R.drawable.profile_photo_ring);
        ((ImageView)findViewById(R.id.profile_photo_ring)).setImageDrawable(Drawables.getDrawable(getContext(), src));
        // The ring is always hidden after init, whatever drawable it was given.
        findViewById(R.id.profile_photo_ring).setVisibility(View.GONE);
    }

    /**
     * Throws on a null profilePicture, because equals is called on it.
     */
    public void setProfileAndRadius(String profilePicture, Integer dpradius, Boolean cachePicture) {
        Integer radius = Dimens.dp2px(getContext(), dpradius);
        // Picasso refuses an empty path, so an empty string is replaced by a fixed URL and the
        // placeholder is shown instead.
        if (profilePicture.equals(""))
            profilePicture = "https://fake.fak/foo.jpg";
        // Without caching, invalidate drops Picasso's in-memory copy of this URL and NO_CACHE
        // skips the disk cache, so the image is fetched again.
        if (!cachePicture) {
            Log.v("Profile", "no cache");
            Picasso.with(getContext()).invalidate(profilePicture);
            Picasso.with(getContext()).load(profilePicture)
                .placeholder(profile_default_picture(dpradius))
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .transform(new RoundedTransformation(radius, borderWidth(dpradius)))
                    .into(profile_picture());
        } else {
            Log.v("Profile", "cache");
            Picasso.with(getContext()).load(profilePicture)
                    .placeholder(profile_default_picture(dpradius))
                    .transform(new RoundedTransformation(radius, borderWidth(dpradius)))
                    .into(profile_picture());
        }
    }

    public void setBigProfile(String profileId, Boolean cachePicture) {
        setProfileAndRadius(profileId, 100, cachePicture);
    }

    public void setProfile(String profileId, Boolean cachePicture) {
        setProfileAndRadius(profileId, 48, cachePicture);
    }

    private ImageView profile_picture() {
        return (ImageView)findViewById(R.id.profile_picture);
    }

    private Integer borderWidth(Integer srcRadius) {
        Integer borderWidth = 1;
        // equals compares values, so a boxed 100 matches. Example at density 3: radius 100 gives
        // 6px and radius 48 gives 3px.
        if (srcRadius.equals(100))
            borderWidth = 2;
        return  Dimens.dp2px(getContext(), borderWidth);
    }

    private BitmapDrawable profile_default_picture(Integer srcRadius) {
        if (!userShadow.containsKey(srcRadius)) {
            // A Facebook ProfilePictureView with a null profile id shows its default picture in
            // its first child ImageView. Its bitmap is used as the source image.
            com.facebook.login.widget.ProfilePictureView ppv = new com.facebook.login.widget.ProfilePictureView(getContext());
            ppv.setProfileId(null);
            Bitmap bt = ((BitmapDrawable)((ImageView)ppv.getChildAt(0)).getDrawable()).getBitmap();
            // Scales the bitmap to a square whose side equals the radius in pixels, for example
            // 96x96 for 48dp at density 2. It then rounds it with the same radius and border as
            // the loaded photo.
            userShadow.put(srcRadius, new BitmapDrawable(getContext().getResources(),
                    new RoundedTransformation(Dimens.dp2px(getContext(), srcRadius), borderWidth(srcRadius))
                            .transform(Bitmap.createScaledBitmap(bt, Dimens.dp2px(getContext(), srcRadius), Dimens.dp2px(getContext(), srcRadius), true))));
        }
        return userShadow.get(srcRadius);
    }

}
