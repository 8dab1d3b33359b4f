/*
 * Registers a new account. The e-mail is checked, the request is sent with basic auth made from
 * the e-mail and device id, and the button is disabled while loading. Success stores the returned
 * credentials and starts push registration. It then hands over to StartupActivity and finishes.
 * Failures re-enable the form and show the message in a Snackbar.
 */
package eu.mirinix;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import eu.mirinix.gcm.GcmRegistrationHelper;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.RegisterRequest;
import eu.mirinix.models.RegisterResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import retrofit2.Call;

/**
 * Registration: the e-mail (one of the device's Google accounts or typed), a name and an optional
 * invite code of the friend who referred the user. On success the credentials are saved and the
 * start screen loads the account and opens home.
 */
public class RegisterActivity extends BaseActivity {
    private AutoCompleteTextView emailView;
    private EditText nameView;
    private EditText inviteCodeView;
    private Button registerButton;
    private ProgressBar progressBar;
    private Call<RegisterResponse> registerCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        emailView = (AutoCompleteTextView) findViewById(R.id.register_email);
        nameView = (EditText) findViewById(R.id.register_name);
        inviteCodeView = (EditText) findViewById(R.id.register_invite_code);
        registerButton = (Button) findViewById(R.id.register_button);
        progressBar = (ProgressBar) findViewById(R.id.register_progress);

        // The e-mail field suggests the device's Google accounts but also accepts any typed
        // address.
        emailView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, UserPrefs.getGoogleAccounts(this)));
        final String primaryAccount = UserPrefs.getPrimaryGoogleAccount(this);
        // The primary account is pre-filled only on first creation, so a restored screen keeps
        // what the user typed.
        if (savedInstanceState == null && primaryAccount != null) {
            emailView.setText(primaryAccount);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The pending call is cancelled so its callback does not act on a destroyed screen.
        super.onDestroy();
        if (registerCall != null) {
            registerCall.cancel();
        }
    }

    private void register() {
        final String email = emailView.getText().toString().trim();
        // An invalid address only marks the field; no request is sent and loading is not started.
        if (!AppHelper.isValidEmail(email)) {
            emailView.setError(getString(R.string.register_error_invalid_email));
            return;
        }

        final RegisterRequest request = new RegisterRequest();
        request.setName(nameView.getText().toString().trim());
        // An empty invite code is left unset in the request, and analytics then reports the
        // registration as direct.
        final String inviteCode = inviteCodeView.getText().toString().trim();
        if (!TextUtils.isEmpty(inviteCode)) {
            request.setInviteCode(inviteCode);
        }

        setLoading(true);
        // The device id is the password half of the basic auth header at registration.
        final String auth = HttpUtils.buildBasicAuth(email, DeviceUtils.getDeviceId(this));
        // The call is kept in a field so onDestroy can cancel it.
        registerCall = ApiClient.getInstance().getUserService().register(auth, HttpUtils.httpDate(), request);
        registerCall.enqueue(new ApiCallback<RegisterResponse>() {
            @Override
            public void onSuccess(RegisterResponse response) {
                if (response.isSuccessful()) {
                    // The credentials saved are the server's e-mail and invite code, not the typed
                    // ones, so later requests use what the server returned.
                    UserPrefs.saveCredentials(response.getEmail(), response.getInviteCode());
                    AnalyticsTracker.trackEvent("general", "register", TextUtils.isEmpty(inviteCode) ? "direct" : "referred");
                    GcmRegistrationHelper.startRegistration(getApplicationContext());
                    // The start screen takes over loading the account; this screen finishes so
                    // back does not return to it.
                    startActivity(new Intent(RegisterActivity.this, StartupActivity.class));
                    finish();
                } else {
                    // The loading state is cleared only on failure; on success the screen closes.
                    setLoading(false);
                    showMessage(response.getMessage());
                }
            }

            @Override
            public void onError(BaseResponse error, int code) {
                setLoading(false);
                showMessage(error.getMessage());
            }
        });
    }

    private void setLoading(boolean loading) {
        registerButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
