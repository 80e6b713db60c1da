/*
 * Stand-in for the AdMob SDK's AdSize: an anchored adaptive banner is the given width and a
 * fixed height in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private static final int ANCHORED_BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_BANNER_HEIGHT);
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density);
    }
}
