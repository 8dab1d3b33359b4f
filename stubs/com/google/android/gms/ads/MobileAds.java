// Stand-in for Google Mobile Ads' entry point: no ad server here; it hands out the one rewarded-video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    /** Initialize with the app id: nothing to set up here. */
    public static void initialize(Context context, String appId) {
    }

    /** The process-wide rewarded-video ad. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
