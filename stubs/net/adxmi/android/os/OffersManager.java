// Stand-in for Adxmi's offer wall: no wall server here; the wall intent opens OffersWallActivity, which counts as done and returns RESULT_OK.
package net.adxmi.android.os;

import android.content.Context;
import android.content.Intent;

public class OffersManager {
    static final String EXTRA_USER_ID = "user_id";

    private static OffersManager instance;
    private static boolean usingServerCallBack;

    private final Context context;
    private String customUserId;

    private OffersManager(Context context) {
        this.context = context;
    }

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether rewards are credited by the publisher's server (else in the app). */
    public static void setUsingServerCallBack(boolean serverCallBack) {
        // The flag is never read here, so server and in-app crediting behave the same.
        usingServerCallBack = serverCallBack;
    }

    public void setCustomUserId(String userId) {
        customUserId = userId;
    }

    /** The intent that opens the wall, in one of its layouts. */
    public Intent getShowOffersWallIntent(int wallType) {
        Intent intent = new Intent(context, OffersWallActivity.class);
        intent.putExtra(EXTRA_USER_ID, customUserId);
        return intent;
    }
}
