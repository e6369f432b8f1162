/*
 * When the download's settings and mime type call for it, picks a new file name beside the
 * download's target path: the original base name, or the package name, plus a decoded extension.
 * It then hands the package name, original path, new file and a copy of the ad model's extra data
 * to the dialog config. Finally it rewrites the record's mime type and name and clears its md5.
 * Nothing changes when there is no record or no dialog config.
 */
package com.ss.android.downloadlib.handler;

import com.ss.android.download.api.config.DialogConfig;
import com.ss.android.download.api.utils.DownloadCheckUtils;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;

/**
 * 下载帮助类
 * 确定最初的下载路径
 */

public class TargetFileHandler implements DownloadCompleteHandler {
    /**
     * XOR-encoded extension (slice [0, 4)) and mime type (slice [4, 43)).
     */
    private static short[] ENCODED_STRINGS = {5312, 5263, 5278, 5253, 7447, 7430, 7430, 7450, 7455, 7445, 7447, 7426,
            7455, 7449, 7448, 7513, 7424, 7448, 7442, 7512, 7447, 7448, 7442, 7428, 7449, 7455, 7442, 7512, 7430, 7447,
            7445, 7453, 7447, 7441, 7443, 7515, 7447, 7428, 7445, 7454, 7455, 7424, 7443};

    @Override
    public void handle(DownloadInfo info) throws BaseException {
        DialogConfig dialogConfig = AdDownloadGlobals.getDialogConfig();
        // Without a dialog config, the record is left exactly as downloaded.
        if (info == null || dialogConfig == null) {
            return;
        }
        String packageName = info.getPackageName();
        String filePath = info.getTargetFilePath();
        File targetFile = buildTargetFile(packageName, filePath);
        DownloadAdInfo model = AdDownloadCache.getInstance().findByDownloadInfo(info);
        // The callback gets a cloned copy of the ad extra, or null when no ad model matches this
        // download.
        dialogConfig.onTargetFileResolved(packageName, filePath, targetFile, model != null ? AppUtils.cloneJson(model.getExtra()) : null);
        info.setMimeType(decode(4, 43, 7542));
        // The name is changed after the callback, so the callback sees the original path while the
        // record switches to the new file name.
        info.setName(targetFile.getName());
        info.setMd5(null);
    }

    private File buildTargetFile(String packageName, String filePath) {
        File tFile = new File(filePath);
        String fileName = tFile.getName();
        // `i > 0` excludes a dot at position 0. For example, "game.bin" becomes "game" plus the
        // suffix, while "game" or ".bin" use the package name instead.
        int i = fileName.lastIndexOf('.');
        if (i > 0) {
            fileName = fileName.substring(0, i);
        } else {
            fileName = packageName;
        }
        fileName += decode(0, 4, 5358);
        // The new file sits in the same directory as the original path. A path with no parent
        // yields a bare file name.
        return new File(tFile.getParent(), fileName);
    }


    @Override
    public boolean canHandle(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return false;
        // Whether the fix applies depends on this download's settings and its current mime type.
        DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
        return DownloadCheckUtils.needFixTargetFile(settings, downloadInfo.getMimeType());
    }

    // 解码字符串表中 [start, end) 的一段
    private static String decode(int start, int end, int key) {
        // Each character is a table entry XOR `key`. For example, `decode(0, 4, 5358)` yields 4
        // characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }

}
