/*
 * Exercises install tracking end to end against the Backend server. Clicking an offer starts
 * AppTrackingService, and a PACKAGE_ADDED broadcast then makes the library store a signed pending
 * install. SubmitAppInstalledService sends that install and turns the answer into a stored
 * UsageLimitRule, while the checker, the removal receiver and the notifier act on stored rules.
 * Every test gets a new user and an emptied store from setUp. submitted skips the first half by
 * running the submit call and its response handler directly.
 */
package org.welnodex;

import testsupport.Backend;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.google.android.gms.gcm.TaskParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 and 15: install tracking, submit, the pending-apps check, removal and the daily notice.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {

    private Application context;
    private String userId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The user id is kept because the expected signatures are computed from it.
        userId = InstallTestSupport.newUser(context);
    }

    @Test
    public void installSeenIsSignedStoredSubmittedAndItsRuleKept() {
        // The offer is parsed from JSON with the library's own Gson, so the field names are the
        // server's. no_usage with 24 hours to keep means only staying installed counts.
        PromoteApp offer = ApiClient.getInstance(context).getGson().fromJson("{\"id\":\"w1\",\"title\":\"Puzzle Quest\","
                + "\"packagename\":\"com.example.puzzle\",\"hours_to_keep\":24,\"minutes_to_use_values\":\"0\","
                + "\"usage_type\":\"no_usage\",\"install_type\":\"regular\"}", PromoteApp.class);
        // start only queues the service intent; building the service from that intent and calling
        // startCommand runs it as the system would.
        AppTrackingService.start(context, offer, null);
        Robolectric.buildService(AppTrackingService.class, InstallTestSupport.startedService(context, AppTrackingService.class)).create().startCommand(0, 1);

        // The install time is now, so none of the keep period has passed yet.
        InstallTestSupport.install(context, "com.example.puzzle", System.currentTimeMillis());
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        // Runs the receivers that sendBroadcast posted to the main looper, including the one that
        // records the install.
        ShadowLooper.idleMainLooper();

        List<OfferRecord> pending = OffersHistoryHolder.getPendingInstalls(context);
        assertEquals(1, pending.size());
        OfferRecord record = pending.get(0);
        assertTrue(record.getInstallTimestamp() > 0);
        // The payload is rebuilt from the values the record stored. The equality below holds only
        // when the stored signature was made from exactly these values and this user's id.
        String payload = RequestSigner.buildPayload(DeviceInfo.getDeviceHeaders(context, "w1"), "w1",
                String.valueOf(record.getClickTimestamp()), String.valueOf(record.getInstallTimestamp()),
                record.getDate(), "application/json; charset=UTF-8", "android");
        assertEquals(RequestSigner.signRequest(userId, RequestSigner.hashPayload(payload)), record.getSignature());

        Intent submit = InstallTestSupport.startedService(context, SubmitAppInstalledService.class);
        SubmitAppInstalledService submitter = Robolectric.buildService(SubmitAppInstalledService.class, submit).create().startCommand(0, 2).get();
        // The submit answer comes back asynchronously, so the test polls until the service has
        // stopped itself and only then reads the store.
        Backend.await(() -> shadowOf(submitter).isStoppedBySelf());

        // After the submit, the pending list is empty and the install now lives on as a rule in
        // the installed-apps store.
        assertTrue(OffersHistoryHolder.getPendingInstalls(context).isEmpty());
        UsageLimitRule rule = OffersHistoryHolder.getInstalledApps(context).get(0);
        assertEquals("w1", rule.getId());
        assertEquals(0, rule.getStatus());
        // Its check waits for the keep period to end.
        assertNull(InstallTestSupport.startedService(context, PendingAppsCheckerService.class));
    }

    @Test
    public void checkerReportsKeptAppAndDropsCompletedRule() throws Exception {
        submitted("w1");
        // Back-dated 25 hours so that a 24-hour keep period counts as over when the checker runs.
        InstallTestSupport.install(context, "com.example.puzzle", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));

        PendingAppsCheckerService checker = Robolectric.buildService(PendingAppsCheckerService.class).create().get();
        // The 0 that runTask must return is GcmNetworkManager's RESULT_SUCCESS.
        assertEquals(0, checker.runTask(new TaskParams("test", null)));

        // The rule that was reported as completed is removed from the store.
        assertTrue(OffersHistoryHolder.getInstalledApps(context).isEmpty());
    }

    @Test
    public void removedPendingAppIsMarkedAndCheckedAtOnce() throws Exception {
        submitted("w1");
        // As the manifest declares it: Robolectric drops the data scheme of manifest filters.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new AppRemovedReceiver(), filter);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.puzzle")));
        // The receiver's work is not finished when sendBroadcast returns, so the test polls until
        // the stored rule is inactive.
        Backend.await(() -> !OffersHistoryHolder.getInstalledApps(context).get(0).isActive());

        UsageLimitRule rule = OffersHistoryHolder.getInstalledApps(context).get(0);
        // Removal also resets the stored install timestamp to 0.
        assertEquals(0, rule.getInstallTimestamp());
        // A queued checker start shows that a removal triggers a check at once instead of waiting
        // for the scheduled one.
        assertNotNull(InstallTestSupport.startedService(context, PendingAppsCheckerService.class));
    }

    @Test
    public void dailyNoticeShowsWhileUsageIsPending() throws Exception {
        submitted("w3");
        // runTask is called directly, without the GCM scheduler, so the notice is posted
        // synchronously.
        Robolectric.buildService(PendingAppsNotifierService.class).create().get().runTask(new TaskParams("test", null));

        NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is looked up by the id the notifier posts it under; non-null means it was
        // posted.
        assertNotNull(shadowOf(notices).getNotification(159754));
    }

    /** A rule the server made for an install, stored as SubmitAppInstalledService stores it. */
    private void submitted(String offerId) throws Exception {
        // execute runs the submit call synchronously on this thread; its body then goes to the
        // same handler the service uses, so the rule is stored without the tracking and submit
        // services.
        SubmitAppInstalledService.handleSubmitResponse(context, SubmitAppInstalledService.buildSubmitCall(context,
                RequestSigner.signRequest(userId, "-"), RequestSigner.nonce(), offerId, 1L, 2L).execute().body());
        assertEquals(1, OffersHistoryHolder.getInstalledApps(context).size());
    }
}
