/*
 * Keeps the package names of offers that have been reported, as a JSON array of strings under
 * "reported_apps" in the shared install preferences. Each call reads and parses the whole list
 * again, so there is no in-memory cache to keep in step.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class ReportedOffersStore {

    /**
     * Gson needs this token to rebuild a generic List<String> from JSON.
     */
    private static final Type listType = new TypeToken<List<String>>() {
    }.getType();

    static void markReported(Context context, String packageName) {
        AppLog.debug("ReportedOffersHelper", "Setting " + packageName + " as reported");
        SharedPreferences preferences = InstallPreferences.getInstance().getPreferences(context);
        Gson gson = ApiClient.getInstance(context).getGson();
        List<String> reported = gson.fromJson(preferences.getString("reported_apps", "[]"), listType);
        // No duplicate check, so marking a package twice stores it twice; isReported is
        // unaffected.
        reported.add(packageName);
        // commit writes synchronously, so a following isReported call sees the new entry.
        preferences.edit().putString("reported_apps", gson.toJson(reported)).commit();
    }

    static boolean isReported(Context context, String packageName) {
        SharedPreferences preferences = InstallPreferences.getInstance().getPreferences(context);
        Gson gson = ApiClient.getInstance(context).getGson();
        List<String> reported = gson.fromJson(preferences.getString("reported_apps", "[]"), listType);
        // Matching is exact and case-sensitive.
        return reported.contains(packageName);
    }
}
