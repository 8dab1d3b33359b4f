package org.welnodex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.mirinix.gcm.MyInstanceIDListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the token refresh registers the token with the offers service; the logs are zipped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Lib2TokenAndLogsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Lib2Support.newUser(context);
    }

    @Test
    public void refreshedTokenIsRegisteredAndStored() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = Lib2Support.startedService(context, FcmRegistrationIntentService.class);
        assertNotNull(registration);

        Robolectric.buildService(FcmRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), DeviceInfo.getStoredToken(context));
    }

    @Test
    public void logsAreZippedAndUploaded() {
        DeviceLogsUploaderService.startUpload(context, "secret");
        Intent upload = Lib2Support.startedService(context, DeviceLogsUploaderService.class);

        Robolectric.buildService(DeviceLogsUploaderService.class, upload).create().get().onHandleIntent(upload);

        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Logs uploaded, thank you", shadowOf(notice).getContentText());
    }
}
