// Stand-in for AdColony's interstitial listener.
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {
    /** The ad is ready to show. */
    void onRequestFilled(AdColonyInterstitial ad);

    void onClosed(AdColonyInterstitial ad);

    /** Request another. */
    void onExpiring(AdColonyInterstitial ad);
}
