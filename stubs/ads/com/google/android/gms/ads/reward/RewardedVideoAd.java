// Stand-in for the ad SDK's RewardedVideoAd (no ad service here): a blank video that rewards and closes at once.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        request.answer(adUnitId, () -> {
            mLoaded = true;
            mListener.onRewardedVideoAdLoaded();
        }, code -> mListener.onRewardedVideoAdFailedToLoad(code));
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mListener.onRewarded(new RewardItem() {});
        mListener.onRewardedVideoAdClosed();
    }

    public void destroy() {
        mLoaded = false;
    }
}
