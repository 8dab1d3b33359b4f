package eu.mirinix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.GcmRegisterRequest;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.UserPrefs;

/**
 * The service takes care about (re)sending FCM registration token
 * (when available) to the backend server to enable it sending push messages to the app.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.i("RegistrationService", "FCM Registration Token: " + token);
            if (token == null) {
                throw new IllegalStateException("No token yet");
            }

            String savedToken = sp.getString("saved_token", null);
            // Sends when nothing is saved yet or the token changed. saved_token is written only
            // after the server reports success, so a failed send is retried on the next run.
            if (TextUtils.isEmpty(savedToken) || !savedToken.equals(token)) {
                sendTokenToServer(sp, token);
            }

            // Set as soon as the fetch gave a token. The send above is asynchronous, so its
            // result is not known at this point.
            sp.edit().putBoolean("sent_token_to_server", true).apply();
        } catch (Exception e) {
            Log.d("RegistrationService", "Failed to complete token refresh", e);
            // Mark the token as not sent when fetching it failed
            sp.edit().putBoolean("sent_token_to_server", false).apply();
        }
    }

    /**
     * Does nothing while no email is stored. saved_token stays unchanged, so a later run sends the
     * token.
     */
    private void sendTokenToServer(final SharedPreferences sp, final String token) {
        if (TextUtils.isEmpty(UserPrefs.getEmail())) {
            // user not authenticated, skip sending token
            return;
        }

        String authorization = HttpUtils.buildBasicAuth(UserPrefs.getEmail(), UserPrefs.getInviteCode());
        ApiClient.getInstance().getUserService()
                .registerGcm(authorization, HttpUtils.httpDate(), new GcmRegisterRequest(token))
                .enqueue(new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // save the token to the local storage
                // so whenever it changes it can be sent
                // to the backend
                if (result.isSuccessful()) {
                    sp.edit().putString("saved_token", token).apply();
                }
            }

            // An error leaves saved_token as it was, so the next run sends again.
            @Override
            public void onError(BaseResponse error, int statusCode) {

            }
        });
    }
}
