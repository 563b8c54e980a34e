// Stand-in for the ad SDK's AdSize (no ad service here): the banner's size in dp, converted with the context's density.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidthDp;
    private final int mHeightDp;

    private AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(mWidthDp * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
    }
}
