/*
 * Attaches device and app identification headers to every OkHttp request, and also offers the same
 * set as a map for use outside the interceptor. Values come from DeviceInfo, Build fields, the
 * default locale and the usage-access status, and they are read afresh on each request, so changes
 * such as VPN state show up without rebuilding the client. The interceptor alone also sets
 * User-Agent and Content-Type.
 */
package org.welnodex;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HeadersInterceptor implements Interceptor {

    private Context context;

    HeadersInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Apart from User-Agent and Content-Type, the keys and values here match those set in
     * intercept, so a change to one list needs the same change in the other.
     */
    static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host-App-Id", context.getPackageName());
        headers.put("User-Id", DeviceInfo.getUserId(context));
        headers.put("Custom-Param", DeviceInfo.getCustomParam(context));
        headers.put("Android-Id", DeviceInfo.getAndroidId(context));
        headers.put("Serial", DeviceInfo.getSerial(context));
        headers.put("Device-Manufacturer", Build.MANUFACTURER);
        headers.put("Device-Model", Build.MODEL);
        headers.put("Device-Codename", Build.DEVICE);
        headers.put("Device-Product", Build.PRODUCT);
        headers.put("Device-Hardware", Build.HARDWARE);
        headers.put("Device-Fingerprint", Build.FINGERPRINT);
        headers.put("Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("Advertising-Id", DeviceInfo.getAdvertisingId(context));
        headers.put("Locale", currentLocale().toString());
        headers.put("Language", currentLocale().getLanguage());
        // The version name and code are fixed strings, repeated in intercept; both places must be
        // updated together.
        headers.put("Sdk-Version-Name", "1.4.0");
        headers.put("Sdk-Version-Code", "140");
        headers.put("Vpn-Connected", String.valueOf(DeviceInfo.isVpnConnected(context)));
        headers.put("Push-Enabled", String.valueOf(DeviceInfo.isPushEnabled(context)));
        // The status is AppUsageHelper's numeric code 1, 2 or 3, sent as a string.
        headers.put("Check-App-Usage-Status", String.valueOf(AppUsageHelper.getUsageAccessStatus(context)));
        return headers;
    }

    private static Locale currentLocale() {
        return Locale.getDefault();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader appends rather than replaces, so a header already on the original request is
        // sent twice. OkHttp rejects a null header value, so each DeviceInfo lookup must return
        // non-null here.
        Request request = chain.request().newBuilder()
                .addHeader("User-Agent", "android")
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .addHeader("Host-App-Id", context.getPackageName())
                .addHeader("User-Id", DeviceInfo.getUserId(context))
                .addHeader("Custom-Param", DeviceInfo.getCustomParam(context))
                .addHeader("Android-Id", DeviceInfo.getAndroidId(context))
                .addHeader("Serial", DeviceInfo.getSerial(context))
                .addHeader("Device-Manufacturer", Build.MANUFACTURER)
                .addHeader("Device-Model", Build.MODEL)
                .addHeader("Device-Codename", Build.DEVICE)
                .addHeader("Device-Product", Build.PRODUCT)
                .addHeader("Device-Hardware", Build.HARDWARE)
                .addHeader("Device-Fingerprint", Build.FINGERPRINT)
                .addHeader("Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT))
                .addHeader("Advertising-Id", DeviceInfo.getAdvertisingId(context))
                .addHeader("Locale", currentLocale().toString())
                .addHeader("Language", currentLocale().getLanguage())
                .addHeader("Sdk-Version-Name", "1.4.0")
                .addHeader("Sdk-Version-Code", "140")
                .addHeader("Vpn-Connected", String.valueOf(DeviceInfo.isVpnConnected(context)))
                .addHeader("Push-Enabled", String.valueOf(DeviceInfo.isPushEnabled(context)))
                .addHeader("Check-App-Usage-Status", String.valueOf(AppUsageHelper.getUsageAccessStatus(context)))
                .build();
        return chain.proceed(request);
    }
}
