/*
 * Shows the startup screen, then after a short delay sends the user either to registration or,
 * when logged in, loads the account and opens the home screen. onCreate also sends device info
 * once on a background thread and records notification opens. The delayed runnable calls
 * proceedAfterCheck, which calls loadAccount. A successful load stores points, rank, offers,
 * rewards, version data and ad settings, initializes the Facebook SDK and starts HomeActivity with
 * an optional offer id from the launch intent, while failures show a snackbar that retries or
 * restarts this activity.
 */
package eu.mirinix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.facebook.FacebookSdk;

import eu.mirinix.models.AccountResponse;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AdPrefs;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.HttpUtils;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import java.net.HttpURLConnection;

import retrofit2.Call;

/**
 * StartupActivity is responsible for showing initial screen, when the app is started and retrieving necessary data for the user.
 * Once the data is loaded, it opens Home screen or Register screen, depending on the authentication status.
 */
public class StartupActivity extends BaseActivity {
    /**
     * The account request in flight, kept so onDestroy can cancel it; each retry through
     * loadAccount replaces it.
     */
    private Call<AccountResponse> accountCall;

    /**
     * Creates an intent for notification
     * @param offerId Nullable offer id to directly open offer details on startup.
     */
    public static Intent createNotificationIntent(Context context, String type, String offerId) {
        final Intent intent = new Intent(context, StartupActivity.class);
        // These flags start this activity in a new task and clear any existing one, so a
        // notification always begins a fresh startup flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The type is only read back by trackNotificationOpen, which logs it as an analytics
        // event.
        intent.putExtra("extra_from_notification", type);
        if (!TextUtils.isEmpty(offerId)) {
            intent.putExtra("extra_open_offer", offerId); // open offer directly
        }
        return intent;
    }

    /**
     * Creates an intent for opening an offer
     * @param offerId Nullable offer id to directly open offer details on startup.
     */
    public static Intent createOfferIntent(Context context, String offerId) {
        final Intent intent = new Intent(context, StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(offerId)) {
            intent.putExtra("extra_open_offer", offerId); // open offer directly
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The upload is skipped once DeviceUtils reports the device info as already sent.
        if (!DeviceUtils.isDeviceInfoSent(getApplicationContext())) {
            syncDeviceInfo();
        }

        // The 500 ms delay keeps the startup screen visible. The isFinishing check stops
        // navigation if the activity was closed during that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    proceedAfterCheck();
                }
            }
        }, 500);

        trackNotificationOpen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending account request when the screen is destroyed, for example when the
        // user backs out while the account is loading.
        if (accountCall != null) {
            accountCall.cancel();
        }
    }

    /**
     * Proceed depending on whether the user is logged in
     */
    private void proceedAfterCheck() {
        if (UserPrefs.isLoggedIn()) {
            loadAccount();
        } else {
            // The register screen is started before the tutorial, so the tutorial, when needed,
            // opens on top of it. finish removes the startup screen from the back stack.
            startActivity(new Intent(StartupActivity.this, RegisterActivity.class));
            showTutorialIfNeeded();
            finish();
        }
    }

    /**
     * Loads basic user account details, coins amount, offers, rewards...
     */
    public void loadAccount() {
        // The stored email and invite code are sent as Basic auth, together with the current HTTP
        // date.
        final String auth = HttpUtils.buildBasicAuth(UserPrefs.getEmail(), UserPrefs.getInviteCode());
        accountCall = ApiClient.getInstance().getUserService().getAccount(auth, HttpUtils.httpDate());
        accountCall.enqueue(new ApiCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                UserPrefs.saveSummary(response.getAccount().getPoints(), response.getAccount().getRank(),
                    response.getOffers(), response.getRewards(), response.getTopOffer(), response.getWelnodexOfferType());
                AppHelper.setLastVersionCode(response.getLastVersionCode());
                AppHelper.setUnsupportedVersionCodes(response.getUnsupportedVersionCodes());
                AppHelper.setUpdatePackageName(response.getUpdatePackageName());

                AdPrefs.saveAdSettings(response.getAdSettings());

                // This is the only place the Facebook SDK is initialized, and ShareActivity checks
                // for it before offering Facebook sharing.
                activateFacebookApp();
                openHome();
            }

            @Override
            public void onError(BaseResponse response, int errorCode) {
                // Reflect some specific results - try again
                if (errorCode == 423) { // Locked: account is banned
                    BannedActivity.start(StartupActivity.this);
                    finish();
                } else if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // On 401 the stored credentials are cleared, and the snackbar action restarts
                    // this activity instead of repeating the request.
                    UserPrefs.clearCredentials(getApplicationContext());
                    showRetrySnackbar(response.getMessage(), false);
                } else {
                    showRetrySnackbar(response.getMessage(), true);
                }
            }
        });
    }

    private void activateFacebookApp() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private void showRetrySnackbar(final String msg, final boolean retry) {
        // The snackbar stays until its action is tapped. With retry true it repeats loadAccount;
        // with false it starts a new StartupActivity in a cleared task and carries over the offer
        // id.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.startup_retry_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retry) {
                        loadAccount();
                    } else {
                        final String openOfferId = getOpenOfferId();
                        startActivity(StartupActivity.createOfferIntent(StartupActivity.this, openOfferId));
                    }
                }
            }).show();
    }

    private void openHome() {
        HomeActivity.start(this, getOpenOfferId());
        showTutorialIfNeeded();
        finish();
    }

    private String getOpenOfferId() {
        final String openOfferId;
        // When the app is reopened from the recent apps list, the original launch intent is
        // delivered again, so its offer id is ignored to avoid reopening an old offer.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            openOfferId = null;
        } else {
            openOfferId = getIntent().getStringExtra("extra_open_offer");
        }
        return openOfferId;
    }

    private void showTutorialIfNeeded() {
        // This runs after the next screen has been started, so the tutorial is stacked above it
        // with a fade transition.
        if (!AppHelper.isTutorialShown()) {
            TutorialActivity.start(this);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void syncDeviceInfo() {
        // Collecting and sending device info runs on a plain background thread, keeping that work
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.sendDeviceInfo(DeviceUtils.collectDeviceInfo(getApplicationContext()));
            }
        }).start();
    }

    /**
     * Track notification open
     */
    private void trackNotificationOpen() {
        final Intent intent = getIntent();
        if (intent != null){
            if (intent.hasExtra("extra_from_notification")) {
                AnalyticsTracker.trackEvent("general", "click notification", intent.getStringExtra("extra_from_notification"));
            }
            // The offer id is logged whether the intent came from createNotificationIntent or
            // createOfferIntent, because both set the same extra.
            String openOffer = intent.getStringExtra("extra_open_offer");
            if (!TextUtils.isEmpty(openOffer)) {
                AnalyticsTracker.trackEvent("general", "receive open offer from notification", openOffer);
            }
        }
    }
}
