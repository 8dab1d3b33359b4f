// Stand-in for AdColony's reward: granted for a watched video in a zone.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }
}
