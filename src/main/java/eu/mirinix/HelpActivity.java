/*
 * Fetches the FAQ from the offer service and shows it in a list, or shows the server message as a
 * Toast. The up button closes the screen.
 */
package eu.mirinix;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import eu.mirinix.adapters.FaqAdapter;
import eu.mirinix.models.BaseResponse;
import eu.mirinix.models.FaqResponse;
import eu.mirinix.network.ApiCallback;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AnalyticsTracker;
import eu.moneymaker.R;

/**
 * Frequently asked questions from the server.
 */
public class HelpActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.menu_help));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadFaq();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen, but the result still comes from super, so nothing else handles
            // the event.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFaq() {
        ApiClient.getInstance().getOfferService().getFaq().enqueue(new ApiCallback<FaqResponse>() {
            @Override
            public void onSuccess(FaqResponse response) {
                // The answer may arrive after the screen started closing, so it is dropped in that
                // case.
                if (!isFinishing()) {
                    if (response.isSuccessful() && response.getQuestions() != null) {
                        // The adapter is created only when questions arrive; until then the list
                        // has none.
                        mRecyclerView.setAdapter(new FaqAdapter(HelpActivity.this, response.getQuestions()));
                    } else {
                        Toast.makeText(HelpActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(BaseResponse errorResponse, int statusCode) {
                if (!isFinishing()) {
                    Toast.makeText(HelpActivity.this, errorResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
