package eu.mirinix.gcm;

import android.content.Intent;

import eu.mirinix.utils.DebugLog;

import org.welnodex.WelnoDexFirebaseInstanceIdService;

/**
 * The service is called when the instance id is refreshed and the registation
 * token should be send again to the server.
 */
public class MyInstanceIDListenerService extends WelnoDexFirebaseInstanceIdService {

    @Override
    public void onPostTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server
        // of any changes (if the token has changed)
        DebugLog.log("MyInstanceIDListenerService", "onTokenRefresh");
        // RegistrationIntentService compares the token with saved_token itself and sends it only
        // when it differs.
        Intent registrationService = new Intent(this, RegistrationIntentService.class);
        startService(registrationService);
    }
}
