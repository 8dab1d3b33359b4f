/*
 * Gets the current FCM token and, when none is stored or it differs from the stored one, sends it
 * to the backend in a signed request. The token is stored only after a successful response, so a
 * failed call is retried on the next run. Registration is skipped, without storing anything, until
 * a device id exists.
 */
package org.welnodex;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.welnodex.api.BaseResponse;
import org.welnodex.api.GcmTokenRequest;
import retrofit2.Response;

/**
 * Fetches the FCM token and registers it with the backend when it has changed.
 */
public class FcmRegistrationIntentService extends IntentService {

    public FcmRegistrationIntentService() {
        super("FcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent requestIntent) {
        try  {

            String token = FirebaseInstanceId.getInstance().getToken();

            AppLog.log("FcmRegistrationIntentService", "WelnoDex FCM token: " + token);

            String storedToken = DeviceInfo.getStoredToken(getApplicationContext());

            // We didn't have a token or the token has been refreshed
            if (TextUtils.isEmpty(storedToken) || !storedToken.equals(token)) {
                registerDevice(token);
            }
        } catch (Throwable t) {
            AppLog.log("FcmRegistrationIntentService", t);
        }
    }

    private void registerDevice(String token) {

        Context context = getApplicationContext();

        if (!DeviceInfo.hasDeviceId(context)) {
            AppLog.log("FcmRegistrationIntentService", "No device id detected yet");
            return;
        }

        String deviceId = DeviceInfo.getDeviceId(context);
        String nonce = RequestSigner.nonce();
        // The signed payload covers the device id and nonce but not the token, which travels in
        // the request body.
        String body = RequestSigner.buildPayload(deviceId,
                nonce,
                "application/json; charset=UTF-8",
                "android");

        String signedRequest = RequestSigner.signRequest(deviceId, RequestSigner.hashPayload(body));

        try {

            Response<BaseResponse> response = ApiClient
                    .getInstance(getApplicationContext())
                    .getStatsService()
                    .registerGcm(
                            signedRequest,
                            nonce,
                            new GcmTokenRequest(token))
                    .execute();

            if (response != null && response.isSuccessful()) {
                DeviceInfo.storeToken(getApplicationContext(), token);
            }
        } catch (Exception e) {
            AppLog.log("FcmRegistrationIntentService", e);
        }
    }
}
