/*
 * Shows the offer wall. After a what's-new dialog and a check for usage access, it loads offers,
 * shows a spinner, the list or a message, and puts the total points in the action bar subtitle.
 * Clicking an offer opens it with a result PendingIntent; when AppTrackingService fires that
 * intent, onActivityResult removes the installed offer and reloads when none are left. A package
 * name passed in the params opens its offer once, after the first load that contains it. An
 * interstitial is requested on creation and after each load result, if an ad id is set and no ad
 * is held yet.
 */
package org.welnodex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class OffersActivity extends InterstitialActivity implements
        OnOffersLoadListener,
        ItemClickListener {

    /**
     * These request codes tell onActivityResult which flow returned. REQUEST_OPEN_PENDING_OFFER is
     * the code the tracking service's result PendingIntent reports under.
     */
    private static final int REQUEST_OPEN_OFFER             = 1010;
    private static final int REQUEST_OPEN_PENDING_OFFER     = 1050;
    private static final int REQUEST_USAGE_ACCESS_SETTINGS  = 1080;
    private static final int REQUEST_PLAY_SERVICES          = 3000;

    private ViewGroup container;
    private TextView messageView;
    private ProgressBar progressBar;
    protected OffersAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Package from the params to open automatically. It is cleared once its offer is opened so
     * later reloads do not open it again.
     */
    private String pendingPackageName;

    static Intent createIntent(Context context, WelnoDex.Params params) {
        Intent intent = new Intent(context, OffersActivity.class);
        intent.putExtra("extra_params", params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welnodex_offers);
        AppLog.log("OffersActivity", "Entered Offers screen");

        WelnoDex.Params params = getIntent().getParcelableExtra("extra_params");
        if (params == null) {
            AppLog.log("OffersActivity", "Null params. Should not happen...");
            finish();
        } else {
            String title = params.getOfferWallTitle();
            if (!TextUtils.isEmpty(title)) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            }

            // Retried after every load outcome. The hasAd check ensures the interstitial is
            // loaded only once.
            requestInterstitial();

            pendingPackageName = params.getOpenOfferPackageName();

            container = (ViewGroup) findViewById(R.id.container);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            messageView = (TextView) findViewById(R.id.message);

            setupRecycler();
            // Usage access is checked only after the what's-new dialog is continued, so offers are
            // not loaded before then.
            WhatsNewDialog.show(this, new WhatsNewDialog.ContinueCallback() {
                @Override
                public void onContinue() {
                    checkUsageAccess();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log("OffersActivity",
                "onActivityResult with requestCode = " + requestCode + " and resultCode = " + resultCode);

        if (requestCode == REQUEST_PLAY_SERVICES && resultCode == Activity.RESULT_OK) {
            loadOffers();
        } else if (requestCode == REQUEST_OPEN_PENDING_OFFER && resultCode == Activity.RESULT_OK) {
            // data is the broadcast sent by AppTrackingService.notifyPendingResult, and
            // extractPromoteApp returns null if it is missing.
            PromoteApp pendingApp = AppTrackingService.extractPromoteApp(data);
            if (pendingApp != null) {
                adapter.removeOffer(pendingApp);
                // Removing the last offer triggers a fresh load; otherwise only the subtitle total
                // is recalculated.
                if (adapter.getItemCount() == 0) {
                    loadOffers();
                } else {
                    updatePointsTitle(adapter.getOffers());
                }
            }
        } else if (requestCode == REQUEST_USAGE_ACCESS_SETTINGS) {
            // Offers load whatever the result code, whether or not access was granted.
            AppLog.log("OffersActivity", "App usage status after going to settings: " + AppUsageHelper.getUsageAccessStatus(this));
            loadOffers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.offerwall, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        int id = item.getItemId();

        // Returning true marks the item handled, and unknown items fall back to the superclass.
        if (id == R.id.action_offers_status) {
            OffersStatusActivity.start(this);
        } else if (id == R.id.action_faq) {
            WebViewActivity.start(this, item.getTitle().toString(), "http://offerwall.example/faq.php", true);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each open gets a result PendingIntent under REQUEST_OPEN_PENDING_OFFER, which the
        // tracking service can fire later.
        adapter.getOffer(position).openWithDialog(this, REQUEST_OPEN_OFFER, createResultPendingIntent());
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press opens the report screen for that offer instead of opening the offer.
        ReportOfferActivity.start(this, adapter.getOffer(position));
    }

    @Override
    public void onOffersLoaded(List<PromoteApp> apps) {
        requestInterstitial();
        updatePointsTitle(apps);
        showOffers(apps);
        openPendingOffer(apps);
    }

    @Override
    public void onOffersFailedToLoad(DeviceValidationResult result, String message) {
        requestInterstitial();
        showMessage(message);

        // Only a Play services failure offers the user a dialog to fix it; any other result just
        // shows the message.
        if (result == DeviceValidationResult.GPS_NOT_AVAILABLE) {
            showPlayServicesError();
        }
    }

    private void requestInterstitial() {
        // Called only after onCreate has confirmed the params exist, so they are read again
        // without a null check.
        WelnoDex.Params params = getIntent().getParcelableExtra("extra_params");
        String interstitialId = params.getAdmobInterstitialId();
        // hasAd keeps a second load from starting while an ad is held, and device info must be
        // ready first.
        if (!TextUtils.isEmpty(interstitialId) && !hasAd() && DeviceInfo.isDeviceInfoReady(this)) {
            loadAd(interstitialId);
        }
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter  = new OffersAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
    }

    private void checkUsageAccess() {
        if (isUsageAccessMissing()) {
            showUsageAccessDialog();
        } else {
            loadOffers();
        }
    }

    private boolean isUsageAccessMissing() {
        // A status of 2 shows the dialog; any other status loads offers directly.
        return AppUsageHelper.getUsageAccessStatus(this) == 2;
    }

    private void showUsageAccessDialog() {
        AppUsageHelper.showUsageAccessDialog(
                this,
                REQUEST_USAGE_ACCESS_SETTINGS,
                getString(R.string.welnodex_app_usage_dialog_message_offer_wall),
                new SkipCallback() {
                    @Override
                    public void onSkip() {
                        AppLog.log("OffersActivity", "App usage permission skipped");
                        loadOffers();
                    }
                });
    }

    private void loadOffers() {
        // Clears the subtitle and shows the spinner before the load. Results come back through
        // onOffersLoaded or onOffersFailedToLoad.
        updatePointsTitle(null);

        WelnoDex.Params params = getIntent().getParcelableExtra("extra_params");
        showOffers(null);
        WelnoDex.loadOffers(this, params, this);
    }

    private void showOffers(List<PromoteApp> offers) {
        // Animated transitions need API 19, so older devices switch views at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(container);
        }

        // null means loading and shows the spinner. An empty list shows the message view without
        // changing its text. A non-empty list is handed to the adapter.
        if (offers == null) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else if (offers.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            adapter.setOffers(offers);
        }
    }

    private void showMessage(String message) {
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    private PendingIntent createResultPendingIntent() {
        // A PendingIntent with the same request code is reused under FLAG_UPDATE_CURRENT, so each
        // click refreshes the same intent rather than creating another.
        return createPendingResult(REQUEST_OPEN_PENDING_OFFER, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Example: offers worth 10, 25 and 5 give a subtitle total of 40, shown with the first offer's
     * currency for all.
     */
    private void updatePointsTitle(List<PromoteApp> offers) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (offers != null && !offers.isEmpty()) {
                int totalPoints = 0;
                for (PromoteApp offer: offers) {
                    totalPoints += offer.getPoints();
                }
                String currency = offers.get(0).getCurrency();
                String text = getString(R.string.total_available_points_message, totalPoints, currency);
                actionBar.setSubtitle(text);
            } else {
                actionBar.setSubtitle("");
            }
        }
    }

    private void showPlayServicesError() {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int status = gapi.isGooglePlayServicesAvailable(this);
        // Shows the Play services resolution dialog only for errors the user can fix, and its
        // result returns under REQUEST_PLAY_SERVICES.
        if (status != ConnectionResult.SUCCESS) {
            if (gapi.isUserResolvableError(status)) {
                gapi.showErrorDialogFragment(this, status, REQUEST_PLAY_SERVICES);
            }
        }
    }

    private void openPendingOffer(List<PromoteApp> offers) {
        if (!TextUtils.isEmpty(pendingPackageName)) {
            for (PromoteApp offer: offers) {
                if (pendingPackageName.equals(offer.getPackageName())) {
                    pendingPackageName = null;
                    offer.openWithDialog(this, REQUEST_OPEN_OFFER, createResultPendingIntent());
                    return;
                }
            }
        }
    }
}
