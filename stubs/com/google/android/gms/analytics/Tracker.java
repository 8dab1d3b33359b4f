// Stand-in for Google Analytics' tracker: keeps the screen name and sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    /** Exception reporting on or off: no report leaves the device here. */
    public void enableExceptionReporting(boolean enabled) {
    }

    /** Sets the screen name for the hits that follow. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Drops the hit, while Google Analytics' tracker queues it for dispatch.
     */
    public void send(Map<String, String> hit) {
    }
}
