/*
 * Reads app usage through the system usage-stats services, available from API 22 up, and prompts
 * the user to grant usage access. Two estimates of a package's foreground time over a window are
 * offered: getCustomUsageMillis replays raw foreground and background events and sums the paired
 * spans, while getBestFitUsageMillis asks the system for its aggregated total. Both log their
 * result. The dialog helper sends the user to the system usage-access screen or reports a skip
 * through SkipCallback.
 */
package org.welnodex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppUsageHelper {

    // 1 - usage access granted, 2 - usage access not granted, 3 - not available below API 22
    static int getUsageAccessStatus(Context context) {
        // Below API 22 the usage services are not queried at all, so status 3 is returned before
        // AppOpsManager is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return 3;
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; every mode other than MODE_ALLOWED,
        // including the default mode, counts as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED ? 1 : 2;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    static long getCustomUsageMillis(Context context, String packageName, long startMillis, long endMillis) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        UsageEvents usageEvents = usm.queryEvents(startMillis, endMillis);
        List<UsageEvents.Event> allEvents = new ArrayList<>();
        while (usageEvents.hasNextEvent()) {
            // A new Event is created on each pass because getNextEvent fills the object passed in,
            // and each kept event must stay distinct in the list.
            UsageEvents.Event e = new UsageEvents.Event();
            usageEvents.getNextEvent(e);
            // keep only events for current package and within needed timestamp
            if (packageName.equals(e.getPackageName()) && e.getTimeStamp() >= startMillis && e.getTimeStamp() <= endMillis) {
                allEvents.add(e);
            }
        }

        long foregroundMillis = getForegroundMillis(allEvents);
        AppLog.log("AppUsageHelper", packageName + " used(custom) [" + startMillis + "-" + endMillis + "] for " + foregroundMillis + " millis");
        return foregroundMillis;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    static long getBestFitUsageMillis(Context context, String packageName, long startMillis, long endMillis) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> aggregateStats = usm.queryAndAggregateUsageStats(startMillis, endMillis);
        UsageStats stats = aggregateStats.get(packageName);
        long foregroundMillis = 0;
        // A package absent from the aggregated map has no recorded usage in the window, so 0 is
        // returned.
        if (stats != null) {
            foregroundMillis = stats.getTotalTimeInForeground();
        }
        AppLog.log("AppUsageHelper", packageName + " used(best fit) [" + startMillis + "-" + endMillis + "] for " + foregroundMillis + " millis");
        return foregroundMillis;
    }

    /**
     * Pairs each MOVE_TO_FOREGROUND with the next MOVE_TO_BACKGROUND. Example: foreground at 1000,
     * background at 4000, foreground at 5000, background at 6000 gives 3000 + 1000 = 4000. A later
     * foreground event replaces an unclosed start, and a span still open at the end of the list is
     * not counted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static long getForegroundMillis(List<UsageEvents.Event> events) {
        long foregroundMillis = 0, foregroundStart = 0;

        for (int i = 0; i < events.size(); ++i) {
            UsageEvents.Event e = events.get(i);
            if (e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundStart = e.getTimeStamp();
            } else if (e.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                // A background event with no foreground before it in the list, such as one for an
                // app already in front when the window began, adds nothing.
                if (foregroundStart != 0) {
                    foregroundMillis += e.getTimeStamp() - foregroundStart;
                }
                foregroundStart = 0;
            }
        }
        return foregroundMillis;
    }

    /**
     * Enable opens usage-access settings with requestCode, so the calling activity gets the result
     * in onActivityResult; Skip calls skipCallback only when it is non-null.
     */
    static void showUsageAccessDialog(final Activity activity, final int requestCode, String message, final SkipCallback skipCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.welnodex_app_usage_dialog_button_enable,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUsageHelper.openUsageAccessSettings(activity, requestCode);
                }
            });
        builder.setNegativeButton(R.string.welnodex_app_usage_dialog_button_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (skipCallback != null) {
                    skipCallback.onSkip();
                }
            }
        });
        builder.create().show();
    }

    private static void openUsageAccessSettings(final Activity activity, int requestCode) {
        try {
            Intent intent = new Intent();
            // The settings screen is addressed by explicit component name; if that activity cannot
            // be started, the exception is caught and the user gets a toast instead.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity"));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.welnodex_app_usage_failed_open_settings_message, Toast.LENGTH_LONG).show();
        }
    }
}
