// Stand-in for AdColony: no ad network here; a requested video is ready at once (on the main Looper) and, when shown, grants its reward.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /** Removes the reward listener. */
    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }

    /** Asks for a video in the zone; the listener gets it. The ad options are not used here. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, Object adOptions) {
        // Every request fills here after one main-Looper post; the real SDK fetches the ad over
        // the network and may report no fill.
        post(() -> listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener)));
        return true;
    }

    static void post(Runnable runnable) {
        handler.post(runnable);
    }

    static void grantReward(String zoneId) {
        if (rewardListener != null) {
            rewardListener.onReward(new AdColonyReward(zoneId));
        }
    }
}
