/*
 * Shows a one-time, non-cancelable "what's new" dialog and then lets the caller continue. The flag
 * lives in the shared install preferences and defaults to true. It is cleared only when the user
 * presses OK, so a dialog dismissed another way, such as by the Activity being destroyed, appears
 * again next time. The callback runs exactly once on either path.
 */
package org.welnodex;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class WhatsNewDialog {

    interface ContinueCallback {
        void onContinue();
    }

    private static boolean shouldShowWhatsNew(Context context) {
        return InstallPreferences.getInstance()
                .getPreferences(context)
                .getBoolean("show_what_is_new_dialog", true);
    }

    private static void markWhatsNewShown(Context context) {
        InstallPreferences.getInstance()
                .getPreferences(context)
                .edit()
                .putBoolean("show_what_is_new_dialog", false)
                .apply();
    }

    static void show(final Context context, final ContinueCallback callback) {
        // The dialog is also skipped while usage access status is 3, and in that case the flag
        // stays set.
        if (shouldShowWhatsNew(context) && AppUsageHelper.getUsageAccessStatus(context) != 3) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.welnodex_what_new_dialog_title);
            dialogBuilder.setMessage(R.string.welnodex_what_new_offers_with_usage);
            // With cancel turned off, the OK button is the only way to reach the callback from the
            // dialog.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.welnodex_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    markWhatsNewShown(context);
                    callback.onContinue();
                }
            });
            dialogBuilder.create().show();
        } else {
            callback.onContinue();
        }
    }
}
