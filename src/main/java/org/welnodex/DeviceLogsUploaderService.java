/*
 * Collects the app's .txt log files into a zip and uploads it with a password, showing each stage
 * in one notification. onHandleIntent runs on the IntentService worker thread: it sets up the
 * notification and builds the zip from the app's files directory. It then posts the zip and
 * password as a multipart request and shows the server's message or a failure string. A static
 * running flag is set in onCreate and cleared in onDestroy so other code can tell whether an
 * upload is under way. The zip is deleted after every upload attempt.
 */
package org.welnodex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.welnodex.api.BaseResponse;
import retrofit2.Response;

public class DeviceLogsUploaderService extends IntentService {

    private static final String TAG = "DeviceLogsUploaderService";
    private static final String EXTRA_PASSWORD = "extra_password";

    // Enclosed just to check if upload is in progress from outside the class.
    private static boolean running;

    private android.support.v4.app.NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public DeviceLogsUploaderService() {
        super("DeviceLogsUploaderService");
    }

    public static void startUpload(Context context, String password) {
        Intent intent = new Intent(context, DeviceLogsUploaderService.class);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays true while queued intents are processed, since an IntentService is destroyed only
        // after its queue is empty.
        running = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            AppLog.log(TAG, "Failed to start service");
        } else {

            AppLog.log(TAG, "Sending logs...");
            setupNotification();
            // A progress flag of true shows an indeterminate bar (max 0, progress 0).
            showNotification(getString(R.string.welnodex_logs_notif_zip), true);

            File zip = createLogsZip();
            if (zip == null) {
                showNotification(getString(R.string.welnodex_logs_notif_load_fail), false);
            } else {
                showNotification(getString(R.string.welnodex_logs_notif_upload), true);
                String text = uploadLogs(intent.getStringExtra(EXTRA_PASSWORD), zip);
                showNotification(text, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    /**
     * Returns null when the logs directory cannot be found or zipping throws. A stale logs.zip
     * from a previous run is removed first.
     */
    private File createLogsZip() {

        File zip = null;
        final File logsDir  = findLogsDirectory();
        if (logsDir != null) {

            // Placed in the external cache dir, which findLogsDirectory has already checked
            // exists.
            zip = new File(getExternalCacheDir(), "logs.zip");
            AppLog.log(TAG, "Creating zip file: " + zip.getAbsolutePath());
            if (zip.exists()) {
                AppLog.log(TAG, "Removing previous zip file");
                zip.delete();
            }

            try {
                zip.createNewFile();
                zipDirectory(logsDir.getAbsolutePath(), zip.getAbsolutePath());
            } catch (IOException e) {
                AppLog.log(TAG, e);
                zip = null;
            }
        }

        return zip;
    }

    /**
     * The external cache dir is checked only because the zip is written there; the logs themselves
     * come from getFilesDir. Returns null if either directory is missing.
     */
    private File findLogsDirectory() {

        File logsDir = null;
        final File cacheDir = getExternalCacheDir();
        if (cacheDir != null && cacheDir.exists()) {

            File dataDir = getFilesDir();
            logsDir = dataDir.exists() ? dataDir.getAbsoluteFile() : null;
        }

        return logsDir;
    }

    /**
     * Zips the text files of a directory into a single ZIP file at destFile.
     */
    private static void zipDirectory(String srcFolder, String destFile) throws IOException {

        FileOutputStream dest = new FileOutputStream(destFile);
        ZipOutputStream out = new ZipOutputStream(dest);

        File folder = new File(srcFolder);
        File[] files = folder.listFiles();

        AppLog.log(TAG, "Zip directory: " + folder.getAbsolutePath());
        for (File file : files) {

            // Only add text files
            if (file.isDirectory() || !file.getName().endsWith(".txt")) {
                // Subdirectories are not descended into, so nested logs are left out.
                AppLog.log(TAG, "Skipping invalid file: " + file.getAbsolutePath());
                continue;
            }

            AppLog.log(TAG, "Adding file: " + file.getAbsolutePath());
            // Each file is streamed in 1024-byte chunks into its own entry, named by the bare file
            // name.
            byte[] data = new byte[1024];
            int count;
            FileInputStream fi = new FileInputStream(file);
            ZipEntry entry = new ZipEntry(file.getName());
            out.putNextEntry(entry);
            while ((count = fi.read(data)) > 0) {
                out.write(data, 0, count);
            }

            out.closeEntry();
            fi.close();
        }

        // Closing the zip stream writes the central directory and closes the underlying file
        // stream.
        out.close();
    }

    private void setupNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("R Offerwall logs")
                .setSmallIcon(R.drawable.ic_send);
    }

    private void showNotification(String text, boolean showProgress) {
        notificationBuilder.setContentText(text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(0, 0, showProgress);
        // The fixed id 1001 makes every call replace the same notification rather than stack new
        // ones.
        notificationManager.notify(1001, notificationBuilder.build());
    }

    private String uploadLogs(String password, File zipFile) {

        String message;

        // The zip goes in a part named logs under its file name, and the password is sent as a
        // separate body.
        okhttp3.RequestBody requestFile = okhttp3.RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), zipFile);
        okhttp3.MultipartBody.Part body = okhttp3.MultipartBody.Part.createFormData("logs", zipFile.getName(), requestFile);
        okhttp3.RequestBody pass = okhttp3.RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), password);

        try {

            // finally, execute the request
            Response<BaseResponse> response = ApiClient
                    .getInstance(getApplicationContext())
                    .getStatsService()
                    .uploadLogs(pass, body)
                    .execute();

            zipFile.delete();

            // In Retrofit a null body means an unsuccessful HTTP response, so the error body text
            // is shown as the message instead.
            if (response.body() != null) {

                AppLog.log(TAG, "Success upload");
                message = response.body().getMessage(); // success message

            } else {
                AppLog.log(TAG, "Failed to upload");
                message = response.errorBody().string();
            }

        } catch (Exception e) {
            // Network or parse failures fall back to a generic failure string after the zip is
            // removed.
            zipFile.delete();
            AppLog.log(TAG, e);
            message = getString(R.string.welnodex_logs_notif_upload_fail);
        }

        return message;
    }
}
