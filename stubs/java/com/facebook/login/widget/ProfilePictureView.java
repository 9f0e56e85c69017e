/*
 * Stand-in for the Facebook SDK's ProfilePictureView (login widget). It fetches nothing: its one
 * child is an ImageView showing a plain default picture (a solid grey square).
 */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ProfilePictureView extends FrameLayout {

    private static final int DEFAULT_SIZE = 128;
    private static final int DEFAULT_COLOR = 0xFFBDBDBD;

    public ProfilePictureView(Context context) {
        super(context);
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_SIZE, DEFAULT_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DEFAULT_COLOR);
        ImageView image = new ImageView(context);
        image.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Any id shows the default picture, since no picture is fetched. */
    public void setProfileId(String profileId) {
    }
}
