/*
 * Removes the push notification when its expiration alarm fires, looking it up by the shared
 * notification id. That id must match the one the notification was shown with; cancelling when
 * nothing is shown has no effect.
 */
package org.welnodex;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the expiration alarm of a push notification: removes the notification.
 */
public class CancelPushNotificationReceiver extends BroadcastReceiver {

    // The id WelnoDexFirebaseMessagingService shows its push notification with.
    static final int PUSH_NOTIFICATION_ID = 159753;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("CancelPushNotificationReceiver", "Removing expired push notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PUSH_NOTIFICATION_ID);
    }
}
