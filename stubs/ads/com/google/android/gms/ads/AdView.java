// Stand-in for the ad SDK's banner AdView (no ad service here): a plain view of the banner's size in one solid colour.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mAdListener = new AdListener() {};

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Answers from the ad unit id alone on the main looper, unlike the SDK, which requests an ad
     * over the network.
     */
    public void loadAd(AdRequest request) {
        request.answer(mAdUnitId, () -> mAdListener.onAdLoaded(), code -> mAdListener.onAdFailedToLoad(code));
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }
}
