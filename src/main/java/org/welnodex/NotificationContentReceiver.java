/*
 * Handles a tap on a push notification. createIntent puts the pushed app id into an explicit
 * broadcast intent for this receiver. On delivery, onReceive reads the id back under the same
 * extra key, rebuilds the params from the values saveParams stored, and starts the offer wall.
 */
package org.welnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tap on a push notification: opens the offer wall with the saved params and the pushed offer to
 * open.
 */
public class NotificationContentReceiver extends BroadcastReceiver {

    private static final String EXTRA_APP_ID = "extra_app_id";

    static Intent createIntent(Context context, String appId) {
        Intent intent = new Intent(context, NotificationContentReceiver.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = intent.getStringExtra(EXTRA_APP_ID);
        AppLog.log("NotificationContentReceiver", "Opening offers with offer: " + appId);

        WelnoDex.Params params = new WelnoDex.Params.Builder(DeviceInfo.getUserId(context))
                .setCustomParam(DeviceInfo.getCustomParam(context))
                .setOfferWallTitle(DeviceInfo.getOfferWallTitle(context))
                .setAdmobInterstitialId(DeviceInfo.getAdmobInterstitialId(context))
                .setOpenOfferPackageName(appId)
                .build();

        Intent offersIntent = WelnoDex.getOffersIntent(context, params);
        // A broadcast receiver has no activity task of its own, so the activity must start in a
        // new task.
        offersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(offersIntent);
    }
}
