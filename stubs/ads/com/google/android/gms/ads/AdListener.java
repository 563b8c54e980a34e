// Stand-in for the ad SDK's AdListener (no ad service here): the callbacks GL2JNIHelper overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
    public void onAdClicked() {}
}
