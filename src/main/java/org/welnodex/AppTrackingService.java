/*
 * Watches for the install of one promoted app and reports it when it arrives. start delivers the
 * app and an optional PendingIntent, and onStartCommand adopts the app as the tracked target and
 * re-arms a 30-minute alarm that sends ACTION_STOP back to the service. A receiver registered at
 * creation listens for package additions for the service's lifetime. A match marks the app copied,
 * fires the PendingIntent with the app attached, stores a signed pending-install record, starts
 * the submit task and then stops the service. onDestroy cancels the alarm and unregisters the
 * receiver.
 */
package org.welnodex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

/**
 * Background service that tracks the install of a promoted app and reports it.
 */
public class AppTrackingService extends Service {

    private static final String TAG = "AppInstallService";

    private static final String ACTION_STOP = "action.stop";
    private static final String EXTRA_PROMOTE_APP = "extra_promote_app";
    private static final String EXTRA_PENDING_RESULT = "extra_pending_result";

    /**
     * 30 minutes: 1000 * 60 * 30 = 1,800,000 ms.
     */
    private static final int STOP_ALARM_DELAY_MS = 1000 * 60 * 30;

    /**
     * Last PendingIntent received. Each start that carries one replaces it, and it is sent back to
     * the caller once the install is seen.
     */
    private PendingIntent pendingResult;

    /**
     * Currently tracked app. It stays null until the first start with an app and is read by
     * installReceiver on the main thread.
     */
    private PromoteApp promoteApp;

    private boolean registered;

    static void start(Context context, PromoteApp promoteApp, PendingIntent pendingResult) {
        Intent i = new Intent(context, AppTrackingService.class);
        i.putExtra(EXTRA_PROMOTE_APP, promoteApp);
        i.putExtra(EXTRA_PENDING_RESULT, pendingResult);
        context.startService(i);
    }

    /**
     * Reads the app that notifyPendingResult attached to the result broadcast, and returns null
     * when no broadcast was delivered.
     */
    static PromoteApp extractPromoteApp(Intent broadcast) {
        return broadcast != null ? broadcast.getParcelableExtra(EXTRA_PROMOTE_APP) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.log(TAG, "onCreate");
        // Registered here, once per service instance, so the receiver exists before any start
        // command is handled.
        registerInstallReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.log(TAG, "onStart");

        if (intent != null) {

            if (ACTION_STOP.equals(intent.getAction())) {
                AppLog.log(TAG, "Received stop");
                stopSelf();
            } else {
                if (intent.hasExtra(EXTRA_PROMOTE_APP)) {
                    PromoteApp app = intent.getParcelableExtra(EXTRA_PROMOTE_APP);
                    // A first app, or a different app that is not yet installed, replaces the
                    // target. Otherwise the current target is kept and only the stop alarm is
                    // pushed back another 30 minutes.
                    if (shouldStartTracking(app)) {
                        promoteApp = app;
                        scheduleStopAlarm(getApplicationContext());
                        AppLog.log(TAG, "Start tracking install: " + promoteApp.getPackageName());
                    } else {
                        scheduleStopAlarm(getApplicationContext());
                        // promoteApp is non-null here because shouldStartTracking returns true
                        // whenever it is null.
                        AppLog.log(TAG, "Continue tracking install: " + promoteApp.getPackageName());
                    }
                } else {
                    AppLog.log(TAG, "Started with no promote app. Stopping...");
                    stopSelf();
                }

                if (intent.hasExtra(EXTRA_PENDING_RESULT)) {
                    pendingResult = intent.getParcelableExtra(EXTRA_PENDING_RESULT);
                    AppLog.log(TAG, "Got pending intent result");
                }
            }
        } else {
            AppLog.log(TAG, "Service restarted with null intent. Stopping...");
            stopSelf();
        }

        // With an intent, the system redelivers it if the process is killed; a null-intent restart
        // is not rescheduled.
        return intent != null ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Example: while tracking A, a start for B that is not installed switches to B; if B is
     * already installed or B equals A, tracking stays on A.
     */
    private boolean shouldStartTracking(PromoteApp newPromote) {
        return promoteApp == null
                || (!AppHelper.isInstalled(this, newPromote.getPackageName())
                && !newPromote.getPackageName().equals(promoteApp.getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        AppLog.log(TAG, "onDestroy");
        cancelStopAlarm();
        unregisterInstallReceiver();
        super.onDestroy();
    }

    private void scheduleStopAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent service = new Intent(context, AppTrackingService.class);
        service.setAction(ACTION_STOP);
        // The request code 0, the action and FLAG_UPDATE_CURRENT are the same on every call, so a
        // new alarm replaces the earlier one instead of adding another. cancelStopAlarm rebuilds
        // the same PendingIntent so that it matches.
        PendingIntent pi = PendingIntent.getService(context, 0, service, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + STOP_ALARM_DELAY_MS, pi);
    }

    private void cancelStopAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent service = new Intent(getApplicationContext(), AppTrackingService.class);
        service.setAction(ACTION_STOP);
        alarmManager.cancel(PendingIntent.getService(getApplicationContext(), 0, service, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The caller is notified first, before any record is built or stored.
     */
    private void reportInstall(PromoteApp promoteApp) {

        notifyPendingResult(promoteApp);

        Context context = getApplicationContext();
        String deviceId = DeviceInfo.getDeviceId(context);

        String id = promoteApp.getId();
        long lastOpened = promoteApp.getLastOpenedAt();
        long lastCopied = promoteApp.getLastCopiedAt();
        // The same nonce goes into the signed payload and into the stored record, so both are kept
        // together for submission.
        String nonce = RequestSigner.nonce();

        String body = RequestSigner.buildPayload(
                DeviceInfo.getDeviceHeaders(context, id),
                id,
                String.valueOf(lastOpened),
                String.valueOf(lastCopied),
                nonce,
                "application/json; charset=UTF-8",
                "android"
        );

        String signedRequest = RequestSigner.signRequest(deviceId, RequestSigner.hashPayload(body));

        // Keep track of this install until it is submitted
        OffersHistoryHolder.addPendingInstall(context, new OfferRecord(
                promoteApp.getId(),
                promoteApp.getTitle(),
                promoteApp.getPackageName(),
                promoteApp.getHoursToKeep(),
                promoteApp.getMinutesToUseValues(),
                promoteApp.getUsageType(),
                promoteApp.getInstallType(),
                promoteApp.getLastOpenedAt(),
                promoteApp.getLastCopiedAt(),
                promoteApp.getExpirationTimestamp(),
                nonce,
                signedRequest));

        // The record is stored before the submit task is started.
        BaseGcmTaskService.startInstantRun(context, SubmitAppInstalledService.class);

        // Tracking ends after the first reported install, and the alarm is cancelled in onDestroy.
        stopSelf();
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the package name are compared case-insensitively.
            if (intent != null && Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    String installed = data.getEncodedSchemeSpecificPart();
                    AppLog.log(TAG, "Installed: " + installed);

                    if (promoteApp != null && promoteApp.getPackageName().equalsIgnoreCase(installed)) {
                        promoteApp.markCopied();
                        reportInstall(promoteApp);
                    }
                }
            }
        }
    };

    private void registerInstallReceiver() {
        try {
            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                // Wrapped in try so a registration failure is only logged; registered then stays
                // false.
                registerReceiver(installReceiver, filter);
                registered = true;
            }
        } catch (Exception e) {
            AppLog.log(TAG, e);
        }
    }

    private void unregisterInstallReceiver() {
        try {
            if (registered) {
                unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
            AppLog.log(TAG, e);
        }
    }

    /**
     * Sends RESULT_OK with the app as an extra, and OffersActivity reads it back through
     * extractPromoteApp.
     */
    private void notifyPendingResult(PromoteApp promoteApp) {
        try {
            if (pendingResult != null) {
                AppLog.log(TAG, "Notifying pending result intent...");
                Intent broadcast = new Intent();
                broadcast.putExtra(EXTRA_PROMOTE_APP, promoteApp);
                pendingResult.send(getApplicationContext(), Activity.RESULT_OK, broadcast);
            }
        } catch (Exception e) {
            AppLog.log(TAG, e);
        }
    }
}
