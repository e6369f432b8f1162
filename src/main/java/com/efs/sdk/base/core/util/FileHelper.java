package com.efs.sdk.base.core.util;

import java.io.Closeable;
import java.io.File;

/**
 * File chores of the reporter.
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }
}
