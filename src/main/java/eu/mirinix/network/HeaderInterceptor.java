/*
 * Stamps every outgoing OkHttp request with client and device headers, recomputing the device id,
 * language and VPN state for each request. buildHeaders returns the same device headers as a map
 * for use outside the interceptor chain, so the two lists must be kept in step.
 */
package eu.mirinix.network;

import android.content.Context;
import android.os.Build;

import eu.mirinix.utils.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    static public Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();

        headers.put("Device-Name", getDeviceName());
        headers.put("Device-Id", DeviceUtils.getDeviceId(context));
        headers.put("Language", getLanguage());
        headers.put("Version-Code", "104000");
        headers.put("Vpn-Connected", String.valueOf(DeviceUtils.isVpnConnected(context)));

        return headers;
    }

    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // header() replaces any value of the same name already on the request, unlike addHeader.
        Request.Builder requestBuilder = original.newBuilder()
                .header("User-Agent", "android")
                .header("Content-Type", "application/json; charset=UTF-8")
                .header("Device-Name", getDeviceName())
                .header("Device-Id", DeviceUtils.getDeviceId(context))
                .header("Language", getLanguage())
                .header("Version-Code", "104000")
                .header("Vpn-Connected", String.valueOf(DeviceUtils.isVpnConnected(context)));
        return chain.proceed(requestBuilder.build());
    }

    public static String getDeviceName() {
        // E.g. model "ABC" on SDK level 30 gives "ABC Android 30; 104000".
        return Build.MODEL + " Android " + Build.VERSION.SDK_INT + "; 104000";
    }

    public static String getLanguage() {
        // Returns the default locale's language code, e.g. "en" for English.
        return Locale.getDefault().getLanguage();
    }
}
