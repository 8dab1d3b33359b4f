// Stand-in for AdColony's video interstitial: when shown it plays to its end, grants the reward and closes; it is then used up.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Whether it is used up (expired). */
    public boolean isExpired() {
        // Expires only once shown here; real AdColony ads also expire with time.
        return shown;
    }

    /** Shows the video; false when it was shown already. */
    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        AdColony.post(() -> {
            AdColony.grantReward(zoneId);
            if (listener != null) {
                listener.onClosed(this);
            }
        });
        return true;
    }
}
