/*
 * Handles package-removal broadcasts. Stored entries whose package matches the removed one and
 * whose status is 0 get their usage reset and a check rescheduled. The scan runs on a new thread
 * while goAsync keeps the broadcast open, and finish is called in finally so the broadcast ends
 * even when the scan throws.
 */
package org.welnodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

/**
 * Detects when an application is uninstalled
 */
public class AppRemovedReceiver extends BroadcastReceiver {

    /**
     * Static, so two removal broadcasts arriving together scan the stored list one at a time.
     */
    private static final Object lock = new Object();

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A removal that is part of an update carries EXTRA_REPLACING and is skipped.
        if (intent == null
                || intent.getData() == null
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        // goAsync needs API 11, so older devices skip the work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final String pkg = intent.getData().getEncodedSchemeSpecificPart();
            final PendingResult pendingResult = goAsync();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            List<UsageLimitRule> apps = OffersHistoryHolder.getInstalledApps(context);
                            for (UsageLimitRule pendingApp : apps) {
                                if (pendingApp.getPackageName().equals(pkg)
                                        && pendingApp.getStatus() == 0) {
                                    AppLog.log("AppRemovedReceiver", "Package removed for pending app: " + pkg);
                                    pendingApp.resetUsage();
                                    PendingAppsCheckerService.scheduleTask(context, pendingApp, true);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.log("AppRemovedReceiver", e);
                        } finally {
                            pendingResult.finish();
                        }
                    }
                }
            }).start();
        }
    }
}
