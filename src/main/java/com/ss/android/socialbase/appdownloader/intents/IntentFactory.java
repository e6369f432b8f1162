/*
 * Maps a short config code to one of the intent providers in this package. create builds a
 * provider for a real download, using its save path, settings, database JSON or content URI.
 * canStart runs the same kind of mapping against the default download directory, gated by ROM
 * checks, and reports whether the resulting intent resolves. Both return a null or false result
 * when inputs are missing or the code is unknown.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;

import org.json.JSONObject;

/**
 * 默认实现的Intent构造工厂类
 *
 */
public class IntentFactory {

    /**
     * Masked config codes and one database key; most codes are two chars, e.g. decode(0, 2, k)
     * yields two.
     */
    private static short[] ENCODED = {9004, 9067, 2570, 2638, 2790, 2723, 4378, 4420, 4386, 4479, 8060, 7968, 3692, 3683,
            3686, 3695, 3669, 3689, 3685, 3684, 3710, 3695, 3684, 3710, 3669, 3711, 3704, 3683, 6389, 6371, 6373, 6370,
            6393, 6395, 8714, 8734, 8725, 7318, 7377, 1030, 1090, 2971, 3038, 7941, 8027, 9061, 9016, 9372, 9408, 906,
            924, 922, 925, 902, 900, 1262, 1274, 1265};

    /**
     * Returns null when any argument is null, when the save path or config is empty, or when
     * config matches none of the codes. Only the first matching branch builds a provider.
     */
    public static AbstractIntentProvider create(Context context, String config, JSONObject moduleConfig, DownloadInfo downloadInfo) {
        AbstractIntentProvider intentProvider = null;
        if (downloadInfo != null && context != null && moduleConfig != null) {
            String targetFilePath = downloadInfo.getSavePath();
            if (!TextUtils.isEmpty(targetFilePath) && !TextUtils.isEmpty(config)) {
                File targetFile = new File(targetFilePath);
                // The settings are derived per download and shared by every branch below.
                DownloadSettings downloadInformation = DownloadSettings.forDownload(downloadInfo);
                if (config.equals(decode(0, 2, 9050))) {
                    // This branch alone passes getTargetFilePath; the others pass the absolute
                    // form of the save path.
                    intentProvider = new ExtraFlagIntentProvider(context, downloadInformation, downloadInfo.getTargetFilePath());
                } else if (config.equals(decode(2, 4, 2684))) {
                    intentProvider = new ExtraFlagAltIntentProvider(context, downloadInformation, targetFile.getAbsolutePath());
                } else if (config.equals(decode(4, 6, 2704))) {
                    intentProvider = new FilePathIntentProvider(context, downloadInformation, targetFile.getAbsolutePath());
                } else if (config.equals(decode(6, 8, 4469))) {
                    intentProvider = new DownloadNotifyIntentProvider(context, downloadInformation, targetFile.getAbsolutePath());
                } else if (config.equals(decode(8, 10, 4429))) {
                    intentProvider = new DownloadNotifyExtendedIntentProvider(context, downloadInformation, targetFile.getAbsolutePath());
                } else if (config.equals(decode(10, 12, 7955))) {
                    // The JSON text is read from the download's database record; when it is empty
                    // no provider is made and null is returned.
                    String jsonString = downloadInfo.getDBJsonString(decode(12, 28, 3594));
                    if (!TextUtils.isEmpty(jsonString)) {
                        // The JSON string becomes the extra value and the download name becomes
                        // the template text.
                        intentProvider = new SplitExtrasIntentProvider(context, downloadInformation, targetFile.getAbsolutePath(), jsonString, downloadInfo.getName());
                    }
                } else if (config.equals(decode(28, 34, 6294))) {
                    // The whole module config drives the intent, so its keys decide action, flags
                    // and extras.
                    intentProvider = new JsonConfiguredIntentProvider(context, downloadInformation, targetFile.getAbsolutePath(), moduleConfig);
                } else if (config.equals(decode(34, 37, 8828))) {
                    // Builds a content URI for the saved file from the download id, its uri
                    // provider and the download directory. The file is formed as save path, then
                    // separator, then name.
                    IDownloadFileUriProvider uriProvider = Downloader.getInstance(context).getDownloadFileUriProvider(downloadInfo.getId());
                    String downloadDir = AppDownloadManager.getInstance().getDownloadDir();
                    File savedFile = new File(downloadInfo.getSavePath() + File.separator + downloadInfo.getName());
                    Uri uri = DownloadUtils.getApkUri(downloadInfo.getId(), uriProvider, context, downloadDir, savedFile);
                    // The provider receives the URI text in place of a file path.
                    intentProvider = new ContentUriIntentProvider(context, downloadInformation, uri.toString());
                }
            }
        }
        return intentProvider;
    }

    /**
     * Returns false when context or config is null, when the default directory or config is empty,
     * when no ROM-and-code pair matches, or when the built intent does not resolve.
     */
    public static boolean canStart(Context context, String config, JSONObject moduleConfig, DownloadSettings downloadSettings) {
        boolean result = false;

        if (context != null && config != null) {
            AbstractIntentProvider intentProvider = null;
            // The check uses the default download directory, not a real download, so only
            // resolvability is tested.
            String filePath = DownloadUtils.getDefaultDir();

            if (
                    !TextUtils.isEmpty(filePath)
                            && !TextUtils.isEmpty(config)
            ) {
                // Each branch needs both the ROM check and the code; a matching code on the other
                // ROM falls through to the next branch.
                if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isPrimaryVendorRom() && config.equals(decode(37, 39, 7392))) {
                    intentProvider = new ExtraFlagIntentProvider(context, downloadSettings, filePath);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isPrimaryVendorRom() && config.equals(decode(39, 41, 1136))) {
                    intentProvider = new ExtraFlagAltIntentProvider(context, downloadSettings, filePath);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isPrimaryVendorRom() && config.equals(decode(41, 43, 3053))) {
                    intentProvider = new FilePathIntentProvider(context, downloadSettings, filePath);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isSecondaryVendorRom() && config.equals(decode(43, 45, 8042))) {
                    intentProvider = new DownloadNotifyIntentProvider(context, downloadSettings, filePath);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isSecondaryVendorRom() && config.equals(decode(45, 47, 8970))) {
                    intentProvider = new DownloadNotifyExtendedIntentProvider(context, downloadSettings, filePath);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isSecondaryVendorRom() && config.equals(decode(47, 49, 9459))) {
                    // The same directory string fills path, extra value and template text, which
                    // is enough for a resolvability probe.
                    intentProvider = new SplitExtrasIntentProvider(context, downloadSettings, filePath, filePath, filePath);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isPrimaryVendorRom() && config.equals(decode(49, 55, 1001))) {
                    intentProvider = new JsonConfiguredIntentProvider(context, downloadSettings, filePath, moduleConfig);
                } else if (com.ss.android.socialbase.appdownloader.environment.RomUtils.isPrimaryVendorRom() && config.equals(decode(55, 58, 1176))) {
                    intentProvider = new ContentUriIntentProvider(context, downloadSettings, filePath);
                }
                // With no matching branch the provider stays null and the result stays false.
                if (intentProvider != null) {
                    result = intentProvider.canResolveIntent();
                }
            }
        }

        return result;
    }

    // 按异或密钥还原加密的字符片段
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
