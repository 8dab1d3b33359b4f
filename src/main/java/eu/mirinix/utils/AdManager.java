/*
 * Loads one StartApp native ad and tells a listener when loading starts, succeeds or fails.
 * loadNativeAd keeps the application context and the listener, and keeps the first ad received.
 * showAd sends a click on that ad and marks it shown. resume reloads through the same listener,
 * but only after such a click, so loadNativeAd must have run once before resume can do anything.
 */
package eu.mirinix.utils;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;

import java.util.List;

/**
 * Loads the StartApp native ad shown as a row of the offer list.
 */
public class AdManager {

    public interface StartAppListener {
        void onAdLoadStarted();

        void onAdLoaded();

        void onAdLoadFailed();
    }

    private Context context;
    private StartAppListener listener;
    private StartAppNativeAd nativeAd;
    private NativeAdDetails nativeAdDetails;
    private boolean adShown;

    public void loadNativeAd(Context context, final StartAppListener listener) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held by this object or by the ad.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The previous ad is dropped before loading. Until the new one arrives, getNativeAdDetails
        // returns null and showAd returns false.
        nativeAdDetails = null;
        adShown = false;
        listener.onAdLoadStarted();

        nativeAd = new StartAppNativeAd(this.context);
        nativeAd.loadAd(new StartAppNativeAd.AdEventListener() {
            @Override
            public void onReceiveAd() {
                List<NativeAdDetails> ads = nativeAd.getNativeAds();
                if (ads != null && !ads.isEmpty()) {
                    // Only the first ad of the reply is kept.
                    nativeAdDetails = ads.get(0);
                    listener.onAdLoaded();
                } else {
                    listener.onAdLoadFailed();
                }
            }

            @Override
            public void onFailedToReceiveAd() {
                DebugLog.log("AdManager", "StartApp native ad failed to load");
                listener.onAdLoadFailed();
            }
        });
    }

    public NativeAdDetails getNativeAdDetails() {
        return nativeAdDetails;
    }

    /**
     * Opens the loaded native ad; false when there is none.
     */
    public boolean showAd(Activity activity) {
        if (nativeAdDetails == null) {
            return false;
        }
        // adShown is set only after the click has been sent, so resume reloads only ads that were
        // actually opened.
        nativeAdDetails.sendClick(activity);
        adShown = true;
        return true;
    }

    /**
     * A shown ad is used up: a new one is loaded when the list comes back.
     */
    public void resume() {
        if (adShown && listener != null) {
            // Reloading resets adShown, so one click leads to one reload however often resume is
            // called.
            loadNativeAd(context, listener);
        }
    }
}
