/*
 * Shows a fixed banned-account screen and reports it to analytics on each resume; it offers no way
 * back into the app.
 */
package eu.mirinix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import eu.mirinix.utils.AnalyticsTracker;
import eu.moneymaker.R;

/**
 * Shown instead of home when the server answers that the account is banned.
 */
public class BannedActivity extends BaseActivity {

    /**
     * Starts the screen from any context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BannedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this);
    }
}
