// Stand-in for StartApp's native ad loader: no ad network here; one plain ad loads at once (on the main Looper).
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class StartAppNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A load never fails here, while StartApp reports a load with no ad through
     * onFailedToReceiveAd.
     */
    public void loadAd(final AdEventListener listener) {
        handler.post(() -> {
            nativeAds.clear();
            nativeAds.add(new NativeAdDetails(context.getString(eu.moneymaker.R.string.sdk_startapp_ad_title),
                    context.getString(eu.moneymaker.R.string.sdk_startapp_ad_description), null));
            listener.onReceiveAd();
        });
    }

    /** The ads loaded by the last loadAd. */
    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }

    public interface AdEventListener {
        void onReceiveAd();

        void onFailedToReceiveAd();
    }
}
