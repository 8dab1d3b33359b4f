// Stand-in for Play services' availability check: Play services count as present and up to date here, so every check says SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static GoogleApiAvailability instance;

    public static synchronized GoogleApiAvailability getInstance() {
        if (instance == null) {
            instance = new GoogleApiAvailability();
        }
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Whether the user can resolve the error: no error other than SUCCESS occurs here. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(eu.moneymaker.R.string.sdk_play_services_error, errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Shows the error dialog for the code; true when one was shown. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        getErrorDialog(activity, errorCode, requestCode).show();
        return true;
    }
}
