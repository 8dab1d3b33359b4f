/*
 * Static store for the library's per-install state, kept in the preferences from
 * InstallPreferences, plus live reads of device ids, VPN, emulator and Play services state.
 * saveParams stores the host app's params and also points AppLog at the files directory, so file
 * logging starts with the first save. The getters read the values back with empty strings as
 * defaults. The user id doubles as the device id, so validateDevice fails until saveParams has
 * stored a non-empty user id. Sync and offers times, country, interstitial switch, pending-apps
 * interval and FCM token each have their own keys here.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

/**
 * What the library keeps about the device and the host app's user: the params of the last
 * loadOffers, the state the server sent with the offers, the FCM token, and the device's own ids.
 */
class DeviceInfo {

    private static SharedPreferences prefs(Context context) {
        return InstallPreferences.getInstance().getPreferences(context);
    }

    static void saveParams(Context context, WelnoDex.Params params) {
        AppLog.setDirectory(context.getFilesDir());
        // A null value from the params removes its key, so the matching getter then returns its ""
        // default.
        prefs(context).edit()
                .putString("user_id", params.getUserId())
                .putString("custom_param", params.getCustomParam())
                .putString("offer_wall_title", params.getOfferWallTitle())
                .putString("admob_interstitial_id", params.getAdmobInterstitialId())
                .apply();
    }

    static String getUserId(Context context) {
        return prefs(context).getString("user_id", "");
    }

    static String getCustomParam(Context context) {
        return prefs(context).getString("custom_param", "");
    }

    static String getOfferWallTitle(Context context) {
        return prefs(context).getString("offer_wall_title", "");
    }

    static String getAdmobInterstitialId(Context context) {
        return prefs(context).getString("admob_interstitial_id", "");
    }

    /**
     * The id the library's calls are signed with: the host app's user id.
     */
    static String getDeviceId(Context context) {
        // Returns the user id itself, so an empty user id also makes hasDeviceId false.
        return getUserId(context);
    }

    static boolean hasDeviceId(Context context) {
        return !TextUtils.isEmpty(getDeviceId(context));
    }

    /**
     * First line of a signed install: the Host-App-Id, User-Id and Android-Id headers' values and
     * the offer id, joined by ",".
     */
    static String getDeviceHeaders(Context context, String offerId) {
        // E.g. package "a.b", user "42", Android id "x" and offer "7" give "a.b,42,x,7".
        return TextUtils.join(",", new String[]{context.getPackageName(), getUserId(context),
                getAndroidId(context), offerId});
    }

    static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id becomes "" so callers and the join above never see null.
        return androidId != null ? androidId : "";
    }

    @SuppressWarnings("deprecation")
    static String getSerial(Context context) {
        return Build.SERIAL != null ? Build.SERIAL : "";
    }

    /**
     * The advertising id from Play services, or "" when it cannot be read (e.g. on the main
     * thread).
     */
    static String getAdvertisingId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            // A null id is turned into "", the same as any failure.
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * The switch of the settings screen (welnodex_preferences); on until the user turns it off.
     */
    static boolean isPushEnabled(Context context) {
        // Read from the default shared preferences rather than the install preferences the rest of
        // this class uses; a missing key counts as on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("welnodex_push_enabled", true);
    }

    static boolean isVpnConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // All networks are checked, so a VPN next to the active network is still found.
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean getEmulatorStatus() {
        // Any single match counts; "sdk" anywhere in the product name is enough on its own.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    static void saveCountry(Context context, String country) {
        prefs(context).edit().putString("country", country).apply();
    }

    /**
     * The country last found by IP, else the device's own.
     */
    static String getCountry(Context context) {
        // Until saveCountry runs, the default is read from the current locale on every call, so it
        // follows locale changes; once saved, the stored value wins.
        return prefs(context).getString("country", Locale.getDefault().getCountry());
    }

    static void setDetectCountryByIp(Context context, boolean detect) {
        prefs(context).edit().putBoolean("detect_country_by_ip", detect).apply();
    }

    static boolean isDetectCountryByIp(Context context) {
        return prefs(context).getBoolean("detect_country_by_ip", false);
    }

    static void setInterstitialEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("interstitial_enabled", enabled).apply();
    }

    /**
     * True once a sync from the server has enabled the interstitial.
     */
    static boolean isDeviceInfoReady(Context context) {
        // Both parts must hold: a sync must have stored a non-zero time, and the interstitial
        // switch must be on. With the defaults 0 and false, a fresh install returns false.
        return prefs(context).getLong("synced_at", 0) != 0 && prefs(context).getBoolean("interstitial_enabled", false);
    }

    /**
     * Minutes between two pending-apps checks.
     */
    static long getPendingAppsInterval(Context context) {
        // A fresh install gets 60 until setPendingAppsInterval stores another value.
        return prefs(context).getLong("pending_apps_interval", 60);
    }

    static void setPendingAppsInterval(Context context, long minutes) {
        prefs(context).edit().putLong("pending_apps_interval", minutes).apply();
    }

    static void markSynced(Context context) {
        // Stores wall-clock milliseconds; any non-zero value counts as synced for
        // isDeviceInfoReady.
        prefs(context).edit().putLong("synced_at", System.currentTimeMillis()).apply();
    }

    static void markOffersLoaded(Context context) {
        prefs(context).edit().putLong("offers_loaded_at", System.currentTimeMillis()).apply();
    }

    static String getStoredToken(Context context) {
        // Empty means no token has been stored yet.
        return prefs(context).getString("fcm_token", "");
    }

    static void storeToken(Context context, String token) {
        prefs(context).edit().putString("fcm_token", token).apply();
    }

    /**
     * The host app's user id must be saved, and Play services must be there.
     */
    static DeviceValidationResult validateDevice(Context context) {
        // The checks run in this order, so a device with neither a user id nor Play services
        // reports NO_USER_ID.
        if (!hasDeviceId(context)) {
            return DeviceValidationResult.NO_USER_ID;
        }
        // Any status other than SUCCESS gives GPS_NOT_AVAILABLE, including ones a Play services
        // update could resolve.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return DeviceValidationResult.GPS_NOT_AVAILABLE;
        }
        return DeviceValidationResult.SUCCESS;
    }
}
