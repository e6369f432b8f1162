/*
 * Builds an intent from keys and values stored, encoded, in the download settings. A base key is
 * read first and passed to DecodeUtils.decode for each later setting. Two settings must each split
 * into exactly two parts, a key and a value. The extra value and template text come from the
 * constructor. A template from a settings JSON object may be formatted with the text, which is
 * then trimmed to its last 255 characters. buildIntent returns null when either two-part setting
 * is missing or malformed.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 由下载设置中拆分出的附加信息(extras)构造意图
 *
 */
public class SplitExtrasIntentProvider extends AbstractIntentProvider {

    private static short[] ENCODED = {3283, 7425, 7435, 8438, 8442, 1372, 1363, 760, 2133, 4520, 4517, 413, 403, 2196, 7221,
            1783, 1788, 1764, 1789, 1791, 1788, 1778, 1783, 1740, 1783, 1786, 1761, 9711, 9698, 9721, 9684, 9701, 9706,
            9702, 9710, 2628, 2578};

    /**
     * Stored under the decoded extra key; IntentFactory supplies the download's database JSON text
     * here.
     */
    private String extraValue;
    /**
     * Used as is, or inserted into the settings template.
     */
    private String templateText;

    public SplitExtrasIntentProvider(
            Context context,
            DownloadSettings downloadInfo,
            String filePath,
            String extraValue,
            String templateText
    ) {
        super(context, downloadInfo, filePath);
        this.extraValue = extraValue;
        this.templateText = templateText;
    }

    @Override
    public Intent buildIntent() {
        Intent intent = null;
        // This local shadows the field; it stays null when the template object is missing and is
        // then sent as a null extra.
        String templateText = null;
        // Every encoded setting below is decoded with this base key, so all of them depend on it.
        String baseKey = downloadInfo.getStringOrEmpty(decode(0, 1, 3232));
        String action = com.ss.android.socialbase.appdownloader.environment.DecodeUtils.decode(downloadInfo.getStringOrEmpty(decode(1, 3, 7520)), baseKey);
        String extraKey = com.ss.android.socialbase.appdownloader.environment.DecodeUtils.decode(downloadInfo.getStringOrEmpty(decode(3, 5, 8343)), baseKey);
        String numberExtrasLine = com.ss.android.socialbase.appdownloader.environment.DecodeUtils.decode(downloadInfo.getStringOrEmpty(decode(5, 7, 1341)), baseKey);

        // Exactly two parts are required so that index 0 is the extra key and index 1 its number;
        // e.g. "a,b,c" would split into three parts and stop here.
        if (
                !TextUtils.isEmpty(numberExtrasLine)
                        && numberExtrasLine.split(decode(7, 8, 724)).length == 2
        ) {
            String[] numberExtras = numberExtrasLine.split(decode(8, 9, 2169));
            String templateTextKey = com.ss.android.socialbase.appdownloader.environment.DecodeUtils.decode(downloadInfo.getStringOrEmpty(decode(9, 11, 4553)), baseKey);
            String attachedTemplateExtrasLine = com.ss.android.socialbase.appdownloader.environment.DecodeUtils.decode(downloadInfo.getStringOrEmpty(decode(11, 13, 508)), baseKey);

            if (
                    !TextUtils.isEmpty(attachedTemplateExtrasLine)
                            && attachedTemplateExtrasLine.split(decode(13, 14, 2232)).length == 2
            ) {
                String[] attachedTemplateExtras = attachedTemplateExtrasLine.split(decode(14, 15, 7193));
                // A null object skips templating but the intent is still built below.
                JSONObject templateObject = downloadInfo.getJsonObject(decode(15, 27, 1683));
                if (templateObject != null) {
                    String template = templateObject.optString(decode(27, 35, 9611));

                    // Formatting is tried only when the template contains the masked marker; a
                    // format failure falls back to the raw text.
                    if (!TextUtils.isEmpty(template) && template.contains(decode(35, 37, 2657))) {
                        try {
                            templateText = String.format(template, this.templateText);
                        } catch (Throwable t) {
                            templateText = this.templateText;
                        }
                    } else {
                        templateText = this.templateText;
                    }

                    // 只保留最后255个字符
                    if (templateText.length() > 255) {
                        templateText = templateText.substring(templateText.length() - 0xff);
                    }
                }
                intent = new Intent(action);
                intent.putExtra(attachedTemplateExtras[0], attachedTemplateExtras[1]);
                intent.putExtra(extraKey, extraValue);
                intent.putExtra(templateTextKey, templateText);
                // The second part must be a decimal integer string, or Integer.parseInt throws out
                // of buildIntent.
                intent.putExtra(numberExtras[0], Integer.parseInt(numberExtras[1]));
                // CLEAR_TASK works only together with NEW_TASK; no NO_HISTORY flag is set here,
                // unlike the other providers.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        return intent;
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
