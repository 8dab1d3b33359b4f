// Stand-in for AdColony's interstitial listener.
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {
    /** Request filled: the ad is ready to show. */
    void a(AdColonyInterstitial ad);

    /** Closed. */
    void c(AdColonyInterstitial ad);

    /** Expiring: request another. */
    void d(AdColonyInterstitial ad);
}
