package eu.mirinix.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Entry point for FCM registration. Nothing starts when Play Services is not usable.
 */
public class GcmRegistrationHelper {

    /**
     * Starts registration for gcm messages
     *
     * @param context - context
     */
    public static void startRegistration(Context context) {
        if (isPlayServicesAvailable(context)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * Any status other than SUCCESS counts as unavailable, including an update being required.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
