/*
 * Intercepts Firebase data messages meant for this library and shows them as notifications that
 * can expire, forwarding every other message to the app. onMessageReceived consumes any message
 * whose data has a message body, even if pushes are disabled or the notification is later skipped.
 * It passes other messages, and those whose handling threw before that point, to
 * onPostMessageReceived. showNotification drops the push when the user id or body is empty or the
 * expiration has passed, then posts under one fixed id, so each new push replaces the one shown.
 * scheduleExpiration then sets or clears the single alarm that cancels it.
 */
package org.welnodex;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * WelnoDex messaging service. When extending this class, make sure to override onPostMessageReceived method instead of onMessageReceived
 */

public abstract class WelnoDexFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "WelnoDexFirebaseMessagingService";

    /**
     * Keys read from the data payload; only the message key decides whether a message belongs to
     * this library.
     */
    private static final String DATA_KEY_TITLE = "welnodex_push_title";
    private static final String DATA_KEY_MESSAGE = "welnodex_push_message";
    private static final String DATA_KEY_OFFER = "welnodex_offer";
    /**
     * Read as epoch milliseconds, compared with System.currentTimeMillis and used directly as the
     * RTC alarm time.
     */
    private static final String DATA_KEY_EXPIRATION = "welnodex_push_expiration_time_ms";

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        boolean shouldSkipPostMessage = false;
        try {
            AppLog.log(LOG_TAG, "Received message: " + message);
            Map<String, String> data = message.getData();
            if (data != null && !data.isEmpty()) {
                String title = data.get(DATA_KEY_TITLE);
                String body = data.get(DATA_KEY_MESSAGE);
                String packageName = data.get(DATA_KEY_OFFER);
                String expirationTime = data.get(DATA_KEY_EXPIRATION);
                // The body alone decides ownership, and title, offer and expiration may all be
                // absent. An empty body still counts as consumed, though showNotification then
                // shows nothing.
                if (body != null) {
                    shouldSkipPostMessage = true;
                    if (DeviceInfo.isPushEnabled(this)) {
                        showNotification(title, body, packageName, parseExpirationTime(expirationTime));
                    } else {
                        AppLog.log(LOG_TAG, "Skipped showing notification as push notifications is disabled");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; if one was thrown before ownership was decided, the
            // message still goes to the app.
            AppLog.log(LOG_TAG, e);
        }
        if (shouldSkipPostMessage) {
            AppLog.log(LOG_TAG, "Message consumed by WelnoDex");
        } else {
            AppLog.log(LOG_TAG, "Forwarding message to app");
            onPostMessageReceived(message);
        }
    }

    private void showNotification(String title, String message, String appId, long expirationTime) {
        String userId = DeviceInfo.getUserId(this);
        // With no stored user id nothing is shown, yet the message stays consumed.
        if (TextUtils.isEmpty(userId)) {
            AppLog.log(LOG_TAG, "User id is empty. Skipping showing notification...");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            AppLog.log(LOG_TAG, "Received empty message to check if app is still installed");
            return;
        }
        // An expiration of 0 (missing or unparsable) never expires. For example, a time 5000 ms in
        // the past is dropped, while one in the future is shown and later cancelled.
        if (expirationTime > 0 && expirationTime <= System.currentTimeMillis()) {
            AppLog.log(LOG_TAG, "Push notification is outdated: " + expirationTime);
            return;
        }

        // A fixed request code with UPDATE_CURRENT makes the newest push's offer replace the
        // extras of any earlier pending intent, and ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 555, NotificationContentReceiver.createIntent(this, appId),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        int color = ResourcesCompat.getColor(getResources(), R.color.notification_color, null);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Falls back to the app name when the title is empty, and BigTextStyle lets a long body
        // expand.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(color)
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Reusing one id means a new push replaces the one currently shown rather than adding
        // another.
        notificationManager.notify(CancelPushNotificationReceiver.PUSH_NOTIFICATION_ID, builder.build());

        AppLog.log(LOG_TAG, "Showing push notification");

        // Runs after posting, so every shown push resets the alarm: a new expiration replaces the
        // old one, and 0 clears it.
        scheduleExpiration(expirationTime);
    }

    /**
     * The fixed request code with UPDATE_CURRENT makes every call refer to the same alarm, so
     * setting replaces it and cancel removes it.
     */
    private void scheduleExpiration(long expirationTime) {
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this,
                999, new Intent(this, CancelPushNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        if (expirationTime > 0) {
            // cancel later
            AppLog.log(LOG_TAG, "Set expiration alarm to occur at " + expirationTime);

            // Android 6.0 and later use setExactAndAllowWhileIdle so the alarm can fire in Doze,
            // while 4.4 to 5.1 need setExact because set is inexact there. RTC rather than
            // RTC_WAKEUP means a sleeping device runs it when it next wakes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC, expirationTime, cancelIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC, expirationTime, cancelIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC, expirationTime, cancelIntent);
            }
        } else {
            alarmMgr.cancel(cancelIntent);
        }
    }

    /**
     * Returns 0 for null, empty or non-numeric text. For example, "abc" logs the
     * NumberFormatException and yields 0, meaning no expiration.
     */
    private long parseExpirationTime(String value) {
        long expirationTime = 0L;
        try {
            if (!TextUtils.isEmpty(value)) {
                expirationTime = Long.parseLong(value);
            }
        } catch (Exception e) {
            AppLog.log(LOG_TAG, e);
        }
        return expirationTime;
    }

    /**
     * Receives every message the library did not consume, including those whose handling threw
     * before the body was read.
     */
    public abstract void onPostMessageReceived(RemoteMessage message);
}
