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
                listener.a();
            }
        });
    }

    /** Whether a video is loaded and not shown yet. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded video: opened, started, rewarded, closed. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.b();
                listener.c();
                listener.onRewarded(new RewardItem("reward", 1));
                listener.d();
            }
        });
    }

    /** Pause: nothing plays in the background here. */
    public void a(Context context) {
    }

    /** Resume. */
    public void b(Context context) {
    }

    /** Destroy: the ad is shared by the process and stays. */
    public void c(Context context) {
    }
}
