/*
 * Runs a daily GCM task that finds the first stored app still pending (status 0) with a usage
 * rule. It posts a notification with that app's title and time left, which opens
 * OffersStatusActivity when tapped. Once no such app remains, the task cancels itself, so it runs
 * again only after scheduleDailyNotification is called anew.
 */
package org.welnodex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Once a day, while a stored pending app still needs to be used, a notice tells the time left and
 * opens the offers status screen. With no such app left, the daily task is cancelled.
 */
public class PendingAppsNotifierService extends BaseGcmTaskService {

    private static final String TAG = "PendingAppsNotifierService";
    private static final String TASK_TAG = "PendingAppsNotifierService.daily";
    /**
     * A fixed id makes each day's notice replace the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 159754;

    /**
     * A daily notice already scheduled is kept.
     */
    static void scheduleDailyNotification(Context context) {
        AppLog.log(TAG, "Scheduling daily notification");
        PeriodicTask task = new PeriodicTask.Builder()
                .setService(PendingAppsNotifierService.class)
                .setTag(TASK_TAG)
                .setPeriod(TimeUnit.DAYS.toSeconds(1))
                .setPersisted(true)
                .setUpdateCurrent(false)
                .build();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    @Override
    int runTask(TaskParams taskParams) {
        Context context = getApplicationContext();
        UsageLimitRule pendingUsageApp = null;
        List<UsageLimitRule> pendingApps = OffersHistoryHolder.getInstalledApps(context);
        for (UsageLimitRule pendingApp : pendingApps) {
            // Only the first matching app in stored order gets a notice, even when several still
            // need use.
            if (pendingApp.getStatus() == 0 && pendingApp.getUsageType() != UsageType.NO_USAGE) {
                pendingUsageApp = pendingApp;
                break;
            }
        }

        if (pendingUsageApp == null) {
            AppLog.log(TAG, "No pending usage left. Cancelling daily notification");
            // The task is cancelled with the same tag and service class it was scheduled with.
            GcmNetworkManager.getInstance(context).cancelTask(TASK_TAG, PendingAppsNotifierService.class);
        } else {
            showNotification(context, pendingUsageApp);
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private void showNotification(Context context, UsageLimitRule app) {
        String timeLeft = DurationFormatter.formatDuration(context, app.getSecondsLeft(context));
        String message = context.getString(R.string.welnodex_pending_usage_notification_message, app.getTitle(), timeLeft);

        // Request code 556 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notices,
        // updating its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 556,
                new Intent(context, OffersStatusActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_color, null))
                .setContentTitle(context.getString(R.string.welnodex_pending_usage_notification_title))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        AppLog.log(TAG, "Showing pending usage notification for " + app.getPackageName());
    }
}
