// Stand-in for Heyzap's incentivized ad: no ad network here; an ad is always ready and, when displayed, is watched to its end.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IncentivizedAd {
    private static final String DEFAULT_TAG = "default";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static HeyzapAds.OnIncentiveResultListener listener;

    public static boolean isAvailable() {
        return true;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener resultListener) {
        listener = resultListener;
    }

    public static void display(Activity activity) {
        final HeyzapAds.OnIncentiveResultListener current = listener;
        handler.post(() -> {
            if (current != null) {
                current.onComplete(DEFAULT_TAG);
            }
        });
    }
}
