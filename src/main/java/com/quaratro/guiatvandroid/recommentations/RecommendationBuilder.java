/*
 * Gathers a recommendation's settings through chained setters, each returning the builder itself,
 * and makes the Notification only in build(). No setter checks its value: an unset field passes
 * its default, 0 or null, to NotificationCompat.Builder. mContext must be set before build(),
 * because the compat builder is created from it.
 */
package com.quaratro.guiatvandroid.recommentations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Builds one TV home-screen recommendation: a notification of category "recommendation" whose
 * large icon is the show's image, with the background image URI the launcher shows behind it.
 */
public class RecommendationBuilder {
    /** Extra the leanback launcher reads for the background image of a recommendation. */
    static final String EXTRA_BACKGROUND_IMAGE_URL = "android.backgroundImageUri";

    private Context mContext;
    private int mSmallIcon;
    private int mPriority;
    private String mGroup;
    /**
     * Becomes the text sort key through String.valueOf, so 0.5f gives "0.5"; sort keys compare as
     * text.
     */
    private float mSort;
    private String mTitle;
    private String mDescription;
    private String mBackgroundUri;
    private PendingIntent mIntent;
    private Bitmap mBitmap;

    public RecommendationBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int resourceId) {
        mSmallIcon = resourceId;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public RecommendationBuilder setGroup(String group) {
        mGroup = group;
        return this;
    }

    public RecommendationBuilder setSort(float sort) {
        mSort = sort;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }

    public RecommendationBuilder setBackground(String uri) {
        mBackgroundUri = uri;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        mIntent = intent;
        return this;
    }

    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    /**
     * Each call makes a new Notification from the current fields, so one builder can produce
     * several after fields change.
     */
    public Notification build() {
        Bundle extras = new Bundle();
        // The only extra; setExtras below replaces the compat builder's extras with this bundle.
        extras.putString(EXTRA_BACKGROUND_IMAGE_URL, mBackgroundUri);
        return new NotificationCompat.Builder(mContext)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setLocalOnly(true)
                .setOngoing(true)
                .setSmallIcon(mSmallIcon)
                .setPriority(mPriority)
                .setGroup(mGroup)
                .setSortKey(String.valueOf(mSort))
                .setContentTitle(mTitle)
                .setContentText(mDescription)
                .setLargeIcon(mBitmap)
                .setContentIntent(mIntent)
                .setExtras(extras)
                .build();
    }
}
