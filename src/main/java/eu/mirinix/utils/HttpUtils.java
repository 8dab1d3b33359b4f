/*
 * Builds values used in HTTP requests: an encoded Basic authorization header, MD5 hex digests, a
 * GMT date string and a request signature.
 */
package eu.mirinix.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HttpUtils {

	public static String buildBasicAuth(String email, String inviteCode) {
		return buildAuthHeader(email, inviteCode, true);
	}

	public static String buildAuthHeader(String email, String inviteCode, boolean addPrefix) {
		String auth_string = email + ":" + inviteCode;
		String auth_string_encoded = Base64.encodeToString(auth_string.getBytes(), Base64.NO_WRAP);
		// The credentials are Base64-encoded first. A ShiftReverser with shift 4, the length of
		// "pass", then reverses the text and shifts each character, and the result is
		// Base64-encoded again.
		String auth_string_transformed = encodeTransformed(CipherFactory.createCipher("pass".length()), auth_string_encoded);
		return (addPrefix ? "Basic " : "") + auth_string_transformed;
	}

	private static String encodeTransformed(StringTransform cipher, String auth_string_encoded) {
		String auth_string_transformed = cipher.transform(auth_string_encoded);
		// The shifted text stays ASCII: the highest Base64 character 'z' plus 4 becomes '~', so
		// the default charset does not change the bytes.
		byte[] data = auth_string_transformed.getBytes();
        return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String md5WithLength(String input) {
		String result = "";

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			byte[] out = m.digest(input.getBytes());
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < out.length; ++i) {
				// ORing with 0x100 forces three hex digits, so the substring keeps exactly two
				// including a leading zero: byte 0x0A gives "10a", then "0a".
				sb.append(Integer.toHexString((out[i] & 0xFF) | 0x100).substring(1, 3));
			}

			// The input length follows the 32 hex digits, so "abc" gives its digest hex followed
			// by "3".
			sb.append(input.length());

			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}

		// Returns the empty string when MD5 is unavailable.
		return result;
	}

	public static String md5Hex(String input) {
		String result = "";

		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			byte[] out = m.digest(input.getBytes());
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < out.length; ++i) {
				sb.append(Integer.toHexString((out[i] & 0xFF) | 0x100).substring(1, 3));
			}

			result = sb.toString();
		} catch (Exception ignored) {
		}

		// Any failure, including a null input, returns the empty string.
		return result;
	}

    public static String httpDate() {
        // The Z pattern prints the zone offset, so GMT appears as +0000.
        SimpleDateFormat mdformat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Calendar gcalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return mdformat.format(gcalendar.getTime());
    }

    public static String computeSignature(String... args) {
        String sign;
        HelperJni helperJni = new HelperJni();
        try {
            sign = helperJni.buildSignature(args);
        } catch(Throwable t) {
            t.printStackTrace();
            sign = "";
        }
        // fall back to plain joining when the native signature is unavailable
        if(TextUtils.isEmpty(sign))
            sign = helperJni.joinLines(args);
        // Drops the last character, which is the trailing newline when joinLines produced the
        // result: ("a","b") becomes "a\nb\n", then "a\nb".
        return sign.substring(0, sign.length() - 1);
    }
}
