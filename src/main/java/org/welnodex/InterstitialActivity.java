/*
 * Base Activity that can show an interstitial ad on back press and then close itself. A subclass
 * calls loadAd with an ad unit ID. Once the listener reports a load, Back shows the ad, and
 * closing the ad calls finish. If no ad was requested or none has loaded, Back behaves normally.
 */
package org.welnodex;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

abstract class InterstitialActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private boolean adLoaded;

    @Override
    public void onBackPressed() {
        // Both checks are needed: adLoaded records that a load once happened, and isLoaded
        // confirms the ad can still be shown.
        if (interstitialAd != null && adLoaded) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True once loadAd has been called, even if the ad never finished loading.
     */
    protected boolean hasAd() {
        return interstitialAd != null;
    }

    protected void loadAd(String adUnitId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad stands in for the Back press it intercepted, so the screen still
                // closes.
                finish();
            }
        });
        interstitialAd.loadAd(createAdRequest());
    }

    /**
     * Subclasses may override this to customize the request.
     */
    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
