/*
 * Builds the Auth and nonce values that API calls send. signDevice is the usual entry point: it
 * joins the device id, nonce, content type and "android" as newline-separated lines, hashes them
 * with hashPayload, and wraps the id and hash through signRequest. The caller must send the same
 * nonce it passed in, since that nonce is part of the signed lines.
 */
package org.welnodex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Signs the library's calls: the lines a caller passes are joined, hashed, and the hash is sent
 * with the device id as a Basic Auth header. The nonce is the request date, sent as the Datetime
 * header.
 */
class RequestSigner {

    /**
     * The request date, e.g. "Tue, 15 Dec 2026 04:31:23 +0000".
     */
    static String nonce() {
        // Locale.US keeps day and month names in English whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return format.format(calendar.getTime());
    }

    /**
     * The lines to sign, one per line.
     */
    static String buildPayload(String... lines) {
        return TextUtils.join("\n", lines);
    }

    /**
     * MD5 of the payload in hex, followed by the payload's length.
     */
    static String hashPayload(String payload) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] out = md.digest(payload.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // ORing with 0x100 forces three hex digits and substring(1, 3) keeps the last two,
                // so each byte yields exactly two; for example, 0x0a gives "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            // The appended length counts chars; for example, a 40-char payload makes the hash end
            // in "40".
            sb.append(payload.length());
            result = sb.toString();
        } catch (Exception e) {
            // On failure the result is left as it was set before the try.
            AppLog.error("RequestSigner", e);
        }
        return result;
    }

    /**
     * "Basic " and the encoded "id:hash" pair: Base64, reversed with every character shifted by
     * 4, then Base64 again.
     */
    static String signRequest(String id, String hash) {
        String encoded = Base64.encodeToString((id + ":" + hash).getBytes(), Base64.NO_WRAP);
        String reversed = new StringBuilder(encoded).reverse().toString();
        StringBuilder shifted = new StringBuilder();
        for (int i = 0; i < reversed.length(); i++) {
            // Each char code is raised by 4; for example, 'A' becomes 'E' and '=' becomes 'A'.
            // Base64 output is ASCII, so the shifted chars stay ASCII.
            shifted.append((char) (reversed.charAt(i) + 4));
        }
        return "Basic " + Base64.encodeToString(shifted.toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * The Auth header of a call that carries nothing but the device itself: its id, the nonce and
     * the content type signed.
     */
    static String signDevice(Context context, String nonce) {
        String deviceId = DeviceInfo.getDeviceId(context);
        String body = buildPayload(deviceId, nonce, "application/json; charset=UTF-8", "android");
        return signRequest(deviceId, hashPayload(body));
    }
}
