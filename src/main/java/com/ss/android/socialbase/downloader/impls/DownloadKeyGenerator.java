/*
 * Turns a URL and a save path into an int download id. Both are put into a format pattern decoded
 * by r, the result is MD5-hashed, and the hashCode of the digest string is returned.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.IDownloadIdGenerator;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

public class DownloadKeyGenerator implements IDownloadIdGenerator {
    @Override
    public int generate(String url, String saveFilePath) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(saveFilePath)) {
            String fullKey = String.format(r(0, 5, 1553), url, saveFilePath);
            String finalKey = DownloadUtils.md5(fullKey);
            if (!TextUtils.isEmpty(finalKey)) {
                return finalKey.hashCode();
            }
        }
        // If either input is empty, or the digest comes back empty, the id is 0.
        return 0;
    }

    private static short[] encoded = {1588, 1634, 1614, 1588, 1634};

    /**
     * XORs each entry of encoded from index start up to, but not including, index length with p;
     * length acts as an end index.
     */
    private static String r(int start, int length, int p) {
        int m = 0;
        int n = length - start;
        char[] d = new char[n];
        while (m < (length - start)) {
            d[m] = (char) (encoded[start + m] ^ p);
            m++;
        }
        return new String(d);
    }
}
