// Stand-in for Adscend Media's survey screen: no survey server here; it opens, counts as done and returns RESULT_OK.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class MarketResearchActivity extends Activity {

    /** The intent that opens the surveys. */
    public static Intent getIntentForMarketResearch(Context context, String publisherId, String wallId, String userId, Hashtable<String, String> params) {
        return OffersActivity.fill(new Intent(context, MarketResearchActivity.class), publisherId, wallId, userId, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once with RESULT_OK and shows nothing, while Adscend Media's screen shows
        // its surveys first.
        setResult(RESULT_OK);
        finish();
    }
}
