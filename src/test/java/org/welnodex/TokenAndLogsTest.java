/*
 * Covers two background services. A token refresh in MyInstanceIDListenerService must start
 * FcmRegistrationIntentService, and running that service stores the current Firebase token in
 * DeviceInfo. For logs, a real offers load first writes the library's log file.
 * DeviceLogsUploaderService.startUpload then queues the upload, and running it must post notice
 * 1001 with the server's answer and deliver the zipped file with the given password. Robolectric
 * only records started services, so each one is fetched through InstallTestSupport.startedService
 * and its onHandleIntent is called directly.
 */
package org.welnodex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.Server;

import com.google.firebase.iid.FirebaseInstanceId;

import eu.mirinix.gcm.MyInstanceIDListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the token refresh registers the token with the offers service; the logs are zipped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenAndLogsTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        InstallTestSupport.newUser(context);
    }

    @Test
    public void refreshedTokenIsRegisteredAndStored() {
        // startCommand runs the listener's refresh handling. The registration service it starts is
        // only recorded, not run.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = InstallTestSupport.startedService(context, FcmRegistrationIntentService.class);
        assertNotNull(registration);

        Robolectric.buildService(FcmRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);

        // The stored token must be the one Firebase reports at this point, so the registration
        // step read it from FirebaseInstanceId.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), DeviceInfo.getStoredToken(context));
    }

    @Test
    public void logsAreZippedAndUploaded() throws Exception {
        // Loading offers writes the library's log lines (its HTTP calls among them) to its log file.
        LibraryTestSupport.setUp(context);
        LibraryTestSupport.Listener listener = new LibraryTestSupport.Listener();
        WelnoDex.loadOffers(context, new WelnoDex.Params.Builder(LibraryTestSupport.newUserId()).build(), listener);
        // The log file is read only after the listener has answered, so the offers request has
        // been logged by then.
        Backend.await(() -> listener.answered);
        File log = new File(context.getFilesDir(), "welnodex_log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("v1/offers/get"));
        // The size is taken before the upload, because the upload itself may log more lines.
        long logged = log.length();

        DeviceLogsUploaderService.startUpload(context, "secret");
        Intent upload = InstallTestSupport.startedService(context, DeviceLogsUploaderService.class);

        Robolectric.buildService(DeviceLogsUploaderService.class, upload).create().get().onHandleIntent(upload);

        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        // The notice text is the server's answer message, which lists the names of the files it
        // found in the uploaded zip.
        assertEquals("Logs uploaded, thank you (welnodex_log.txt)", shadowOf(notice).getContentText());
        Map<String, Object> received = Server.logs().get(Server.logs().size() - 1);
        assertEquals("secret", received.get("password"));
        // The server records each zip entry's uncompressed size. It must be at least the size
        // logged before the upload, as lines may only have been added since.
        assertTrue((Long) ((Map<?, ?>) received.get("files")).get("welnodex_log.txt") >= logged);
    }
}
