/*
 * Sends a HEAD request through the shared OkHttp client from DownloadConfig with every caller
 * header added. It exposes the status code, header lookup and cancel through an HttpResponseHead.
 * Under DownloadFlags bit 2097152, the response is closed before being wrapped. Code and header
 * reads still work after that, since OkHttp keeps them on the Response object rather than in the
 * body.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.IDownloadHeadHttpService;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHeadService implements IDownloadHeadHttpService {
    @Override
    public HttpResponseHead downloadHead(String url, List<HttpHeader> headers) throws IOException {
        OkHttpClient mOkClient = DownloadConfig.getOkHttpClient();
        if (mOkClient == null) {
            // With no shared client configured, no request is made.
            throw new IOException(r(0, 20, 2460));
        }
        final Request.Builder builder = new Request.Builder().url(url).head();
        if (headers != null && headers.size() > 0) {
            final Iterator<com.ss.android.socialbase.downloader.model.HttpHeader> it = headers.iterator();
            while (it.hasNext()) {
                com.ss.android.socialbase.downloader.model.HttpHeader item = it.next();
                // Each value is escaped by DownloadUtils.escapeNonPrintable. Repeated names are
                // appended, not replaced.
                builder.addHeader(item.getName(), DownloadUtils.escapeNonPrintable(item.getValue()));
            }
        }
        final Call call = mOkClient.newCall(builder.build());
        // Blocks until the response headers arrive.
        final Response response = call.execute();
        if (response == null) {
            throw new IOException(r(20, 38, 541));
        }
        if (DownloadFlags.isEnabled(2097152)) {
            response.close();
        }
        return new HttpResponseHead() {
            @Override
            public int getResponseCode() throws IOException {
                return response.code();
            }

            @Override
            public String getResponseHeaderField(String name) {
                return response.header(name);
            }

            @Override
            public void cancel() {
                // Skipped once the call has already been canceled.
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        };
    }

    private static short[] encoded = {2559, 2557, 2546, 2491, 2536, 2492, 2555, 2553, 2536, 2492, 2548, 2536, 2536, 2540, 2527, 2544, 2549, 2553, 2546, 2536, 638, 636, 627, 570, 617, 573, 634, 632, 617, 573, 623, 632, 622, 621, 626, 627, 622, 632};

    /**
     * Decodes encoded[start] up to, but not including, encoded[finish], each XORed with m. For
     * example, r(20, 38, m) yields 18 chars.
     */
    private static String r(int start, int finish, int m) {
        int length = finish - start;
        int count = 0;
        char[] org = new char[length];
        while (count < (finish - start)) {
            org[count] = (char) (encoded[start + count] ^ m);
            count++;
        }
        return new String(org);
    }
}
