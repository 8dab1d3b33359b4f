/*
 * Shared base for the home fragments. It binds views from onViewCreated until onDestroyView and
 * sets titles on the activity and toolbar. Messages go to a Snackbar on the fragment view, or a
 * Toast when there is no view. It also shows offer results in a dialog, refreshes the host's
 * points, and runs an interstitial that ends in onInterstitialFinished.
 */
package eu.mirinix;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import eu.mirinix.models.AdInterstitial;
import eu.mirinix.models.Offer;
import eu.mirinix.utils.AdPrefs;
import eu.mirinix.utils.OfferUtils;
import eu.moneymaker.R;

/**
 * Base of the home screen's fragments: binds the annotated views, sets the screen title and
 * shows errors, earned points and offer results.
 */
public class BaseFragment extends Fragment {
    protected InterstitialHelper interstitialHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, when the fragment is already attached, because the constructor needs
        // getActivity for the AdMob ad.
        interstitialHelper = new InterstitialHelper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
        // The toolbar title is set as well, since the support action bar does not necessarily
        // follow the activity title.
        setToolbarTitle(title);
    }

    protected void setToolbarTitle(String title) {
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    protected void showError(int messageResId) {
        if (getActivity() != null) {
            showMessage(getString(messageResId));
        }
    }

    protected void showErrorMessage(String message) {
        showMessage(message);
    }

    /**
     * Shows the stored points again in the hosting screen.
     */
    protected void updatePoints() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).refreshState();
        }
    }

    protected void showPointsEarned(String title, String points) {
        if (getActivity() != null) {
            showMessage(getString(R.string.points_earned_message, title, points, getString(R.string.points)));
        }
    }

    /**
     * Shows the server's answer to an offer submit under the offer's title.
     */
    protected void showOfferResult(Offer offer, String message) {
        // Nothing is shown for an empty message or while the activity is going away, since a
        // dialog there would be useless or could fail.
        if (getActivity() != null && !getActivity().isFinishing() && !TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(OfferUtils.getOfferTitle(getActivity(), offer))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Called when the interstitial shown by interstitialHelper is over.
     */
    public void onInterstitialFinished() {
    }

    /**
     * Falls back to a Toast when the view is gone. With neither a view nor an activity, the
     * message is dropped.
     */
    private void showMessage(String message) {
        if (getView() != null) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the offer interstitial of the network set in AdPrefs, then calls onInterstitialFinished.
     */
    protected class InterstitialHelper {
        private InterstitialAd admobInterstitial;

        /**
         * Only the AdMob setting creates an ad, and it starts loading at once so it may be ready
         * by the time show is called.
         */
        InterstitialHelper() {
            if (AdPrefs.getOfferInterstitial() == AdInterstitial.ADMOB) {
                admobInterstitial = new InterstitialAd(getActivity());
                admobInterstitial.setAdUnitId(MyApplication.getAppString(R.string.admob_interstitial_id));
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // After closing, the next ad is loaded so a later show can use it.
                        onInterstitialFinished();
                        admobInterstitial.loadAd(new AdRequest.Builder().build());
                    }
                });
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            }
        }

        public void show() {
            // onInterstitialFinished runs exactly once per show call. With a loaded AdMob ad it
            // runs when the ad closes. In every other case, including an AdMob ad that is not
            // loaded yet, it runs at once. With StartApp it runs right after showAd, without
            // waiting for that ad to close.
            if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
            } else {
                if (AdPrefs.getOfferInterstitial() == AdInterstitial.STARTAPP && getActivity() != null) {
                    StartAppAd.showAd(getActivity());
                }
                onInterstitialFinished();
            }
        }
    }
}
