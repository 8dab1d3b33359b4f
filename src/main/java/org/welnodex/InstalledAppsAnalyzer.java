/*
 * Decides which pending usage rules should be reported again by comparing each rule's requirements
 * with the app's install time and usage stats. collectAppsToCheck keeps only rules with status 0
 * and looks up the installed package. It then picks one of four private checkers by the pair of
 * isActive() and usage type. Each checker may set the rule's status or days used in place, and
 * returns whether enough changed to report it. An expired rule is reported even when its checker
 * returned false. The returned list holds the same rule objects from the input, already changed.
 */
package org.welnodex;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class performs analysis of pending apps by checking their rules and usage stats to determine if
 * such app needs to be checked next time.
 *
 */
class InstalledAppsAnalyzer {

    private static final String TAG = "InstalledAppsAnalyzer";

    /**
     * Returns a new list. The input list keeps its size, but its rules may have their status and
     * days used changed. A rule whose package info is missing gets status 2 and is returned at
     * once, skipping both the checkers and the expiry test.
     */
    static List<UsageLimitRule> collectAppsToCheck(Context context, List<UsageLimitRule> pendingApps) {
        List<UsageLimitRule> appsToCheckAgain = new ArrayList<>();

        for (UsageLimitRule pendingApp : pendingApps) {
            // only apps still in the pending state (0) are analyzed
            if (pendingApp.getStatus() != 0) {
                continue;
            }

            AppLog.log(TAG, "Processing pending app: " + pendingApp);
            String appPackageName = pendingApp.getPackageName();
            PackageInfo installedPackageInfo = AppHelper.getPackageInfo(context, appPackageName);

            if (installedPackageInfo == null) {
                AppLog.log(TAG, "Setting pending app as invalid");
                AppLog.log(TAG, "App installed: " + AppHelper.isInstalled(context, appPackageName));
                AppLog.log(TAG, "Client app installed: " + AppHelper.isInstalled(context, context.getPackageName()));
                pendingApp.setStatus(2);
                appsToCheckAgain.add(pendingApp);
                continue;
            }

            boolean checkAgain = false;
            UsageType usageType = pendingApp.getUsageType();

            // Pairs not covered here, such as an inactive rule with daily usage, fall to the last
            // branch and leave checkAgain false, so only expiry can still add them.
            if (pendingApp.isActive() && usageType == UsageType.NO_USAGE) {
                AppLog.log(TAG, "Requires only to be kept installed");
                checkAgain = checkInstallPeriod(context, installedPackageInfo, pendingApp);
            } else if (!pendingApp.isActive() && usageType == UsageType.TOTAL) {
                AppLog.log(TAG, "Requires only to be used");
                checkAgain = checkUsageRequirement(context, installedPackageInfo, pendingApp);
            } else if (pendingApp.isActive() && usageType == UsageType.TOTAL) {
                AppLog.log(TAG, "Requires to be kept installed and used");
                checkAgain = checkInstalledAndUsed(context, installedPackageInfo, pendingApp);
            } else if (pendingApp.isActive() && usageType == UsageType.DAILY) {
                AppLog.log(TAG, "Requires to be kept installed and used daily");
                checkAgain = checkUsedOnDays(context, installedPackageInfo, pendingApp);
            } else {
                AppLog.log(TAG, "Don't know how to process this one...");
            }

            // The expiration timestamp is in seconds, because the current time is converted from
            // milliseconds before comparing, and 0 or less means no expiry. For example,
            // expiration 5,000 with a clock of 5,000,999 ms gives 5,000 s after truncation, which
            // is equal, so the rule is reported.
            if (pendingApp.getExpirationTimestamp() > 0) {
                long expirationTimestamp = pendingApp.getExpirationTimestamp();
                long currentTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                if (currentTimestamp >= expirationTimestamp) {
                    AppLog.log(TAG, "Marking pending app to be checked as it has expired");
                    checkAgain = true;
                }
            }

            if (checkAgain) {
                AppLog.log(TAG, "Adding pending app to check list: " + pendingApp);
                appsToCheckAgain.add(pendingApp);
            }
        }

        return appsToCheckAgain;
    }

    /**
     * The rule is met once firstInstallTime plus hoursToKeep hours is at or before now, and then
     * status becomes 1. For example, install at 1,000,000 ms with 2 hours to keep gives 8,200,000
     * ms. At 9,000,000 ms checkMillis is -800,000, so the rule is met.
     */
    private static boolean checkInstallPeriod(Context context, PackageInfo installedPackageInfo, UsageLimitRule pendingApp) {
        boolean checkAgain;
        long firstInstallTime = installedPackageInfo.firstInstallTime;
        long keepMillis = TimeUnit.HOURS.toMillis(pendingApp.getHoursToKeep());
        long requiredToInstallMillis = firstInstallTime + keepMillis;
        long currentMillis = System.currentTimeMillis();
        long checkMillis = requiredToInstallMillis - currentMillis;

        if (checkMillis <= 0) {
            pendingApp.setStatus(1);
            checkAgain = true;
        } else {
            AppLog.log(TAG, "Requires millis to be kept installed: " + checkMillis);
            checkAgain = false;
        }

        return checkAgain;
    }

    /**
     * Needs usage access status 1; otherwise nothing changes and false is returned. Only the first
     * minutesToUse entry is the target. When the remaining usage is 0 or less, days used becomes 1
     * and status becomes 1. An empty array leaves the rule untouched.
     */
    private static boolean checkUsageRequirement(Context context, PackageInfo installedPackageInfo, UsageLimitRule pendingApp) {
        boolean checkAgain = false;

        if (AppUsageHelper.getUsageAccessStatus(context) != 1) {
            AppLog.log(TAG, "Is not allowed to check app usage. Skipping...");
        } else {
            int[] minutesToUseValues = pendingApp.getMinutesToUse();

            if (minutesToUseValues.length > 0) {
                long usageMillis = UsageLimitHelper.getRemainingUsageMillis(context, installedPackageInfo.packageName, minutesToUseValues[0]);

                if (usageMillis <= 0) {
                    pendingApp.setDaysUsed(1);
                    pendingApp.setStatus(1);
                    checkAgain = true;
                } else {
                    AppLog.log(TAG, "Requires millis to be used: " + usageMillis);
                }
            } else {
                AppLog.log(TAG, "Undefined minutes to use value");
            }
        }

        return checkAgain;
    }

    /**
     * Reports in two steps. If usage runs out while the keep period is still running, days used is
     * set to 1 and true is returned with status still 0. Once the keep period has passed, status
     * becomes 1 if usage is used up now or was recorded earlier through days used, so usage need
     * not still be exhausted on later runs.
     */
    private static boolean checkInstalledAndUsed(Context context, PackageInfo installedPackageInfo, UsageLimitRule pendingApp) {
        boolean checkAgain = false;

        if (AppUsageHelper.getUsageAccessStatus(context) != 1) {
            AppLog.log(TAG, "Is not allowed to check app usage. Skipping...");
        } else {
            long firstInstallTime = installedPackageInfo.firstInstallTime;
            long keepMillis = TimeUnit.HOURS.toMillis(pendingApp.getHoursToKeep());
            long requiredToInstallMillis = firstInstallTime + keepMillis;
            long currentMillis = System.currentTimeMillis();
            long checkMillis = requiredToInstallMillis - currentMillis;

            int[] minutesToUseValues = pendingApp.getMinutesToUse();

            if (minutesToUseValues.length > 0) {
                long usageMillis = UsageLimitHelper.getRemainingUsageMillis(context, installedPackageInfo.packageName, minutesToUseValues[0]);

                if (checkMillis <= 0 && (usageMillis <= 0 || pendingApp.getDaysUsed() > 0)) {
                    pendingApp.setDaysUsed(1);
                    pendingApp.setStatus(1);
                    checkAgain = true;
                } else if (usageMillis <= 0 && pendingApp.getDaysUsed() == 0) {
                    AppLog.log(TAG, "Marking usage as completed");
                    pendingApp.setDaysUsed(1);
                    checkAgain = true;
                } else {
                    AppLog.log(TAG, "Requires millis to be kept installed: " + checkMillis);
                    AppLog.log(TAG, "Requires millis to be used: " + usageMillis);
                }
            } else {
                AppLog.log(TAG, "Undefined minutes to use value");
            }
        }

        return checkAgain;
    }

    /**
     * Each minutesToUse entry is one day's target, so the array length is the number of days
     * required. Days used only grows here and is capped at that length. With 3 entries, a stored
     * value of 1 and 4 counted days, it becomes 3 and status becomes 1. With 2 counted days it
     * becomes 2, and the rule is reported without a status change.
     */
    private static boolean checkUsedOnDays(Context context, PackageInfo installedPackageInfo, UsageLimitRule pendingApp) {
        boolean checkAgain = false;

        if (AppUsageHelper.getUsageAccessStatus(context) != 1) {
            AppLog.log(TAG, "Is not allowed to check app usage. Skipping...");
        } else {
            int[] minutesToUseValues = pendingApp.getMinutesToUse();
            int daysToBeKeptAndUsed = minutesToUseValues.length;

            AppLog.log(TAG, "Days to be kept and used: " + daysToBeKeptAndUsed);
            // Days are counted from the rule's own install timestamp, not from the package's
            // firstInstallTime used by the other checkers.
            int daysUsed = UsageLimitHelper.countExhaustedDays(context, installedPackageInfo.packageName, pendingApp.getInstallTimestamp(), minutesToUseValues);
            int daysUsedOld = pendingApp.getDaysUsed();

            if (daysUsed > 0 && daysUsed > daysUsedOld) {
                AppLog.log(TAG, "Setting new days used value " + daysUsed + " instead of old value " + daysUsedOld);
                pendingApp.setDaysUsed(daysUsed > daysToBeKeptAndUsed ? daysToBeKeptAndUsed : daysUsed);
            }

            AppLog.log(TAG, "Days with usage satisfied " + daysUsed + " / " + daysToBeKeptAndUsed);

            if (pendingApp.getDaysUsed() == daysToBeKeptAndUsed) {
                pendingApp.setStatus(1);
                checkAgain = true;
            } else if (pendingApp.getDaysUsed() > daysUsedOld) {
                checkAgain = true;
            }
        }

        return checkAgain;
    }
}
