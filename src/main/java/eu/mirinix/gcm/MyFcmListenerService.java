package eu.mirinix.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import eu.mirinix.StartupActivity;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.DebugLog;
import eu.moneymaker.R;

import java.util.Map;

import org.welnodex.WelnoDexFirebaseMessagingService;

/**
 * Service used for receiving FCM messages.
 * A received message with a title or a body is shown as a notification.
 */
public class MyFcmListenerService extends WelnoDexFirebaseMessagingService {

    /**
     * A notification payload is used only when its body is non-empty; otherwise the data keys
     * title, message and open_offer are read. An offer id never comes from a notification payload.
     */
    @Override
    public void onPostMessageReceived(RemoteMessage remoteMessage) {
        // These empty defaults mean a message with neither payload produces no notification below.
        String title = "";
        String message = "";
        String openOffer = null;
        Map<String, String> data = remoteMessage.getData();
        if (remoteMessage.getNotification() != null &&
                !TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        } else if (data != null && !data.isEmpty()) {
            // Missing keys give null. TextUtils.isEmpty treats null as empty, so a data message
            // with only a title or only a message is still shown.
            title = data.get("title");
            message = data.get("message");
            openOffer = data.get("open_offer");
        }

        DebugLog.log("MyFcmListenerService", "From: " + remoteMessage.getFrom());
        DebugLog.log("MyFcmListenerService", "Title: " + title);
        DebugLog.log("MyFcmListenerService", "Message: " + message);
        DebugLog.log("MyFcmListenerService", "Open offer: " + openOffer);

        // Show a notification only when there is something to display
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            showNotification(title, message, openOffer);
        }
    }

    /**
     * Creates a notification and shows it in the OS drag-down status bar.
     *
     * @param title   - the title of the notification
     * @param message - the body text of the notification
     * @param offerId - offer id to be opened after start of the app
     */
    private void showNotification(String title, String message, String offerId) {
        // Creating an intent
        Intent intent = StartupActivity.createNotificationIntent(this, "push", offerId);

        // The fixed request code with FLAG_UPDATE_CURRENT makes each new notification overwrite
        // the extras of the previous PendingIntent, so only the newest offer id is delivered.
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                133 /* Request code */,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        int color = ResourcesCompat.getColor(getResources(), R.color.notification_color, null);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A null or empty title falls back to the app name, so a push with only a message still
        // gets a title.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(color)
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With a fixed id of 0, every push replaces the one already in the status bar instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        AnalyticsTracker.trackEvent("general", "show notification", "push");
    }
}
