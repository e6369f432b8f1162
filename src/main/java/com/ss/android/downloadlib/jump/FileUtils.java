/*
 * Finds the newest modification time in a file or directory tree; a null or missing file gives 0.
 */
package com.ss.android.downloadlib.jump;

import java.io.File;

public class FileUtils {

    public static long getLastModified(File file) {
        return file != null && file.exists() ? computeLatestModified(file, file.lastModified(), 0) : 0;
    }

    private static long computeLatestModified(File file, long latest, int depth) {
        if (file != null && file.exists()) {
            latest = Math.max(latest, file.lastModified());
            depth++;
            // The root counts as level 1, so entries up to 50 levels deep contribute. Deeper
            // directories are not listed, which bounds the recursion.
            if (depth < 50 && file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles can return null, for example on an I/O error, and that directory is
                // then skipped.
                if (files != null) {
                    for (File f : files) {
                        latest = Math.max(latest, computeLatestModified(f, latest, depth));
                    }
                }
            }
        }
        return latest;
    }
}
