/*
 * After a download completes, and when the per-download settings allow it, renames the saved file
 * to the APK's package name plus a decoded suffix. It then registers the file with the Android
 * media store. If a media-store row already exists for the path, its content Uri is written into
 * the record's JSON data at once. Otherwise a media scan is started, and its callback stores the
 * Uri and persists the record later. Registration is skipped when renaming fails or no package
 * name can be read. Every string literal is taken from XOR-encoded tables by `decode`.
 */
package com.ss.android.downloadlib.handler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.appdownloader.util.apk.ApkParser;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;

/**
 * 负责处理重命名和MediaScan
 */

public class CompletedDownloadHandler implements DownloadCompleteHandler {
    /**
     * Each `decode` call reads a slice [start, end) of this table and XORs every entry with one
     * key. For example, `decode(85, 89, 2588)` builds a 4-character string from entries 85 to 88.
     */
    private static short[] ENCODED_STRINGS = {8325, 8344, 8340, 8325, 8338, 8334, 8321, 8332, 9760, 9750, 9755, 1187,
            1176, 1181, 1160, 1181, 1217, 1219, 1244, 9123, 9109, 9112, 6841, 6820, 6824, 6841, 6830, 6834, 6845, 6832,
            9681, 9694, 9691, 9682, 9704, 9684, 9688, 9689, 9667, 9682, 9689, 9667, 9704, 9666, 9669, 9694, 8137, 8152,
            8152, 8132, 8129, 8139, 8137, 8156, 8129, 8135, 8134, 8071, 8158, 8134, 8140, 8070, 8137, 8134, 8140, 8154,
            8135, 8129, 8140, 8070, 8152, 8137, 8139, 8131, 8137, 8143, 8141, 8069, 8137, 8154, 8139, 8128, 8129, 8158,
            8141, 2610, 2685, 2668, 2679};

    @Override
    public void handle(final DownloadInfo info) throws BaseException {
        if (info != null) {
            // Registration runs only when `renameToPackageName` returns true, which means the file
            // already had the target name or the rename succeeded.
            if (renameToPackageName(info)) {
                Context context = AdDownloadGlobals.getContext();
                registerMediaFile(context, info);
            }
        }
    }

    private boolean renameToPackageName(DownloadInfo info) {
        // The full path comes from the save directory plus the current name, so it is only correct
        // while `info.getName()` matches the file on disk.
        String fileAbsolutePath = info.getSavePath() + File.separator + info.getName();
        File file = new File(fileAbsolutePath);
        boolean flag = false;

        PackageInfo packageInfo = DownloadUtils.getPackageInfoFromFile(info, file);

        // `ApkParser` may use the parsed `packageInfo` or read the path itself. An empty result
        // leaves `flag` false, so no rename happens and no registration follows.
        String packageName = ApkParser.getPackageName(AdDownloadGlobals.getContext(), packageInfo, fileAbsolutePath);

        if (!TextUtils.isEmpty(packageName)) {
            String goalName = packageName + decode(85, 89, 2588);
            // When the file already has the target name, the method returns true without touching
            // the disk, so the file is still registered.
            if (goalName.equals(info.getName())) {
                return true;
            }
            try {
                // `renameTo` signals failure by returning false rather than throwing. The record's
                // name is changed only on success, so `info` keeps pointing at a file that
                // actually exists.
                flag = file.renameTo(new File(info.getSavePath() + File.separator + goalName));
                if (flag) {
                    info.setName(goalName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return flag;
    }

    private void registerMediaFile(Context context, final DownloadInfo info) {
        String path = info.getSavePath() + File.separator + info.getName();
        ContentResolver resolver = context.getContentResolver();
        // Looks up media-store file rows whose selection matches the saved path, which is passed
        // as the single selection argument.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri(decode(0, 8, 8416)),
                new String[]{decode(8, 11, 9855)}, decode(11, 19, 1276),
                new String[]{path}, null);
        // An existing row is reused: its id is turned into a content Uri, which is stored in the
        // record's JSON data without scanning.
        if (cursor != null && cursor.moveToFirst()) {
            int rowId = cursor.getInt(cursor.getColumnIndex(decode(19, 22, 9212)));
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(decode(22, 30, 6876)), rowId);
            info.safePutToDBJsonData(decode(30, 46, 9655), uri.toString());
        } else {
            // `scanFile` is asynchronous, so the Uri arrives in `onScanCompleted` after `handle`
            // has already returned.
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{decode(46, 85, 8104)}, new MediaScannerConnection.OnScanCompletedListener() {
                // The anonymous listener has its own encoded table and `decode`, separate from the
                // outer class's.
                private static short[] ENCODED_STRINGS = {8204, 8195, 8198, 8207, 8245, 8201, 8197, 8196, 8222, 8207,
                        8196, 8222, 8245, 8223, 8216, 8195};

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // A null Uri means the scan produced no entry, and then nothing is stored.
                    if (uri != null) {
                        info.safePutToDBJsonData(decode(0, 16, 8298), uri.toString());
                        // The Uri arrives after the completion step, so the record is pushed
                        // through the binder source here to persist the new JSON value.
                        DownloadConfig.getBinderSource().updateDownloadInfo(info);
                    }
                }

                // 解码字符串表中 [start, end) 的一段
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
        // The cursor is closed on both branches, including the scan branch, where it may be null
        // or empty.
        com.ss.android.socialbase.downloader.utils.DownloadUtils.closeCursors(new Cursor[]{cursor});
    }

    @Override
    public boolean canHandle(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return false;
        // Whether renaming applies is decided per download id, from that download's own settings.
        DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
        return AdInfoUtils.needRenameApk(settings);
    }

    // 解码字符串表中 [start, end) 的一段
    private static String decode(int start, int end, int key) {
        // Each output character is the table entry XOR `key`, cast to char. `end` must not exceed
        // the table length, and `start == end` yields an empty string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }

}
