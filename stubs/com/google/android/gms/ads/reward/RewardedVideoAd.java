// Stand-in for Google Mobile Ads' rewarded video: no ad network here; a video loads at once and, when shown, plays to its end and grants its reward.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /** Whether a video is loaded and not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded video: opened, started, rewarded, closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                // Always one item of type "reward", while the real reward comes from the ad unit's
                // settings.
                listener.onRewarded(new RewardItem("reward", 1));
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    /** Pause: nothing plays in the background here. */
    public void pause(Context context) {
    }

    /** Resume. */
    public void resume(Context context) {
    }

    /** Destroy: the ad is shared by the process and stays. */
    public void destroy(Context context) {
    }
}
