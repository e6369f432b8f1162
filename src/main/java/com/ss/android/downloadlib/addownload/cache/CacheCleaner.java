/*
 * Frees storage held by download files through three separate static passes. The first removes
 * temp files of unfinished downloads that are past a per-download age limit. The second wipes
 * finished downloads of one MIME type that are past a limit or that the archive check flags. The
 * third deletes the external cache directory of a context. Limits are per-download settings in
 * hours, and fall back to seven days when the setting is zero or negative. The first two passes
 * share wipeFile, and every key and written string is sliced out of the private table by decrypt.
 */
package com.ss.android.downloadlib.addownload.cache;

import android.content.Context;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CacheCleaner {

    /**
     * Walks every unfinished download, finds its temp file from temp path plus temp name, and
     * compares the file's age with the limit. For example, a setting of 24 gives 86,400,000 ms, so
     * a file last modified 25 hours ago (90,000,000 ms) is wiped.
     */
    public static void cleanExpiredDownloads() {
        List<DownloadInfo> downloadInfoList = AppDownloadManager.getInstance().getUnCompletedDownloadInfos(AdDownloadGlobals.getContext());
        if (downloadInfoList != null && downloadInfoList.size() > 0) {

            for (int i = 0; i < downloadInfoList.size(); i++) {

                DownloadInfo downloadInfo = downloadInfoList.get(i);
                File file = new File(downloadInfo.getTempPath(), downloadInfo.getTempName());
                // File.lastModified returns 0 for a missing file; the isFile/exists check below
                // keeps such files from being judged by that value.
                long lastModified = file.lastModified();
                int hours = DownloadSettings.getById(downloadInfo.getId()).getInt(decrypt(0, 26, 5243), 0);
                // The 60L makes the product a long, so large hour counts cannot overflow int: 720
                // hours gives 2,592,000,000 ms, which is above Integer.MAX_VALUE.
                long expiredTime = hours * 60L * 60 * 1000;
                if (expiredTime <= 0) {

                    // 604,800,000 ms, which is seven days; also used when the setting is absent,
                    // because its default is 0.
                    expiredTime = 7 * 24 * 60 * 60 * 1000L;
                }
                // Only existing regular files are aged, so downloads whose temp file is missing
                // keep their record.
                if (file != null && file.isFile() && file.exists()) {

                    long reserved = System.currentTimeMillis() - lastModified;

                    if (reserved >= expiredTime) {
                        wipeFile(file);

                        // The record is cleared only after the file has been wiped, and only for
                        // expired files.
                        Downloader.getInstance(AdDownloadGlobals.getContext()).clearDownloadData(downloadInfo.getId());
                    }
                }
            }
        }
    }

    // Overwrites the file content before deleting it
    public static void wipeFile(File file) {

        // The bytes written come from the table slice [26, 27) and replace the file's content.
        String data = decrypt(26, 27, 6511);
        FileOutputStream fileOutputStream = null;
        try {
            try {

                // A FileOutputStream opened this way truncates the file, so afterwards the file
                // holds only the string's bytes (encoded in the platform default charset).
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data.getBytes());
                fileOutputStream.close();
            } finally {
                // Closes the stream when opening succeeded but writing threw; any exception is
                // printed and swallowed.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the overwrite succeeded, and ignores the boolean result, so callers
        // cannot tell whether the file is gone.
        file.delete();
    }

    /**
     * Unlike cleanExpiredDownloads, this pass only wipes files and leaves the download records in
     * place. The file path is save path plus separator plus name.
     */
    public static void cleanExpiredDownloadedFiles() {
        List<DownloadInfo> successedDownloadInfosWithMimeType = Downloader.getInstance(AdDownloadGlobals.getContext()).getSuccessedDownloadInfosWithMimeType(decrypt(27, 66, 8493));
        if (successedDownloadInfosWithMimeType == null || successedDownloadInfosWithMimeType.isEmpty()) {
            return;
        }
        for (int i = 0; i < successedDownloadInfosWithMimeType.size(); i++) {
            DownloadInfo info = successedDownloadInfosWithMimeType.get(i);
            if (info == null) {
                continue;
            }
            String filePath = info.getSavePath() + File.separator + info.getName();
            File file = new File(filePath);
            if (file == null || !file.exists()) {
                continue;
            }
            long currentTime = System.currentTimeMillis();
            long reserved = currentTime - file.lastModified();
            long expiredTime = DownloadSettings.getById(info.getId()).getInt(decrypt(66, 101, 2974), 0) * 60L * 60 * 1000;
            if (expiredTime <= 0) {
                expiredTime = 7 * 24 * 60 * 60 * 1000L;
            }
            // Thanks to the short-circuit OR, the archive check runs only for files still within
            // the age limit; when it returns true, a young file is wiped too.
            boolean result = reserved >= expiredTime || AppUtils.isArchiveNotNewer(AdDownloadGlobals.getContext(), filePath);
            if (!result) {
                continue;
            }
            wipeFile(file);
        }

    }

    /**
     * Does nothing for a null context or when getExternalCacheDir returns null, as it does when
     * external storage is unavailable. Exceptions from the walk are printed and swallowed.
     */
    public static void cleanExternalCache(Context context) {
        if (context == null) {
            return;
        }
        File externalCache = context.getExternalCacheDir();
        if (externalCache == null) {
            return;
        }

        try {
            deleteRecursively(externalCache.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes depth-first: children are deleted before their directory, because File.delete fails
     * on a non-empty directory. The path itself is removed too.
     */
    private static void deleteRecursively(String path) {
        File tempFile = new File(path);

        if (tempFile.exists()) {

            if (tempFile.isFile()) {
                tempFile.delete();

            } else {

                String[] fileList = tempFile.list();
                // list returns null on an I/O error; the directory is then left in place without
                // an attempt to delete it.
                if (fileList != null) {
                    for (String fileName : fileList) {
                        if (fileName == null) {
                            continue;
                        }

                        String pathName = null;
                        // Avoids a doubled separator when the path already ends with one.
                        if (path.endsWith(File.separator)) {
                            pathName = path + fileName;
                        } else {
                            pathName = path + File.separator + fileName;
                        }

                        File childFile = new File(pathName);
                        if (childFile.isFile()) {
                            childFile.delete();

                        }

                        // A child that was just deleted as a file no longer reports isDirectory,
                        // so at most one branch acts on each child.
                        if (childFile.isDirectory()) {
                            deleteRecursively(pathName);
                        }
                    }

                    tempFile.delete();
                }
            }
        }
    }

    /**
     * decrypt reads this table in slices [start, end), each with its own key. Inserting or
     * removing entries shifts every later slice.
     */
    private static short[] stringTable = {5151, 5140, 5132, 5141, 5143, 5140, 5146, 5151, 5156, 5149, 5138, 5143, 5150, 5156, 5150, 5123, 5131, 5138, 5129, 5150, 5156, 5139, 5140, 5134, 5129, 5128, 6494, 8524, 8541, 8541, 8513, 8516, 8526, 8524, 8537, 8516, 8514, 8515, 8450, 8539, 8515, 8521, 8451, 8524, 8515, 8521, 8543, 8514, 8516, 8521, 8451, 8541, 8524, 8526, 8518, 8524, 8522, 8520, 8448, 8524, 8543, 8526, 8517, 8516, 8539, 8520, 3066, 3057, 3049, 3056, 3058, 3057, 3071, 3066, 3009, 3069, 3057, 3059, 3054, 3058, 3067, 3050, 3067, 3009, 3064, 3063, 3058, 3067, 3009, 3067, 3046, 3054, 3063, 3052, 3067, 3009, 3062, 3057, 3051, 3052, 3053};

    // Decodes an XOR-obfuscated string from the table
    private static String decrypt(int start, int end, int xorKey) {
        // The result length is end - start. Each char is the entry XOR key, and the cast keeps the
        // low 16 bits.
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            data[i] = (char) (stringTable[start + i] ^ xorKey);
        }
        return new String(data);
    }
}
