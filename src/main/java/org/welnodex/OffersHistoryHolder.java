/*
 * Keeps two JSON-encoded lists in the preferences returned by InstallPreferences: offer records
 * awaiting install under "pending_installs" and usage-limit rules under "installed_apps". Each
 * write method reads the whole list, changes it in memory and writes it back with commit(), all
 * inside one shared lock, so concurrent writers cannot lose each other's changes. Readers and
 * writers take their Gson instance from ApiClient, so the stored JSON follows that instance's
 * settings. A missing key reads as "[]", which Gson decodes to an empty list.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * Stores two JSON lists in preferences: "pending_installs" holds OfferRecord items and
 * "installed_apps" holds UsageLimitRule items.
 */
class OffersHistoryHolder {

    /**
     * Gson needs the full generic type to build a List of OfferRecord rather than a list of maps.
     * The anonymous TypeToken subclass captures that type once, and every call reuses it.
     */
    private static final Type pendingInstallsType =
            new com.google.gson.reflect.TypeToken<List<OfferRecord>>() {
            }.getType();

    /**
     * The same captured type, here for the installed-apps list of UsageLimitRule.
     */
    private static final Type installedAppsType =
            new com.google.gson.reflect.TypeToken<List<UsageLimitRule>>() {
            }.getType();

    /**
     * One monitor covers both keys, so a pending-install write also waits for an installed-app
     * write and the reverse.
     */
    private static final Object lock = new Object();

    static void addPendingInstall(Context context, OfferRecord record) {
        synchronized (lock) {
            AppLog.log("OffersHistoryHolder", "Adding " + record + " to pending installs");
            SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            // Gson yields a mutable list for "[]", so add works even when nothing was stored yet.
            // The record is appended, and an equal record already present stays as a duplicate.
            List<OfferRecord> list = gson.fromJson(
                    pref.getString("pending_installs", "[]"), pendingInstallsType);
            list.add(record);
            // commit() writes synchronously, so the stored JSON is updated before the lock is
            // released.
            pref.edit().putString("pending_installs", gson.toJson(list)).commit();
        }
    }

    static void removePendingInstall(Context context, String packageName) {
        synchronized (lock) {
            SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            List<OfferRecord> list = gson.fromJson(
                    pref.getString("pending_installs", "[]"), pendingInstallsType);

            AppLog.log("OffersHistoryHolder", "Trying to remove: " + packageName + " from pending installs");

            // Removing through the iterator allows deletion during the walk. Every record with
            // this package name is dropped, not just the first. With no match, the list is
            // unchanged but still rewritten.
            Iterator<OfferRecord> iterator = list.iterator();

            while (iterator.hasNext()) {
                OfferRecord next = iterator.next();
                if (next.getPackageName().equals(packageName)) {
                    AppLog.log("OffersHistoryHolder", "Removing " + next);
                    iterator.remove();
                }
            }

            pref.edit().putString("pending_installs", gson.toJson(list)).commit();
        }
    }

    /**
     * Decodes a fresh list on each call, so changing the returned list does not change what is
     * stored.
     */
    static List<OfferRecord> getPendingInstalls(Context context) {
        SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
        Gson gson = ApiClient.getInstance(context).getGson();
        String json = pref.getString("pending_installs", "[]");
        List<OfferRecord> list = gson.fromJson(json, pendingInstallsType);

        AppLog.log("OffersHistoryHolder", "Loaded pending installs " + list);

        return list;
    }

    /**
     * Replaces the whole installed-apps list rather than merging into it. A null list is stored as
     * "[]", which clears it.
     */
    static void saveInstalledApps(Context context, List<UsageLimitRule> apps) {
        synchronized (lock) {
            AppLog.log("OffersHistoryHolder", "Saving installed app " + apps);

            SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            pref.edit().putString("installed_apps", apps != null ? gson.toJson(apps) : "[]").commit();
        }
    }

    /**
     * Appends without checking ids, so adding a rule whose id is already stored leaves two entries
     * with that id.
     */
    static void addInstalledApp(Context context, UsageLimitRule app) {
        synchronized (lock) {
            AppLog.log("OffersHistoryHolder", "Adding " + app + " to installed apps");

            SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            List<UsageLimitRule> list = gson.fromJson(pref.getString("installed_apps", "[]"), installedAppsType);
            list.add(app);
            pref.edit().putString("installed_apps", gson.toJson(list)).commit();
        }
    }

    /**
     * Applies a new state to one rule matched by id. A status other than 1 replaces the stored
     * entry, status 1 deletes it, and an id not in the list changes nothing, because the rule is
     * never added. The index i doubles as a flag and is -1 when nothing should be removed.
     */
    static void updateInstalledApp(Context context, UsageLimitRule app) {
        synchronized (lock) {

            SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
            Gson gson = ApiClient.getInstance(context).getGson();
            List<UsageLimitRule> installedApps = gson.fromJson(pref.getString("installed_apps", "[]"), installedAppsType);
            // i is declared outside the loop so that its final value tells which case happened.
            int i = 0;
            for (; i < installedApps.size(); i++) {
                UsageLimitRule pendingApp = installedApps.get(i);
                if (app.getId().equals(pendingApp.getId())) {
                    // Status 1 marks a completed app, which is removed instead of updated
                    if (app.getStatus() != 1) {
                        AppLog.log("OffersHistoryHolder", "Updating " + pendingApp.getId() + " status from " +
                                pendingApp.getStatus() + " to " + app.getStatus());
                        installedApps.set(i, app);
                        // After a replacement, i is set to -1 so the removal step below is
                        // skipped. For example, moving the entry at index 3 from status 0 to 2
                        // ends with i = -1.
                        i = -1;
                    }
                    // For status 1 the loop stops with i at the matching index, e.g. 3, and the
                    // removal below then deletes that entry.
                    break;
                }
            }

            // No stored app with this id
            if (i == installedApps.size()) {
                // A loop that ran past the end leaves i equal to the size, e.g. 0 for an empty
                // list. Without this reset, that value would be taken as an index to remove.
                i = -1;
            }

            if (i != -1) {
                AppLog.log("OffersHistoryHolder", "Removing " + app.getId() + " as it is marked as completed");
                installedApps.remove(i);
            }

            // The list is written back in every case, even when nothing matched.
            pref.edit().putString("installed_apps", gson.toJson(installedApps)).commit();
        }
    }

    /**
     * Decodes the installed-apps list the same way getPendingInstalls decodes its list; an absent
     * key gives an empty list.
     */
    static List<UsageLimitRule> getInstalledApps(Context context) {
        SharedPreferences pref = InstallPreferences.getInstance().getPreferences(context);
        Gson gson = ApiClient.getInstance(context).getGson();
        String json = pref.getString("installed_apps", "[]");
        List<UsageLimitRule> list = gson.fromJson(json, installedAppsType);

        AppLog.log("OffersHistoryHolder", "Loaded installed apps " + list);

        return list;
    }
}
