// Stand-in for the Facebook SDK's set-up (short name m): no Facebook app here; the SDK counts as ready once initialized.
package com.facebook;

import android.content.Context;

public class m {
    private static boolean initialized;

    /** Whether the SDK was initialized. */
    public static synchronized boolean a() {
        return initialized;
    }

    /** Initializes the SDK. */
    public static synchronized void a(Context context) {
        initialized = true;
    }
}
