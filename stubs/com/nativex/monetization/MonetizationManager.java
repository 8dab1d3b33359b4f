// Stand-in for NativeX: no ad network here; a session starts at once, an ad is fetched at once and, when shown, is displayed and dismissed.
package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.EnumSet;
import java.util.Set;

public class MonetizationManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<NativeXAdPlacement> readyAds = EnumSet.noneOf(NativeXAdPlacement.class);

    /**
     * No server is contacted: every session reports success on the main thread, whereas NativeX
     * can fail or retry.
     */
    public static void createSession(Activity activity, String appId, String userId, final SessionListener listener) {
        handler.post(() -> listener.createSessionCompleted(true, false, "Session created"));
    }

    public static void fetchAd(Activity activity, final NativeXAdPlacement placement, final OnAdEventV2 listener) {
        handler.post(() -> {
            synchronized (readyAds) {
                readyAds.add(placement);
            }
            listener.onEvent(AdEvent.FETCHED, new AdInfo(placement), "Ad fetched");
        });
    }

    public static boolean isAdReady(NativeXAdPlacement placement) {
        synchronized (readyAds) {
            return readyAds.contains(placement);
        }
    }

    public static void showReadyAd(Activity activity, final NativeXAdPlacement placement, final OnAdEventV2 listener) {
        synchronized (readyAds) {
            if (!readyAds.remove(placement)) {
                return;
            }
        }
        // Display and dismissal are posted back to back, so no ad is ever on screen between them.
        handler.post(() -> {
            AdInfo adInfo = new AdInfo(placement);
            listener.onEvent(AdEvent.DISPLAYED, adInfo, "Ad displayed");
            listener.onEvent(AdEvent.DISMISSED, adInfo, "Ad dismissed");
        });
    }
}
