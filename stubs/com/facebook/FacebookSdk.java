// Stand-in for the Facebook SDK's set-up: no Facebook app here; the SDK counts as ready once initialized.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
