/*
 * Sends pending app installs stored by OffersHistoryHolder to the server as a GCM network task.
 * scheduleSubmit queues a one-off task, and onInitializeTasks queues it again when the device
 * validates. runTask submits each pending install synchronously, removes it on success and passes
 * the body to handleSubmitResponse, pausing between submissions when there is more than one. Local
 * broadcasts mark the start and end of each run. A run that leaves any install unsent is
 * rescheduled if it came from the one-off tag; otherwise it queues a fresh one-off task.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.TaskParams;

import java.io.IOException;
import java.util.List;

import org.welnodex.api.InstallSubmitRequest;
import org.welnodex.api.InstalledAppResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SubmitAppInstalledService extends BaseGcmTaskService {
    /**
     * The lock is static, so runTask bodies in one process never overlap, even across instances;
     * the pending list is read and changed only inside it.
     */
    private static final Object lock = new Object();

    static void scheduleSubmit(Context context, boolean isInstantMode) {
        AppLog.log("SubmitAppInstalledService", "Scheduling submit pending installs");

        // The task may run 0 to 30 seconds after scheduling and needs a network connection, since
        // 0 is Task.NETWORK_STATE_CONNECTED. It is not kept across reboots, and it replaces an
        // already queued task with this tag only in instant mode.
        OneoffTask task = new OneoffTask.Builder()
                .setService(SubmitAppInstalledService.class)
                .setTag("SubmitAppInstalledService.oneoff")
                .setExecutionWindow(0L, 30L)
                .setRequiredNetwork(0)
                .setPersisted(false)
                .setRequiresCharging(false)
                .setUpdateCurrent(isInstantMode)
                .build();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        AppLog.log("SubmitAppInstalledService", "onInitializeTasks");
        Context context = getApplicationContext();
        if (DeviceInfo.validateDevice(context) == DeviceValidationResult.SUCCESS) {
            scheduleSubmit(context, false);
        }
    }

    @Override
    public int runTask(TaskParams taskParams) {
        synchronized (lock) {
            String tag = taskParams.getTag();
            AppLog.log(tag, "Running " + taskParams.getTag());
            int result = GcmNetworkManager.RESULT_SUCCESS;

            String logTag = "SubmitAppInstalledService";
            Context context = getApplicationContext();
            // Sent before the list is read, so listeners see a start even when nothing is pending;
            // both return paths below send the matching stop.
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("org.welnodex.intent.action.START_PENDING_INSTALLS_SUBMIT"));
            List<OfferRecord> pendingInstalls = OffersHistoryHolder.getPendingInstalls(context);
            int pendingInstallsCount = pendingInstalls.size();
            if (pendingInstallsCount == 0) {
                AppLog.log(tag, "No pending installs found...");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("org.welnodex.intent.action.STOP_PENDING_INSTALLS_SUBMIT"));
                return result;
            }

            // With two or more installs, the loop also sleeps after the last one. For example, 3
            // installs add 3 pauses of 3000 ms, 9 seconds in all.
            boolean isMultiple = pendingInstallsCount > 1;
            int successCount = 0;

            for (OfferRecord pendingInstall : pendingInstalls) {
                Response<InstalledAppResponse> response = submitInstall(context, pendingInstall);
                // A null response means submitInstall hit an IOException. That case and any
                // non-2xx response leave the install pending for a later run.
                if (response != null && response.isSuccessful()) {
                    // Removed by package name before the body is handled, so a body that
                    // handleSubmitResponse rejects does not cause a resend.
                    OffersHistoryHolder.removePendingInstall(context, pendingInstall.getPackageName());
                    ++successCount;
                    handleSubmitResponse(context, response.body());
                } else {
                    AppLog.log(logTag, "Failed to process: " + pendingInstall);
                }

                if (isMultiple) {
                    AppLog.log(logTag, "Sleeping...");
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            AppLog.log(logTag, "Processed pending installs: " + successCount + " / " + pendingInstallsCount);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("org.welnodex.intent.action.STOP_PENDING_INSTALLS_SUBMIT"));

            // For example, 2 of 3 sent from the one-off task returns RESULT_RESCHEDULE so GCM
            // retries it. The same result under any other tag queues a new one-off with
            // update-current set and returns RESULT_FAILURE.
            if (successCount != pendingInstallsCount) {
                if (taskParams.getTag() != null && taskParams.getTag().endsWith(".oneoff")) {
                    AppLog.log(logTag, "Will try again later...");
                    result = GcmNetworkManager.RESULT_RESCHEDULE;
                } else {
                    AppLog.log(logTag, "Failed from running instantly");
                    scheduleSubmit(context, true);
                    result = GcmNetworkManager.RESULT_FAILURE;
                }
            }

            return result;
        }
    }

    /**
     * Runs the call synchronously on the task thread. It returns null only when an IOException is
     * caught, and otherwise the raw response whatever its status.
     */
    private Response<InstalledAppResponse> submitInstall(Context context, OfferRecord pendingInstall) {
        Response<InstalledAppResponse> response = null;
        try {
            Call<InstalledAppResponse> submitCall = buildSubmitCall(context,
                    pendingInstall.getSignature(),
                    pendingInstall.getDate(),
                    pendingInstall.getId(),
                    pendingInstall.getClickTimestamp(),
                    pendingInstall.getInstallTimestamp());

            response = submitCall.execute();
        } catch (IOException e) {
            AppLog.log("SubmitAppInstalledService", e);
        }
        return response;
    }

    /**
     * Static and package-private, and needs only a Context. The record's stored signature and date
     * go as request metadata, while the device model and Android id join the offer id and both
     * timestamps in the body.
     */
    static Call<InstalledAppResponse> buildSubmitCall(Context context, String signature, String datetime, String offerId, long clickTimestamp, long installTimestamp) {
        String deviceModel = DeviceInfo.getDeviceModel(context);
        String androidId = DeviceInfo.getAndroidId(context);

        InstallSubmitRequest request = new InstallSubmitRequest(offerId,
                deviceModel,
                androidId,
                clickTimestamp,
                installTimestamp);
        return ApiClient.getInstance(context)
                .getOfferService()
                .submitInstalledApp(signature, datetime, request);
    }

    /**
     * Only a successful body whose installed app has status 0 is stored and handed to
     * PendingAppsCheckerService; a successful body with any other status changes nothing.
     */
    static void handleSubmitResponse(Context context, InstalledAppResponse response) {
        if (response != null && response.isSuccessfull()) {
            UsageLimitRule installedApp = response.getInstalledApp();
            if (installedApp != null && installedApp.getStatus() == 0) {
                OffersHistoryHolder.addInstalledApp(context, installedApp);
                PendingAppsCheckerService.scheduleTask(context, installedApp);
            }
        } else {
            AppLog.log("SubmitAppInstalledService", "Got unsuccessful response from server");
        }
    }
}
