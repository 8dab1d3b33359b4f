/*
 * A fragment starts this short-lived activity for result to share a link to the app through
 * Google+ or Facebook. startShare marks the chosen network with an extra, and also records whether
 * to share the App Store link instead of the Play Store one. onCreate picks the network and opens
 * its share UI. The outcome comes back through onActivityResult, from Google+ under request code
 * 777 or through the Facebook callback manager, and is passed to the caller with setResult before
 * the activity finishes.
 */
package eu.mirinix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;

import eu.mirinix.utils.AppHelper;
import eu.moneymaker.R;

public class ShareActivity extends AppCompatActivity {

    private static final String EXTRA_GOOGLE = "extra_google";
    private static final String EXTRA_FACEBOOK = "extra_facebook";
    private static final String EXTRA_SHARE_IOS = "extra_share_ios";
    CallbackManager mFacebookCallbackManager;

    public static void shareViaGoogle(Fragment fragment, int requestCode, boolean shareIos) {
        startShare(fragment, EXTRA_GOOGLE, requestCode, shareIos);
    }

    public static void shareViaFacebook(Fragment fragment, int requestCode, boolean shareIos) {
        startShare(fragment, EXTRA_FACEBOOK, requestCode, shareIos);
    }

    private static void startShare(Fragment fragment, String extra, int requestCode, boolean shareIos) {
        final Intent shareIntent = new Intent(fragment.getActivity(), ShareActivity.class);
        // onCreate only tests whether this key is present, so the true value is never read.
        shareIntent.putExtra(extra, true);
        shareIntent.putExtra(EXTRA_SHARE_IOS, shareIos);
        fragment.startActivityForResult(shareIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        boolean iOS = intent.getBooleanExtra(EXTRA_SHARE_IOS, false);
        if (intent.hasExtra(EXTRA_GOOGLE)) {
            shareViaGooglePlus(iOS);
        } else if (intent.hasExtra(EXTRA_FACEBOOK) && FacebookSdk.isInitialized()) {
            shareViaFacebookLink(iOS);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 777 is the request code used by shareViaGooglePlus, so that result code is forwarded
        // unchanged. Any other result belongs to the Facebook share dialog and goes to the
        // callback manager, which stays null until shareViaFacebookLink runs.
        if (requestCode == 777) {
            setResult(resultCode);
            finish();
        } else if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void shareViaGooglePlus(boolean iOS) {
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(getString(iOS ? R.string.share_message_ios : R.string.share_message))
                .setContentUrl(Uri.parse(iOS ? AppHelper.getAppStoreUrl() : AppHelper.getPlayStoreUrl(this)))
                .getIntent();

        startActivityForResult(shareIntent, 777);
    }

    public void shareViaFacebookLink(boolean iOS) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentDescription(getString(iOS ? R.string.share_message_ios : R.string.share_message))
                .setContentUrl(Uri.parse(iOS ? AppHelper.getAppStoreUrl() : AppHelper.getPlayStoreUrl(this)))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        // The manager must be created and registered before show, so the dialog's result that
        // arrives in onActivityResult reaches this callback.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(mFacebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        shareDialog.show(content);
    }
}
