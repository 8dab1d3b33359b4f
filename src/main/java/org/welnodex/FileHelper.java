/*
 * A single helper that saves text as a file for later use and reports any failure through AppLog.
 */
package org.welnodex;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

class FileHelper {

    /**
     * Writes the text into a file of the external cache directory. Returns null when it cannot be
     * written.
     */
    static File writeTextFile(Context context, String fileName, String text) {
        File file = new File(context.getExternalCacheDir(), fileName);
        try {
            // Parent directories are created first, so the file name may include subdirectories.
            // An existing file is overwritten, not appended to.
            file.getParentFile().mkdirs();
            FileWriter out = new FileWriter(file);
            out.write(text);
            out.close();
        } catch (Exception e) {
            AppLog.error("FileHelper", e);
            file = null;
        }
        return file;
    }
}
