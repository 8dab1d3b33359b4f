/*
 * Describes one usage-limited offer parsed from JSON and implements TrackedOffer. It expands the
 * comma-separated minute limits into one entry per day of the keep period and answers how long the
 * offer may still be allowed. getAllowedUntilMillis takes the later of the keep deadline and now
 * plus remaining usage, capped by the expiration time, while getSecondsLeft prefers time left in
 * the keep period and falls back to remaining usage. Remaining usage is zero unless usage access
 * is granted.
 */
package org.welnodex;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class UsageLimitRule implements TrackedOffer {

    @SerializedName(value = "days_used")
    private int daysUsed;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "expiration_timestamp")
    private long expirationTimestamp;

    @SerializedName(value = "hours_to_keep")
    private long hoursToKeep;

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "install_timestamp")
    private long installTimestamp;

    @SerializedName(value = "minutes_to_use_values")
    private String minutesToUseValues; // ex.: 10,12,14

    @SerializedName(value = "packagename")
    private String packageName;

    @SerializedName(value = "status")
    private int status;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "usage_type")
    private UsageType usageType;

    public String getId() {
        return id;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public long getHoursToKeep() {
        return hoursToKeep;
    }

    @Override
    public int[] getMinutesToUse() {
        // One slot per whole day of hoursToKeep, with at least one day; for example, 60 hours
        // gives 2 days and 12 hours gives 1.
        int[] minutesToUse = new int[(int) TimeUnit.HOURS.toDays(hoursToKeep > 24 ? hoursToKeep : 24)];
        String[] minutesToUseStrings = minutesToUseValues.split(",");
        // split drops trailing empty strings, so only a string made entirely of commas yields no
        // entries and an empty array.
        if (minutesToUseStrings.length == 0) {
            minutesToUse = new int[0];
        } else {
            int lastUsed = Integer.parseInt(minutesToUseStrings[0]);
            for (int i = 0; i < minutesToUse.length; i++) {
                // Days beyond the listed values reuse the first value; for example, "10,12" over 3
                // days gives 10, 12, 10.
                minutesToUse[i] = i < minutesToUseStrings.length ? Integer.parseInt(minutesToUseStrings[i]) : lastUsed;
            }
        }
        return minutesToUse;
    }

    @Override
    public UsageType getUsageType() {
        return usageType;
    }

    @Override
    public int getDaysUsed() {
        return daysUsed;
    }

    void setDaysUsed(int daysUsed) {
        this.daysUsed = daysUsed;
    }

    @Override
    public long getInstallTimestamp() {
        return installTimestamp;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    long getAllowedUntilMillis(Context context) {
        // Example: 600 remaining seconds at time N gives N + 600,000 ms, and if the keep deadline
        // is later, the deadline is used instead.
        long usageMillis = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(computeRemainingSeconds(context));
        long keepMillis = getKeepUntilMillis();
        usageMillis = usageMillis > keepMillis ? usageMillis : keepMillis;
        // cannot be bigger than expiration_date, when there is one (0 never expires)
        long expirationMillis = TimeUnit.SECONDS.toMillis(expirationTimestamp);
        usageMillis = expirationMillis <= 0 || expirationMillis > usageMillis ? usageMillis : expirationMillis;
        return usageMillis;
    }

    long getSecondsLeft(Context context) {
        long secondsLeft = getSecondsUntilKeepExpires();
        // Remaining usage is consulted only once the keep period has run out or when it was never
        // set.
        secondsLeft = secondsLeft > 0 ? secondsLeft : computeRemainingSeconds(context);
        return secondsLeft;
    }

    private long getKeepUntilMillis() {
        // installTimestamp is in seconds, so hours are added as seconds before the final
        // conversion; for example, install 1000 s with 2 hours gives (1000 + 7200) × 1000 =
        // 8,200,000 ms.
        long keepSeconds = installTimestamp + TimeUnit.HOURS.toSeconds(hoursToKeep);
        return TimeUnit.SECONDS.toMillis(keepSeconds);
    }

    private long computeRemainingSeconds(Context context) {
        long usageSeconds = 0;
        // 1 - usage access granted
        if (AppUsageHelper.getUsageAccessStatus(context) == 1) {
            // look until last day
            int[] minutesToUse = getMinutesToUse();
            // Only the last day's limit is used, applied as a total since install; with no days,
            // the limit is 0.
            long lastDayMinutes = minutesToUse.length > 0 ? minutesToUse[minutesToUse.length - 1] : 0;
            long installMillis = TimeUnit.SECONDS.toMillis(installTimestamp);
            // getRemainingUsageMillis also raises the stored total for the package when the fresh
            // reading is larger.
            long remainingMillis = UsageLimitHelper.getRemainingUsageMillis(context, packageName, lastDayMinutes);
            if (remainingMillis > 0) {
                // A 60-second margin is added on top; for example, 90,500 ms left truncates to 90
                // seconds and gives 150.
                usageSeconds = 60 + TimeUnit.MILLISECONDS.toSeconds(remainingMillis);
            } else {
                // With usage used up, still allows time until install time plus lastDayMinutes
                // minutes of wall clock.
                long millisLeftToAllow = TimeUnit.MINUTES.toMillis(lastDayMinutes) + installMillis - System.currentTimeMillis();
                // Example: a 10-minute limit with install 300 seconds ago gives 600,000 − 300,000
                // = 300,000 ms, so 300 seconds; once that time has passed, the result stays 0.
                if (millisLeftToAllow > 0) {
                    usageSeconds = TimeUnit.MILLISECONDS.toSeconds(millisLeftToAllow);
                }
            }
        }
        return usageSeconds;
    }

    private long getSecondsUntilKeepExpires() {
        long millisLeftToKeep = getKeepUntilMillis() - System.currentTimeMillis();
        return millisLeftToKeep > 0 ? TimeUnit.MILLISECONDS.toSeconds(millisLeftToKeep) : 0;
    }

    void resetUsage() {
        // reset install date and usage limit used
        installTimestamp = 0;
        minutesToUseValues = "0";
        // After this, isActive returns false, the keep deadline falls to time zero, and
        // getMinutesToUse yields a single 0-minute day.
        hoursToKeep = 0;
    }

    boolean isActive() {
        // A rule counts as active only while it has a positive keep period, which resetUsage
        // clears.
        return hoursToKeep > 0;
    }

    void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return id + "|" + packageName + "|" + minutesToUseValues + "|" + hoursToKeep + "|" + installTimestamp + "|" + status;
    }
}
