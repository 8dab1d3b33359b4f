/*
 * Schedules and runs the GcmNetworkManager task that reports pending installed apps. scheduleTask
 * queues a persisted one-off check for each app, timed for when its rule may be met;
 * schedulePeriodicCheck queues a recurring one. runTask reads the stored apps, lets
 * InstalledAppsAnalyzer choose which to report, and sends them in one signed synchronous call. It
 * then writes each returned rule back through OffersHistoryHolder; any failure asks GCM to run the
 * task again.
 */
package org.welnodex;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.welnodex.api.PendingAppsRequest;
import org.welnodex.api.PendingAppsResultResponse;

import retrofit2.Response;

/**
 * Checks the stored pending apps against their rules and reports the ones to report; the server's
 * results replace the stored rules.
 */
public class PendingAppsCheckerService extends BaseGcmTaskService {

    private static final String TAG = "PendingAppsCheckerService";

    static void scheduleTask(Context context, UsageLimitRule app) {
        scheduleTask(context, app, false);
    }

    /**
     * One check when the rule may be met (getAllowedUntilMillis). A removed app is stored as it is
     * now and checked at once.
     */
    static void scheduleTask(Context context, UsageLimitRule app, boolean removed) {
        // The delay defaults to zero, so a removed app and a rule that is already due are both
        // checked at once.
        long delaySeconds = 0;
        if (removed) {
            OffersHistoryHolder.updateInstalledApp(context, app);
        } else {
            long delayMillis = app.getAllowedUntilMillis(context) - System.currentTimeMillis();
            // Example: an allowed-until time 90,500 ms ahead gives 90 s, since toSeconds
            // truncates. A past time gives 0 instead of a negative window.
            delaySeconds = delayMillis > 0 ? TimeUnit.MILLISECONDS.toSeconds(delayMillis) : 0;
        }

        AppLog.log(TAG, "Scheduling check of " + app + " in " + delaySeconds + " s");
        OneoffTask task = new OneoffTask.Builder()
                .setService(PendingAppsCheckerService.class)
                .setTag("PendingAppsCheckerService.oneoff." + app.getId())
                .setExecutionWindow(delaySeconds, delaySeconds + 30L)
                .setRequiredNetwork(0)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    /**
     * Every DeviceInfo.getPendingAppsInterval minutes. Without replace, a check already scheduled
     * is kept.
     */
    static void schedulePeriodicCheck(Context context, boolean replace) {
        long intervalMinutes = DeviceInfo.getPendingAppsInterval(context);
        AppLog.log(TAG, "Scheduling periodic check every " + intervalMinutes + " min");

        PeriodicTask task = new PeriodicTask.Builder()
                .setService(PendingAppsCheckerService.class)
                .setTag("PendingAppsCheckerService.periodic")
                .setPeriod(TimeUnit.MINUTES.toSeconds(intervalMinutes))
                .setRequiredNetwork(0)
                .setPersisted(true)
                .setUpdateCurrent(replace)
                .build();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    @Override
    int runTask(TaskParams taskParams) {
        Context context = getApplicationContext();
        AppLog.log(TAG, "Running " + taskParams.getTag());

        List<UsageLimitRule> pendingApps = OffersHistoryHolder.getInstalledApps(context);
        List<UsageLimitRule> appsToReport = InstalledAppsAnalyzer.collectAppsToCheck(context, pendingApps);
        // An empty selection returns success without any network call.
        if (appsToReport.isEmpty()) {
            AppLog.log(TAG, "Nothing to report");
            return GcmNetworkManager.RESULT_SUCCESS;
        }

        String nonce = RequestSigner.nonce();
        // The same nonce is signed here and sent alongside the signature.
        String signedRequest = RequestSigner.signDevice(context, nonce);

        try {
            Response<PendingAppsResultResponse> response = ApiClient.getInstance(context)
                    .getOfferService()
                    .submitCompletedPendingApps(signedRequest, nonce, new PendingAppsRequest(appsToReport))
                    .execute();

            // Success needs an HTTP success, a body, and the body's own success flag; anything
            // else falls through to reschedule.
            if (response.isSuccessful() && response.body() != null && response.body().isSuccessfull()) {
                List<UsageLimitRule> results = response.body().getInstalledAppResults();
                if (results != null) {
                    // Each result overwrites the stored rule for its app, so later runs and
                    // screens see the server's state.
                    for (UsageLimitRule result : results) {
                        OffersHistoryHolder.updateInstalledApp(context, result);
                    }
                }
                AppLog.log(TAG, "Reported " + appsToReport.size() + " pending apps");
                return GcmNetworkManager.RESULT_SUCCESS;
            }
            AppLog.log(TAG, "Got unsuccessful response from server");
        } catch (IOException e) {
            AppLog.log(TAG, e);
        }
        // Reached on an unsuccessful response or an IOException; GCM runs the task again later.
        return GcmNetworkManager.RESULT_RESCHEDULE;
    }
}
