/*
 * Computes how much allowed usage time a package has left, either in total since install or per
 * day, by combining system usage queries with values saved in PackageUsageStatsStore. Saved
 * figures only grow: each new reading is compared with the stored one, and the larger is kept and
 * written back, so usage that the system later drops from its history still counts.
 * countExhaustedDays builds on getDailyRemainingMillis.
 */
package org.welnodex;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class UsageLimitHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    static long getRemainingUsageMillis(Context context, String packageName, long usageLimitMinutes) {
        long usedMillis = getUsedMillisSinceInstall(context, packageName);
        // Example: a 30-minute limit with 1,200,000 ms used leaves 1,800,000 − 1,200,000 = 600,000
        // ms; usage beyond the limit yields 0, never a negative value.
        long remainingMillis = TimeUnit.MINUTES.toMillis(usageLimitMinutes) - usedMillis;
        return remainingMillis <= 0 ? 0 : remainingMillis;
    }

    private static long getUsedMillisSinceInstall(Context context, String packageName) {
        long startMillis = AppHelper.getFirstInstallTime(context, packageName);
        final long endMillis = System.currentTimeMillis();
        long customUsedMillis = AppUsageHelper.getCustomUsageMillis(context, packageName, startMillis, endMillis);
        long bestFitUsedMillis = AppUsageHelper.getBestFitUsageMillis(context, packageName, startMillis, endMillis);
        // calculate max usage value
        long usedMillis = customUsedMillis > bestFitUsedMillis ? customUsedMillis : bestFitUsedMillis;

        PackageUsageStats usageStats = PackageUsageStatsStore.loadUsageStats(context, packageName);
        // locally store max value
        if (usedMillis > usageStats.getTotalUsedMillis()) {
            AppLog.log("AppUsageStatsHelper", "New value [" + usedMillis + "] is bigger than saved value [" + usageStats.getTotalUsedMillis() + "]");
            usageStats.setTotalUsedMillis(usedMillis);
            PackageUsageStatsStore.saveUsageStats(context, packageName, usageStats);
        } else {
            // When the fresh reading is not larger, the stored total wins, so the result never
            // falls below an earlier result.
            usedMillis = usageStats.getTotalUsedMillis();
        }
        return usedMillis;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    static long[] getDailyRemainingMillis(Context context, String packageName, long installTimestampSeconds, int[] minutesToUse) {
        AppLog.log("AppUsageStatsHelper", "Getting days based left usage millis for packagename: " + packageName);

        final long installMillis = TimeUnit.SECONDS.toMillis(installTimestampSeconds);
        PackageUsageStats usageStats = PackageUsageStatsStore.loadUsageStats(context, packageName);
        long[] usedMillis = new long[minutesToUse.length];
        // Two day grids are used: system readings cover days counted from AppHelper's
        // first-install time, while saved values are keyed by days counted from
        // installTimestampSeconds, so the two line up only when those timestamps match.
        final long firstInstallTimestamp = AppHelper.getFirstInstallTime(context, packageName);

        boolean newValueDetected = false;
        for (int day = 0; day < usedMillis.length; day++) {
            final long startMillis = firstInstallTimestamp + TimeUnit.DAYS.toMillis(day);
            final long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);
            long customUsedMillis = AppUsageHelper.getCustomUsageMillis(context, packageName, startMillis, endMillis);

            long dayStartMillis = installMillis + TimeUnit.DAYS.toMillis(day);
            long dayEndMillis = dayStartMillis + TimeUnit.DAYS.toMillis(1);
            long savedMillis = usageStats.getUsedMillis(dayStartMillis, dayEndMillis);
            AppLog.log("AppUsageStatsHelper", packageName + " used(saved) [" + dayStartMillis + "-" + dayEndMillis
                + "] for " + savedMillis + " millis");
            // save only if bigger
            final boolean isNewValue = customUsedMillis > savedMillis;
            // The array first holds each day's used milliseconds and is overwritten with the
            // remaining milliseconds a few steps below.
            usedMillis[day] = isNewValue ? customUsedMillis : savedMillis;
            // The day's maximum is put back even when unchanged; the store itself is written only
            // if some day grew.
            usageStats.putUsedMillis(dayStartMillis, dayEndMillis, usedMillis[day]);
            // avoid double logging
            if (isNewValue && !newValueDetected) {
                AppLog.log("AppUsageStatsHelper", "New usage value detected...");
                newValueDetected = true;
            }
            // Example: minutesToUse[day] = 10 and 420,000 ms used gives 600,000 − 420,000 =
            // 180,000 ms left; 700,000 ms used gives 0.
            long remainingMillis = TimeUnit.MINUTES.toMillis(minutesToUse[day]) - usedMillis[day];
            usedMillis[day] = remainingMillis < 0 ? 0 : remainingMillis;
        }

        if (newValueDetected) {
            PackageUsageStatsStore.saveUsageStats(context, packageName, usageStats);
        }
        return usedMillis;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    static int countExhaustedDays(Context context, String packageName, long installTimestampSeconds, int[] minutesToUse) {
        AppLog.log("AppUsageStatsHelper", "Checking days count for packagename: " + packageName);

        long[] remainingUsageMillis = getDailyRemainingMillis(context, packageName, installTimestampSeconds, minutesToUse);
        long firstInstallTimestamp = AppHelper.getFirstInstallTime(context, packageName);
        int exhaustedDays = 0;
        for (int day = 0; day < minutesToUse.length; day++) {
            final long startMillis = firstInstallTimestamp + TimeUnit.DAYS.toMillis(day);
            final long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);
            long remainingMillis = remainingUsageMillis[day];
            AppLog.log("AppUsageStatsHelper", "Checking period [" + new Date(startMillis) + "] - [" + new Date(endMillis)
                    + "] and found " + remainingMillis + " left millis");
            // A day counts only when nothing remains and the day has fully ended, so the current
            // day is never counted; for example, with three daily limits, two days after install
            // and only day 0 over its limit, the result is 1.
            if (remainingMillis <= 0 && System.currentTimeMillis() >= endMillis) {
                exhaustedDays++;
            }
        }
        return exhaustedDays;
    }
}
