/*
 * Static helpers used by the offer screens. launchOffer picks how to open an offer, either a URL,
 * a store details page, a store search or the bare store app. Every launcher casts its Context to
 * Activity and starts with startActivityForResult, so callers must pass an Activity and will get
 * the request code back. sendFeedback builds a plain-text device and pending-install report and
 * hands it to an email chooser, as an attachment when a file can be written.
 */
package org.welnodex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

class AppHelper {

    static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 is enough here, because only the lookup's success matters. The exception is
            // the not-installed path and returns false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return false;
    }

    /**
     * Returns null, and logs, when the package is not installed, so callers must check for null.
     */
    static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("AppHelper", e);
        }

        return info;
    }

    static long getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // 0 stands for not installed, so callers cannot tell it apart from a real epoch-zero time.
        return info != null ? info.firstInstallTime : 0;
    }

    static boolean launchOffer(Context context, PromoteApp app, int requestCode) {
        // A non-empty URL wins over the install type. An offer with both a URL and type REGULAR
        // opens the URL and never the details page.
        if (!TextUtils.isEmpty(app.getUrl())) {
            return openUrl(context, app.getUrl(), requestCode);
        } else if (app.getInstallType() == SearchType.REGULAR) {
            return openMarketDetails(context, app.getPackageName(), requestCode);
        } else if (app.getInstallType() == SearchType.KEYWORD) {
            return openMarketSearch(context, app.getKeyword(), requestCode);
        } else if (app.getInstallType() == SearchType.COPY_KEYWORD) {
            return openPlayStore(context, requestCode);
        }

        // Reached for any other install type, including null, and nothing is launched.
        return false;
    }

    static void sendFeedback(Activity activity, String email) {
        String subject = "Feedback";
        String body = buildDebugInfo(activity);
        String title = activity.getString(R.string.action_feedback);

        sendEmail(activity, email, subject, body, title);
    }

    static void copyToClipboard(Context context, String text) {
        // Devices before Honeycomb only have the older text-only clipboard service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.
                    getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is metadata for the clip; only the text is pasted.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    private static String buildDebugInfo(Context context) {
        // Stays empty if the host package lookup fails, so the report still builds with a blank
        // appv line.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("AppHelper", e);
        }
        StringBuilder info = new StringBuilder();
        // Each entry is one "key: value" line ending in CRLF, with a blank line before the
        // pending-install section.
        info.append("host: ").append(context.getPackageName()).append("\r\n")
                .append("appv: ").append(version).append("\r\n")
                .append("sdkv: ").append("1.4.0").append("\r\n")
                .append("uid: ").append(DeviceInfo.getUserId(context)).append("\r\n")
                .append("and_id: ").append(DeviceInfo.getAndroidId(context)).append("\r\n")
                .append("s: ").append(DeviceInfo.getSerial(context)).append("\r\n")
                .append("adv_id: ").append(DeviceInfo.getAdvertisingId(context)).append("\r\n")
                .append("manufacturer: ").append(Build.MANUFACTURER).append("\r\n")
                .append("model: ").append(Build.MODEL).append("\r\n")
                .append("codename: ").append(Build.DEVICE).append("\r\n")
                .append("product: ").append(Build.PRODUCT).append("\r\n")
                .append("hardware: ").append(Build.HARDWARE).append("\r\n")
                .append("fingerprint: ").append(Build.FINGERPRINT).append("\r\n")
                .append("and_v: ").append(Build.VERSION.SDK_INT).append("\r\n")
                .append("locale: ").append(Locale.getDefault().toString()).append("\r\n")
                .append("push: ").append(DeviceInfo.isPushEnabled(context)).append("\r\n")
                .append("vpn: ").append(DeviceInfo.isVpnConnected(context)).append("\r\n")
                .append("emu: ").append(DeviceInfo.getEmulatorStatus()).append("\r\n")
                .append("check_usage_s: ").append(AppUsageHelper.getUsageAccessStatus(context)).append("\r\n");
        info.append("\r\n");
        info.append("pending_i:");

        List<OfferRecord> pendingInstalls = OffersHistoryHolder.getPendingInstalls(context);
        // An empty list gives the single line "pending_i: nothing". Otherwise each record adds a
        // line such as "- 42 | com.x | 1500000000000" (id, package, install timestamp).
        if (pendingInstalls.isEmpty()) {
            info.append(" nothing");
        } else {
            for (OfferRecord record : pendingInstalls) {
                info.append("\r\n")
                        .append("- ")
                        .append(record.getId())
                        .append(" | ")
                        .append(record.getPackageName())
                        .append(" | ")
                        .append(record.getInstallTimestamp());
            }
        }

        return info.toString();
    }

    private static void sendEmail(Activity activity, String emailAddress, String subject, String message, String title) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // When the file can be written, the report goes as an attachment. If writeTextFile returns
        // null, it goes inline in the body after a dashed separator.
        File file = FileHelper.writeTextFile(activity, "info.txt", message);
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, "\n----------\n" + message);
        }
        // The chooser lets the user pick any app that handles mailto. Request code 0 is fixed
        // here.
        activity.startActivityForResult(Intent.createChooser(intent, title), 0);
    }

    private static boolean openPlayStore(Context context, int requestCode) {
        try {
            // Any exception from the lookup or the launch, the Activity cast included, is caught
            // and falls back to a market search with an empty query.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ((Activity) context).startActivityForResult(launchIntent, requestCode);
        } catch (Exception e) {
            return AppHelper.openMarketSearch(context, "", requestCode);
        }
        return true;
    }

    private static boolean openMarketSearch(Context context, String keyword, int requestCode) {
        // The keyword is URI-encoded, so "photo editor" becomes q=photo%20editor.
        Uri url = Uri.parse("market://search?q=" + Uri.encode(keyword));
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private static boolean openMarketDetails(Context context, String packageName, int requestCode) {
        // The package name goes into the URI as it is, without encoding.
        Uri url = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Returns false and shows a toast when no app can handle the URL. A failed Activity cast is
     * not caught here and will propagate.
     */
    private static boolean openUrl(Context context, String url, int requestCode) {
        Uri uriUrl = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
