/*
 * Builds an Intent whose data URI is a recovered prefix followed by a query string of three pairs.
 * Two pairs each come from one recovered string split into name and value, and the third holds the
 * file path under a recovered name. Every piece goes through decryptText, then decodeXor with a
 * shared key. buildIntent returns null when either paired string is empty or does not split into
 * exactly two parts.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.environment.Base64XorCodec;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UrlIntent extends AbstractIntentProvider {
	private static short[] encoded = {391, 3885, 7950, 5500, 1600, 1600, 4839, 393, 392, 2218, 1351, 9090, 7320, 7326, 6451, 6452, 9843, 9847};
    /**
     * 组成Uri的Query字符串。
     * 参数值会经过URLEncoder编码
     * 
     * @param query
     *            以键值对的形式设置Uri的参数
     * @return 拼接后的Query字符串，query为null时返回空字符串
     */
    public static String buildQuery(Map<String, String> query) {
        if (null == query) {
            return "";
        }
        // Entries come out in the map's iteration order; for a HashMap that is not insertion
        // order.
        StringBuffer sb = new StringBuffer();
        Set<Entry<String, String>> entries = query.entrySet();
        String name;
        String value;
        for (Entry<String, String> entry : entries) {
            name = entry.getKey();
            value = entry.getValue();
            // Only values are URL-encoded; names go in unchanged. A null value makes
            // URLEncoder.encode throw.
            sb.append(name).append(decode(0,1,442)).append(URLEncoder.encode(value));
            sb.append(decode(1,2,3851));
        }
        String queryUrl = sb.toString();
        // When the result ends with the decoded character, that last character is cut. An empty
        // map yields an empty string.
        if (queryUrl.endsWith(decode(2,3,7976))) {
            queryUrl = queryUrl.substring(0, queryUrl.length() - 1);
        }
        return queryUrl;
    }
    
	public UrlIntent(Context context, DownloadSettings setting, String filePath) {
		super(context, setting, filePath);
	}

	@Override
	public Intent buildIntent() {
		Map<String, String> queryMap;
		String obfKey = PackageUriIntentProvider.decryptText(decode(3,4,5391));
		String param1 = PackageUriIntentProvider.decryptText(decode(4,6,1570));
		param1 = Base64XorCodec.decodeXor(param1, obfKey);
		// No intent is built unless the recovered string splits into exactly two parts, so callers
		// must handle null.
		if (TextUtils.isEmpty(param1) || param1.split(decode(6,7,4811)).length != 2) {
			return null;
		}
		String param2 = PackageUriIntentProvider.decryptText(decode(7,9,491));
		param2 = Base64XorCodec.decodeXor(param2, obfKey);
		if (TextUtils.isEmpty(param2) || param2.split(decode(9,10,2182)).length != 2) {
			return null;
		}
		// Indexes 0 and 1 are read below, so each split needs at least two parts.
		String[] paramArray1 = param1.split(decode(10,11,1387));
		String[] paramArray2 = param2.split(decode(11,12,9134));
		String filePathParam = PackageUriIntentProvider.decryptText(decode(12,14,7418));
		filePathParam = Base64XorCodec.decodeXor(filePathParam, obfKey);
		String urlPrefix = PackageUriIntentProvider.decryptText(decode(14,16,6481));
		urlPrefix = Base64XorCodec.decodeXor(urlPrefix, obfKey);
		String actionUri = PackageUriIntentProvider.decryptText(decode(16,18,9745));
		actionUri = Base64XorCodec.decodeXor(actionUri, obfKey);
		// A later put with an equal name overwrites an earlier one, which would drop a pair.
		queryMap = new HashMap<String, String>();
		queryMap.put(paramArray1[0], paramArray1[1]);
		queryMap.put(paramArray2[0], paramArray2[1]);
		queryMap.put(filePathParam, filePath);
		Intent intent = new Intent();
		intent.setAction(actionUri);
		// The query is appended directly to the prefix, so any separator between them must already
		// be part of the prefix.
		intent.setData(Uri.parse(urlPrefix + buildQuery(queryMap)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 0x00008000);
		return intent;
	}

	// XOR-decodes the range [start, end) of the encoded table with the given key.
	private static String decode(int start, int end, int key) {
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(result);
	}
}
