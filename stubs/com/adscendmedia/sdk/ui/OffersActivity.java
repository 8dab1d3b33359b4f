// Stand-in for Adscend Media's offer wall screen: no wall server here; it opens, counts as done and returns RESULT_OK.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class OffersActivity extends Activity {
    /** Keys of the sub-id parameters passed along with a visit. */
    public static final String SUB_ID_2 = "sub2";
    public static final String SUB_ID_3 = "sub3";
    public static final String SUB_ID_4 = "sub4";

    static final String EXTRA_PUBLISHER_ID = "publisher_id";
    static final String EXTRA_WALL_ID = "wall_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_PARAMS = "params";

    /** The intent that opens the wall. */
    public static Intent getIntentForOfferWall(Context context, String publisherId, String wallId, String userId, Hashtable<String, String> params) {
        return fill(new Intent(context, OffersActivity.class), publisherId, wallId, userId, params);
    }

    static Intent fill(Intent intent, String publisherId, String wallId, String userId, Hashtable<String, String> params) {
        intent.putExtra(EXTRA_PUBLISHER_ID, publisherId);
        intent.putExtra(EXTRA_WALL_ID, wallId);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PARAMS, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once with RESULT_OK and shows nothing, while Adscend Media's offer wall
        // loads and shows offers before it closes.
        setResult(RESULT_OK);
        finish();
    }
}
