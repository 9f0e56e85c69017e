package com.draratix.android.sdk.utility;

/**
 * The room an image may take; Integer.MAX_VALUE means unconstrained.
 */
public class SizeConstraint {

    public final int width;
    public final int height;

    private SizeConstraint(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static SizeConstraint forWidth(int width) {
        return new SizeConstraint(width, Integer.MAX_VALUE);
    }
}
