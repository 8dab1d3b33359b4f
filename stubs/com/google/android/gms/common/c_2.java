// Stand-in for Play services' availability check under its short name: the same object as GoogleApiAvailability.
package com.google.android.gms.common;

import android.app.Activity;

public class c_2 extends GoogleApiAvailability {

    /** The shared instance. */
    public static c_2 a() {
        return (c_2) getInstance();
    }

    /** Shows the error dialog for the code; true when one was shown. */
    public boolean b(Activity activity, int errorCode, int requestCode) {
        getErrorDialog(activity, errorCode, requestCode).show();
        return true;
    }
}
