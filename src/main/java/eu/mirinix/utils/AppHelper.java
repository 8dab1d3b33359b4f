/*
 * Groups app-level helpers: opening the Play Store, building and emailing a device report for
 * feedback, copying to the clipboard, update and exit dialogs, and a Play services check. It also
 * keeps small flags in the PrefsManager preferences: whether the tutorial was shown, the latest
 * version code, the package to update to, and a JSON list of unsupported version codes.
 * checkForUpdate ties these together. It compares the installed version code with the stored
 * latest one, then shows either a dialog the user can dismiss or, for a version in the unsupported
 * list, one that only leads to the store or out of the app.
 */
package eu.mirinix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import eu.mirinix.gcm.GcmRegistrationHelper;
import eu.mirinix.network.ApiClient;
import eu.moneymaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {
    public static void openPlayStore(Fragment fragment, String pkg, int requestCode) {
        // The market: scheme opens the store app directly. If no activity handles it, the catch
        // block retries with the web URL for the same package.
        Uri parsedUrl = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUrl);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            String playStoreUrl = "https://play.google.com/store/apps/details?id=" + pkg;
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)), requestCode);
        }
    }

    public static void openPlayStore(Activity activity, String pkg, int requestCode) {
        Uri parsedUrl = Uri.parse("market://details?id=" + pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUrl);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            String playStoreUrl = "https://play.google.com/store/apps/details?id=" + pkg;
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)), requestCode);
        }
    }

    public static String getPlayStoreUrl(Context ctx) {
        // Points to the stored update package, or to this app's own package when none is stored.
        return "https://play.google.com/store/apps/details?id=" + getUpdatePackageName(ctx);
    }

    public static String getAppStoreUrl() {
        return "https://itunes.apple.com/app/id1135211052";
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Flag 0 asks for no extra data, because only the package's presence matters;
            // NameNotFoundException means it is not installed.
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * A Google+ share goes through Google Play services, so it needs them usable.
     */
    public static boolean canShareViaGoogle(Context context) {
        return GcmRegistrationHelper.isPlayServicesAvailable(context);
    }

    public static boolean isValidEmail(String email) {
        String PATTERN_EMAIL = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(PATTERN_EMAIL);

        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private static String buildDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        // One "key: value" entry per line, separated by CRLF, with no separator after the last
        // line. The uid is the MD5 hex of the stored email; when no email is stored, md5Hex
        // catches the failure and the line reads "uid: " with an empty value.
        sb.append("appv: ").append("1.4.0").append("\r\n")
                .append("uid: ").append(HttpUtils.md5Hex(UserPrefs.getEmail())).append("\r\n")
                .append("invite_code: ").append(UserPrefs.getInviteCode()).append("\r\n")
                .append("and_id: ").append(DeviceUtils.getAndroidId(context)).append("\r\n")
                .append("s: ").append(Build.SERIAL).append("\r\n")
                .append("adv_id: ").append(DeviceUtils.getAdvertisingId(context)).append("\r\n")
                .append("manufacturer: ").append(Build.MANUFACTURER).append("\r\n")
                .append("model: ").append(Build.MODEL).append("\r\n")
                .append("codename: ").append(Build.DEVICE).append("\r\n")
                .append("product: ").append(Build.PRODUCT).append("\r\n")
                .append("hardware: ").append(Build.HARDWARE).append("\r\n")
                .append("fingerprint: ").append(Build.FINGERPRINT).append("\r\n")
                .append("and_v: ").append(Build.VERSION.SDK_INT).append("\r\n")
                .append("locale: ").append(Locale.getDefault().toString()).append("\r\n")
                .append("vpn: ").append(DeviceUtils.isVpnConnected(context)).append("\r\n")
                .append("emu: ").append(DeviceUtils.isEmulator());
        return sb.toString();
    }

    public static void sendFeedback(Activity activity, Uri uri) {
        // The report text goes to sendEmail, which attaches it as a file or, if the file cannot be
        // written, appends it to the message body.
        sendEmail(activity, uri, "Feedback", buildDeviceInfo(activity), activity.getString(R.string.action_feedback));
    }

    public static void sendEmail(Activity activity, Uri uri, String subject, String text, String title) {
        // ACTION_SENDTO addresses the uri passed in, so the caller chooses the recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The file is written to the external cache directory and overwritten on each call; null
        // means the write failed.
        File info = CacheFileWriter.writeCacheFile(activity, "info.txt", text);
        if (info != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(info));
        } else {
            // Used when no file could be written: the text follows a dashed separator in the body.
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n----------\n" + text);
        }
        activity.startActivityForResult(Intent.createChooser(emailIntent, title), 0);
}

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text) {
        // Before Honeycomb only the older text ClipboardManager exists. From Honeycomb on, the
        // content ClipboardManager takes a labelled ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    public static void setTutorialShown(boolean shown) {
        PrefsManager.getInstance().getPrefs().edit()
                .putBoolean("tutorial_show", shown)
                .apply();
    }

    public static boolean isTutorialShown() {
        return PrefsManager.getInstance().getPrefs().getBoolean("tutorial_show", false);
    }

    public static void setLastVersionCode(int versionCode) {
        PrefsManager.getInstance().getPrefs().edit()
                .putInt("last_version_code", versionCode)
                .apply();
    }

    public static void setUnsupportedVersionCodes(List<Long> codes) {
        // Stored as a JSON array string so the whole list fits in a single preference.
        String json = ApiClient.getInstance().getGson().toJson(codes);
        PrefsManager.getInstance().getPrefs().edit()
                .putString("unsupported_version_codes", json)
                .apply();
    }

    public static void setUpdatePackageName(String packageName) {
        PrefsManager.getInstance().getPrefs().edit()
                .putString("update_packagename", packageName)
                .apply();
    }

    public static String getUpdatePackageName(Context ctx) {
        String pkg = PrefsManager.getInstance().getPrefs().getString("update_packagename", null);
        // An empty stored name counts as absent, so the app falls back to its own package.
        return TextUtils.isEmpty(pkg) ? ctx.getPackageName() : pkg;
    }

    public static List<Long> getUnsupportedVersionCodes() {
        // The "[]" default gives an empty list when nothing is stored. A stored JSON null also
        // gives an empty list through the null check. The result is always a new mutable list.
        String json = PrefsManager.getInstance().getPrefs().getString("unsupported_version_codes", "[]");
        Long[] codes_array = ApiClient.getInstance().getGson().fromJson(json, Long[].class);
        return codes_array != null ? new ArrayList<>(Arrays.asList(codes_array)) : new ArrayList<Long>();
    }

    public static boolean isVersionUnsupported(int versionCode) {
        List<Long> unsupportedVersionCodes = getUnsupportedVersionCodes();
        // The cast to long is needed because the list holds Long values; an Integer would never
        // equal them, so contains would always return false.
        return unsupportedVersionCodes != null && unsupportedVersionCodes.contains((long) versionCode);
    }

    public static void checkForUpdate(Activity activity) {
        // 0 means no latest version has been stored, so the check is skipped.
        int lastVersion = PrefsManager.getInstance().getPrefs().getInt("last_version_code", 0);
        if (lastVersion != 0) {
            int currentVersion = 0;
            try {
                // If the app's own package cannot be looked up, currentVersion stays 0 and no
                // dialog appears.
                currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only an older installed version triggers the dialog. Example: with a stored latest
            // of 15, an installed 12 and an unsupported list of [12], the dialog opens with
            // cancelable false, so the back button cannot dismiss it and an exit button is
            // offered.
            if (currentVersion != 0 && currentVersion < lastVersion) {
                showUpdateDialog(activity, !isVersionUnsupported(currentVersion), currentVersion, getUpdatePackageName(activity));
            }
        }
    }

    private static void showUpdateDialog(final Activity activity, boolean cancelable, final int versionCode, final String updatePackageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        builder.setTitle(R.string.update_dialog_title);
        // The strict message is used exactly when the dialog cannot be dismissed.
        builder.setMessage(cancelable ? R.string.update_dialog_message : R.string.update_dialog_message_strict);

        // Only the strict dialog gets an exit button, because it cannot be closed any other way
        // except by going to the store.
        if (!cancelable) {
            builder.setNegativeButton(R.string.update_dialog_button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    AnalyticsTracker.trackEvent("update dialog", "click exit", String.valueOf(versionCode));
                }
            });
        }
        builder.setPositiveButton(R.string.update_dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code -1 makes startActivityForResult act like a plain start, so no
                // result comes back.
                openPlayStore(activity, updatePackageName, -1);
                AnalyticsTracker.trackEvent("update dialog", "click open market", String.valueOf(versionCode));
            }
        });
        builder.create().show();
    }

    public static void showExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.exit_dialog_title);
        builder.setMessage(R.string.exit_dialog_message);
        builder.setNegativeButton(R.string.exit_dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackEvent("exit dialog", "click", "no");
            }
        });
        builder.setPositiveButton(R.string.exit_dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                AnalyticsTracker.trackEvent("exit dialog", "click", "ok");
            }
        });
        // Showing a dialog for a finishing activity can fail because its window is going away, so
        // the dialog is skipped in that case.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Checks that Google Play Services is available on the device. If it is not,
     * shows the error dialog for resolvable errors or a toast otherwise.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // 890 is the request code under which the resolution dialog reports its result
                // back to the activity.
                apiAvailability.getErrorDialog(activity, resultCode, 890/*PLAY_SERVICES_RESOLUTION_REQUEST*/).show();
            } else {
                Toast.makeText(activity, "This device is not supported by Google Play Services", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }
}
