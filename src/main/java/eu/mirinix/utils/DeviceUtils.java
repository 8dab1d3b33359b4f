/*
 * Static helpers that read device facts from system settings, Build fields, ConnectivityManager,
 * network interfaces, display metrics and Play services. Most are independent one-off reads.
 * collectDeviceInfo gathers several of them into an ordered map. sendDeviceInfo turns that map
 * into one analytics event per entry and then sets a preference flag, which isDeviceInfoSent reads
 * back. The flag lives in PrefsManager's preferences, so PrefsManager must be initialised before
 * either of these runs.
 */
package eu.mirinix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device facts: ids, VPN and emulator state, network, sizes, dates, and the one-time device info.
 */
public class DeviceUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Android id, or the build serial where the device gives none.
     */
    public static String getDeviceId(Context context) {
        final String androidId = getAndroidId(context);
        // An empty or null Android id falls back to Build.SERIAL, so the kind of id returned
        // depends on what the device offers.
        return TextUtils.isEmpty(androidId) ? Build.SERIAL : androidId;
    }

    /**
     * Reads Play services' advertising id; null when it can't be read (Play services talk over
     * binder, so this belongs on a worker thread).
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Any failure is caught and turns into null, for example Play services missing or a
            // call from the main thread.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isVpnConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Every known network is checked, not just the active one, so a VPN present alongside
            // Wi-Fi still gives true.
            for (Network network : cm.getAllNetworks()) {
                final NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // True when any one of these Build markers matches; a device matching none of them counts
        // as real hardware.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A missing ConnectivityManager gives false, as does having no active network or an active
        // network that is not connected.
        return info != null && info.isConnected();
    }

    /**
     * The device's own IPv4 address on its first active interface, or "" when it has none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are taken in the order the system lists them. The first
            // non-loopback IPv4 address wins, and IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when listing the interfaces fails or no address matched; both give the empty
        // string.
        return "";
    }

    public static int dpToPx(Context context, float dp) {
        // Multiplies by the screen density and rounds, e.g. 10 dp at density 2.75 gives 27.5,
        // rounded to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        // The inverse of dpToPx, also rounded, so a round trip can drift; e.g. 28 px at density
        // 2.75 gives 10.18, rounded to 10 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Turns a server date ("yyyy-MM-dd HH:mm:ss") into the device's short date and time; a value
     * in another form is shown as it came.
     */
    public static String formatDate(String serverDate) {
        try {
            // The server text is parsed in the US locale so its digits and separators read the
            // same on every device. Input that does not parse throws and is returned unchanged
            // below.
            final Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(serverDate);
            // The output follows the device's locale and time zone: medium date, short time.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (Exception e) {
            return serverDate;
        }
    }

    public static boolean isDeviceInfoSent(Context context) {
        // False until sendDeviceInfo has run once.
        return PrefsManager.getInstance().getPrefs().getBoolean("device_info_sent", false);
    }

    /**
     * Collects what is sent once about the device. Reads the advertising id, so it runs off the
     * main thread.
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        // A LinkedHashMap keeps insertion order, so the events are sent in the order the entries
        // are put here.
        final Map<String, String> info = new LinkedHashMap<>();
        info.put("and_id", getAndroidId(context));
        // The value can be null when Play services can't be read, so whatever reads this map must
        // accept null values.
        info.put("adv_id", getAdvertisingId(context));
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("and_v", String.valueOf(Build.VERSION.SDK_INT));
        info.put("locale", Locale.getDefault().toString());
        info.put("vpn", String.valueOf(isVpnConnected(context)));
        info.put("emu", String.valueOf(isEmulator()));
        return info;
    }

    /**
     * Sends the collected device info as analytics events and marks it sent.
     */
    public static void sendDeviceInfo(Map<String, String> info) {
        for (Map.Entry<String, String> entry : info.entrySet()) {
            AnalyticsTracker.trackEvent("device info", entry.getKey(), entry.getValue());
        }
        // The flag is set only after every entry has been handed to the tracker; apply saves it
        // asynchronously.
        PrefsManager.getInstance().getPrefs().edit().putBoolean("device_info_sent", true).apply();
    }
}
