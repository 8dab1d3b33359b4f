package org.welnodex;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import org.welnodex.api.BaseResponse2;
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

            String token = FirebaseInstanceId.a().c();

            AppLog.log("FcmRegistrationIntentService", "WelnoDex FCM token: " + token);

            String storedToken = DeviceStore.getStoredToken(getApplicationContext());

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

        // Nothing can be signed without a device id. The token stays unstored, so a later run
        // tries again.
        if (!DeviceStore.hasDeviceId(context)) {
            AppLog.log("FcmRegistrationIntentService", "No device id detected yet");
            return;
        }

        String deviceId = DeviceStore.getDeviceId(context);
        String nonce = RequestSigner.nonce();
        // The signature covers the payload hash, and the nonce is sent alongside it for checking.
        String body = RequestSigner.buildPayload(deviceId,
                nonce,
                "application/json; charset=UTF-8",
                "android");

        String signedRequest = RequestSigner.signRequest(deviceId, RequestSigner.hashPayload(body));

        try {

            Response<BaseResponse2> response = ApiClient
                    .getInstance(getApplicationContext())
                    .getStatsService()
                    .registerDevice(
                            signedRequest,
                            nonce,
                            new GcmTokenRequest(token))
                    .execute();

            if (response != null && response.isSuccessful()) {
                DeviceStore.storeToken(getApplicationContext(), token);
            }
        } catch (Exception e) {
            AppLog.log("FcmRegistrationIntentService", e);
        }
    }
}
