// Stand-in for Google Analytics' tracker: keeps the screen name and sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    /** Exception reporting on or off: no report leaves the device here. */
    public void a(boolean enabled) {
    }

    /** Sets the screen name for the hits that follow. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
