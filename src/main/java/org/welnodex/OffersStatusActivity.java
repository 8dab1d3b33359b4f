/*
 * Shows the user's offer statuses. onCreate wires the RecyclerView to an OffersStatusAdapter, then
 * loadStatus hides the list and message behind a progress bar and makes a signed request for the
 * device's statuses. Success and error both end in showOffers, which puts locally stored pending
 * installs ahead of the server list, switches between list and message, and may ask for usage
 * access. Coming back from that settings screen rebinds the rows so their usage texts are redrawn.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welnodex.api.BaseResponse;
import org.welnodex.api.OffersResponse;

/**
 * The user's offers in progress: installs not yet submitted, then the statuses the server keeps.
 */
public class OffersStatusActivity extends BaseActivity {

    /**
     * Request code that routes the usage-access settings result back to onActivityResult.
     */
    private static final int REQUEST_USAGE_ACCESS_SETTINGS = 1080;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView messageView;
    private OffersStatusAdapter adapter;

    static void start(Context context) {
        context.startActivity(new Intent(context, OffersStatusActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_status);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.message);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new OffersStatusAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        // Loading from onCreate fetches the statuses again each time the activity is created, for
        // example after a configuration change.
        loadStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The usage texts depend on the access just granted or refused.
        if (requestCode == REQUEST_USAGE_ACCESS_SETTINGS) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadStatus() {
        // INVISIBLE rather than GONE keeps the list's place in the layout while the progress bar
        // shows.
        recyclerView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        Context context = getApplicationContext();
        String nonce = RequestSigner.nonce();
        String signedRequest = RequestSigner.signDevice(context, nonce);

        ApiClient.getInstance(context)
                .getOfferService()
                .getOfferStatus(signedRequest, nonce)
                .enqueue(new ApiCallback<OffersResponse>() {
                    @Override
                    void onSuccess(OffersResponse response) {
                        // A response that arrives but is flagged unsuccessful is handled like an
                        // error: no statuses, only its message.
                        showOffers(response.isSuccessfull() ? response.getInstalledApps() : null, response.getMessage());
                    }

                    @Override
                    void onError(BaseResponse response, int status) {
                        showOffers(null, response.getMessage());
                    }
                });
    }

    /**
     * Stored pending installs come first. With nothing to list, the server's message is shown, or
     * the empty text when it sent none.
     */
    private void showOffers(List<UsageLimitRule> statuses, String message) {
        // The answer can arrive after the user has left the screen, so views of a finishing
        // activity are not touched.
        if (isFinishing()) {
            return;
        }

        // A new list is built on each call, so setOffers always gets pending installs first and
        // the server's statuses after them.
        List<TrackedOffer> offers = new ArrayList<>();
        offers.addAll(OffersHistoryHolder.getPendingInstalls(this));
        if (statuses != null) {
            offers.addAll(statuses);
        }
        adapter.setOffers(offers);
        progressBar.setVisibility(View.GONE);

        if (adapter.hasOffers()) {
            recyclerView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            // The prompt appears only when some row is pending with a usage rule and the access
            // status is 2; its result returns through REQUEST_USAGE_ACCESS_SETTINGS.
            if (adapter.hasPendingUsage() && AppUsageHelper.getUsageAccessStatus(this) == 2) {
                AppUsageHelper.showUsageAccessDialog(this, REQUEST_USAGE_ACCESS_SETTINGS,
                        getString(R.string.welnodex_app_usage_dialog_message_offers_status), null);
            }
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
            // Example: an error with message "X" gives null statuses, so "X" is shown. A success
            // with an empty list has non-null statuses, so the empty text is shown even if the
            // server sent a message.
            messageView.setText(statuses == null && message != null ? message : getString(R.string.welnodex_offers_status_empty));
        }
    }
}
