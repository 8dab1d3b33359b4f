/*
 * Drives the library's Firebase messaging service with push data and checks what comes of it. A
 * push carrying the welnodex title and message keys is shown as a notice and is not handed on to
 * the app. Tapping the notice opens the offer wall for the stored user and the offer's package,
 * and an alarm set at the expiry time removes the notice. When push is turned off or the expiry
 * has passed, nothing is shown, and a message without those keys goes to the app's
 * onPostMessageReceived untouched. setUp gives every test a new user and a fresh service instance.
 */
package org.welnodex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the library's push messages, the tap on their notice and its expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The notification id under which the tests look up and expect the push notice.
     */
    private static final int PUSH_ID = 159753;

    /** The app's subclass. */
    public static class HostMessagingService extends WelnoDexFirebaseMessagingService {
        RemoteMessage forwarded;

        @Override
        public void onPostMessageReceived(RemoteMessage message) {
            forwarded = message;
        }
    }

    private Application context;
    private String userId;
    private HostMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        userId = InstallTestSupport.newUser(context);
        service = Robolectric.setupService(HostMessagingService.class);
        // The shadow sees every notification posted through the system NotificationManager, so
        // size() and getNotification() can check what the service showed.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushWithBodyShowsNoticeThatOpensTheOfferAndExpires() throws Exception {
        // The expiry is set 60 s ahead so the notice is shown, and the alarm trigger can then be
        // compared with this exact value.
        long expiration = System.currentTimeMillis() + 60000;
        service.onMessageReceived(push(String.valueOf(expiration)));

        assertNull(service.forwarded);
        Notification notice = notifications.getNotification(PUSH_ID);
        assertNotNull(notice);

        // Sending the PendingIntent only queues the activity start, so the main looper is idled
        // before reading the started Intent.
        notice.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), opened.getComponent().getClassName());
        WelnoDex.Params params = opened.getParcelableExtra("extra_params");
        assertEquals(userId, params.getUserId());
        assertEquals("com.example.puzzle", params.getOpenOfferPackageName());

        // The library schedules its expiry alarm for the push's expiration time in milliseconds.
        // Firing that alarm's operation must cancel the notice with the same PUSH_ID.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(expiration, alarm.getTriggerAtMs());
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(PUSH_ID));
    }

    @Test
    public void pushIsConsumedUnshownWhenPushIsOff() {
        // commit() writes at once, so the service reads false when the message arrives.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("welnodex_push_enabled", false).commit();
        service.onMessageReceived(push(""));

        // The message is consumed with no notice at all, and it is still not forwarded to the app.
        assertEquals(0, notifications.size());
        assertNull(service.forwarded);
    }

    @Test
    public void expiredPushIsNotShown() {
        // An expiry one second in the past must not post a notice.
        service.onMessageReceived(push(String.valueOf(System.currentTimeMillis() - 1000)));

        assertEquals(0, notifications.size());
    }

    @Test
    public void messageWithoutBodyReachesTheApp() {
        // A payload without any welnodex_push_ key, which the library is expected to pass on to
        // the app as the same object.
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        RemoteMessage message = new RemoteMessage(data);
        service.onMessageReceived(message);

        assertSame(message, service.forwarded);
        assertEquals(0, notifications.size());
    }

    /**
     * Builds the data payload with the keys the library reads. The expiration is passed as a
     * string of epoch milliseconds.
     */
    private static RemoteMessage push(String expiration) {
        Bundle data = new Bundle();
        data.putString("welnodex_push_title", "New offer");
        data.putString("welnodex_push_message", "Install Puzzle Quest");
        data.putString("welnodex_offer", "com.example.puzzle");
        data.putString("welnodex_push_expiration_time_ms", expiration);
        return new RemoteMessage(data);
    }
}
