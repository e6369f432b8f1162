/*
 * Wraps an HttpResponseHead with the requested URL and its status code, and reads download facts
 * from its headers: content type, length, entity tag, last-modified time, cache max age and range
 * support. Header names come from decode, and most are looked up without regard to case through
 * DownloadUtils. Two lengths are cached lazily, rawLength from DownloadUtils.getContentLength and
 * contentLength from the length header; both are recomputed on each call while they are 0 or less.
 */
package com.ss.android.socialbase.downloader.model;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.network.HttpResponseHead;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;

public class ResponseInfo {
    public final int responseCode;
    public final String url;
    public final HttpResponseHead response;

    private long rawLength;
    private long contentLength;

    public ResponseInfo(String url, HttpResponseHead response) throws IOException {
        this.url = url;
        // The status code is read once here, so response must not be null.
        this.responseCode = response.getResponseCode();
        this.response = response;
    }

    public long getMaxAge() {
        return DownloadUtils.parseMaxAge(getCacheControl());
    }

    public String getContentType() {
        return response.getResponseHeaderField(decode(17, 29, 4156));
    }

    public boolean isUnknownLength() {
        // Flag 8 chooses whether an unknown length is judged from the whole response or from the
        // parsed content length.
        if (DownloadFlags.isEnabled(8)) {
            return DownloadUtils.isResponseLengthUnknown(response);
        }
        return DownloadUtils.isUnknownLength(getContentLength());
    }

    public String getLengthHeader() {
        return DownloadUtils.getHeaderIgnoreCase(response, decode(29, 42, 6125));
    }


    public long getTotalLength() {
        // An unknown length is stored as -1, which is still 0 or less, so the check runs again on
        // each call; an empty header leaves 0.
        if (contentLength <= 0) {
            if (!isUnknownLength()) {
                String value = getLengthHeader();
                if (!TextUtils.isEmpty(value)) {
                    contentLength = DownloadUtils.parseLongField(value);
                }
            } else {
                contentLength = -1L;
            }
        }
        return contentLength;
    }

    public String getLastModified() {
        String value = DownloadUtils.getHeaderIgnoreCase(response, decode(42, 55, 5418));
        // Falls back to a second header name when the first is missing or empty.
        if (TextUtils.isEmpty(value)) {
            value = DownloadUtils.getHeaderIgnoreCase(response, decode(55, 68, 7014));
        }
        return value;
    }

    public boolean isSupportPartial() {
        // Range support is decided from the status code and one header by
        // DownloadUtils.isRangeSupported.
        return DownloadUtils.isRangeSupported(responseCode, response.getResponseHeaderField(decode(0, 13, 815)));
    }

    public long getContentLength() {
        // A value of 0 or less counts as not yet read, so a response without a length is queried
        // again on every call.
        if (rawLength <= 0) {
            rawLength = DownloadUtils.getContentLength(response);
        }
        return rawLength;
    }

    public String getEtag() {
        return response.getResponseHeaderField(decode(13, 17, 2925));
    }

    public boolean isRangeAccepted() {
        // 206 Partial Content means the server honoured the requested range.
        return responseCode == 206;
    }

    /** A full body (200). */
    public boolean isFullContent() {
        return responseCode == 200;
    }

    /** The body's md5 as the server states it, for comparing the responses of two hosts. */
    public String getMd5() {
        return response.getResponseHeaderField("Content-MD5");
    }

    public String getCacheControl() {
        return DownloadUtils.getHeaderIgnoreCase(response, decode(68, 81, 4081));
    }

    private static short[] encodedChars = new short[]{878,844,844,842,863,859,770,893,846,833,840,842,860,2856,2841,2828,2826,4223,4179,4178,4168,4185,4178,4168,4113,4200,4165,4172,4185,6062,6018,6019,6041,6024,6019,6041,6080,6079,6028,6019,6026,6024,5446,5451,5465,5470,5383,5447,5445,5454,5443,5452,5443,5455,5454,6954,6919,6933,6930,6987,6955,6921,6914,6927,6912,6927,6915,6914,4018,3984,3986,3993,3988,4060,4018,3998,3999,3973,3971,3998,3997};

    // Decodes the table slice [start, end) by XOR with the key
    private static String decode(int start, int end, int key) {
        int l = end - start;
        char[] temp = new char[l];
        for (int i = 0; i < end - start; i++) {
            temp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(temp);
    }
}
