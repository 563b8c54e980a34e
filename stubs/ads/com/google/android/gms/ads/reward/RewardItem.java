// Stand-in for the ad SDK's RewardItem (no ad service here): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
