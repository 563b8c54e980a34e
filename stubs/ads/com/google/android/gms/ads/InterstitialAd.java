// Stand-in for the ad SDK's InterstitialAd (no ad service here): a blank ad that opens and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener = new AdListener() {};
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.answer(mAdUnitId, () -> {
            mLoaded = true;
            mAdListener.onAdLoaded();
        }, code -> mAdListener.onAdFailedToLoad(code));
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        mAdListener.onAdOpened();
        mAdListener.onAdClosed();
    }
}
