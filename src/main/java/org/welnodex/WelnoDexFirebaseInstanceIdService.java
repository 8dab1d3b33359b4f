/*
 * Turns each Firebase token refresh into a start of FcmRegistrationIntentService and then calls
 * the subclass hook. Because onTokenRefresh is final, the registration step always runs.
 */
package org.welnodex;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * WelnoDex token refresh service. When extending this class, make sure to override
 * onPostTokenRefresh method instead of onTokenRefresh
 */
public abstract class WelnoDexFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Registers the refreshed token with the offers service, then hands the refresh to the app.
     */
    @Override
    public final void onTokenRefresh() {
        AppLog.log("WelnoDexFirebaseInstanceIdService", "onTokenRefresh");
        startService(new Intent(this, FcmRegistrationIntentService.class));
        // This runs as soon as the service has been started, not after the registration has
        // finished.
        onPostTokenRefresh();
    }

    public abstract void onPostTokenRefresh();
}
