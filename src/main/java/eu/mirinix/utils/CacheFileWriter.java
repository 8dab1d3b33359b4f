/*
 * Writes a string to a named file in the app's external cache directory and returns that file, or
 * null if any step throws.
 */
package eu.mirinix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

public class CacheFileWriter {
    static File writeCacheFile(Context context, String filename, String text) {
        File file = new File(context.getExternalCacheDir(), filename);
        try {
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
            // try-with-resources closes the writer even when write throws, and the outer catch
            // then turns the failure into null.
            try (FileWriter out = new FileWriter(file)) {
                out.write(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
}
