/*
 * Persists PackageUsageStats as JSON strings in the install preferences, one entry keyed by each
 * package name. Load, save and remove all hold the same static lock, so they do not interleave
 * inside this class. A caller that loads, modifies and saves still does so in separate locked
 * sections. An empty package name is logged and ignored, and a load then returns an empty object.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PackageUsageStatsStore {

    private static final Object LOCK = new Object();

    static PackageUsageStats loadUsageStats(Context context, String packageName) {
        synchronized (LOCK) {
            PackageUsageStats usageStats;
            if (TextUtils.isEmpty(packageName)) {
                AppLog.log("AppUsageStatsHolder", "Cannot get usage stats as pacakgename is empty");
                usageStats = new PackageUsageStats();
            } else {
                final SharedPreferences prefs = InstallPreferences.getInstance().getPreferences(context);
                // A package with no saved entry parses from an empty JSON object, giving a zero
                // total and no interval map.
                String json = prefs.getString(packageName, "{}");
                usageStats = ApiClient.getInstance(context).getGson().fromJson(json, PackageUsageStats.class);
                // The package name is always taken from the argument, overriding whatever the
                // stored JSON held.
                usageStats.setPackageName(packageName);
                AppLog.log("AppUsageStatsHolder", "Loaded usage stats [" + packageName + "]: " + usageStats);
            }

            return usageStats;
        }
    }

    static void saveUsageStats(Context context, String packageName, PackageUsageStats usageStats) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(packageName)) {
                AppLog.log("AppUsageStatsHolder", "Cannot save usage stats as pacakgename is empty");
            } else {
                AppLog.log("AppUsageStatsHolder", "Adding usage stats [" + packageName + "]: " + usageStats);
                final SharedPreferences prefs = InstallPreferences.getInstance().getPreferences(context);
                Gson gson = ApiClient.getInstance(context).getGson();
                // apply writes to disk in the background, but the in-memory preferences change
                // before it returns, so a following load sees the new value.
                prefs.edit().putString(packageName, gson.toJson(usageStats)).apply();
            }
        }
    }

    static void removeUsageStats(Context context, String packageName) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(packageName)) {
                AppLog.log("AppUsageStatsHolder", "Cannot remove usage stats as pacakgename is empty");
            } else {
                AppLog.log("AppUsageStatsHolder", "Removing usage stats for: " + packageName);
                final SharedPreferences prefs = InstallPreferences.getInstance().getPreferences(context);
                prefs.edit().remove(packageName).apply();
            }
        }
    }
}
