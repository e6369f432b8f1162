/*
 * Runs a download GET through OkHttp and wraps the live response as a DownloadHttpResponse. One
 * request header, whose name r decodes, is taken out of the list and used as an IP. The request
 * then goes through a client whose DNS maps the URL's host to that IP. Such a client is built once
 * per host and IP pair and kept in an LRU cache; without that header, the shared client from
 * DownloadConfig is used. The body stream gets a gzip wrapper when a response header named by r
 * matches a value decoded by r. The wrapper's end and cancel methods close the body and cancel the
 * call.
 */
package com.ss.android.socialbase.downloader.impls;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.DownloadHttpResponse;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadService implements IDownloadHttpService {

    /**
     * Each key is a host and IP pair. createDnsClient guards every access with synchronized blocks
     * on this object.
     */
    private final LruCache<String, OkHttpClient> clientCache = new LruCache<>(4, 8);

    @Override
    public HttpConnection downloadWithConnection(int downloadId, String url, List<HttpHeader> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        String ip = null;
        if (headers != null && headers.size() > 0) {
            for (final HttpHeader item : headers) {
                final String key = item.getName();
                // Only the first header with that name is used as the IP, and it is not sent.
                // Later headers with the same name are added as ordinary headers.
                if (ip == null && r(1, 25, 29932).equals(key)) {
                    ip = item.getValue();
                } else {
                    // Values pass through DownloadUtils.escapeNonPrintable, and addHeader appends
                    // rather than replaces.
                    builder.addHeader(key, DownloadUtils.escapeNonPrintable(item.getValue()));
                }
            }
        }

        final OkHttpClient client;
        if (!TextUtils.isEmpty(ip)) {
            client = createDnsClient(url, ip);
        } else {
            client = DownloadConfig.getOkHttpClient();
        }

        // Reached when the shared client is null. On the IP path it is reached only when the
        // fallback client is null too.
        if (client == null) {
            throw new IOException(r(25, 45, 18007));
        }

        final Call call = client.newCall(builder.build());
        // Blocks the calling thread until the response headers arrive.
        final Response response = call.execute();
        if (response == null) {
            throw new IOException(r(45, 63, 18828));
        }
        final ResponseBody body = response.body();
        if (body != null) {
            InputStream is = body.byteStream();
            final String encoding = response.header(r(63, 79, 17882));
            // The header value is compared case-insensitively. A stream that is already a
            // GZIPInputStream is not wrapped a second time.
            if (encoding != null && r(79, 83, 23759).equalsIgnoreCase(encoding)) {
                if (!(is instanceof GZIPInputStream)) {
                    is = new GZIPInputStream(is);
                }
            }
            // A final copy so the anonymous class can capture the possibly replaced stream.
            final InputStream bodyStream = is;

            return new DownloadHttpResponse() {
                @Override
                public int getResponseCode() throws IOException {
                    return response.code();
                }

                @Override
                public String getResponseHeaderField(String name) {
                    return response.header(name);
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return bodyStream;
                }

                @Override
                public String getHostIp() {
                    // The host IP is not reported; this is always the empty string.
                    return "";
                }

                @Override
                public void cancel() {
                    // Skipped when the call has already been canceled.
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }

                @Override
                public void end() {
                    try {
                        if (body != null) {
                            body.close();
                        }
                    } catch (Throwable e) {
                    } finally {
                        // A pause or cancel ends the connection from another thread while the
                        // body is being read; closing the body throws then, and only the
                        // cancel stops the blocked read.
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    }
                }
            };
        }
        // A response without a body yields null and is not wrapped.
        return null;
    }

    private OkHttpClient createDnsClient(String url, String ip) {
        try {
            final String host = Uri.parse(url).getHost();
            // A URL without a host falls back to the shared client.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
                return DownloadConfig.getOkHttpClient();
            }

            // The host and IP are joined by a one-character separator from r, so each pair gets
            // its own cached client.
            final String key = host + r(0, 1, 7650) + ip;
            OkHttpClient ret = null;
            // The lock covers only the lookup and the put. The client is built outside the lock,
            // so two threads can build one for the same key, and the later put replaces the
            // earlier entry.
            synchronized (clientCache) {
                ret = clientCache.get(key);
                if (ret != null) {
                    return ret;
                }
            }

            // Starts from DownloadConfig's builder, so the client keeps its other settings and
            // only the DNS differs.
            OkHttpClient.Builder b = DownloadConfig.createOkHttpBuilder();
            // Resolve the request host to the given ip, other hosts through the system resolver
            b.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    return TextUtils.equals(host, hostname) ? Collections.singletonList(InetAddress.getByName(ip)) : Dns.SYSTEM.lookup(hostname);
                }
            });
            ret = b.build();
            synchronized (clientCache) {
                clientCache.put(key, ret);
            }
            return ret;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return DownloadConfig.getOkHttpClient();
    }

    private static short[] encoded = {7613, 29855, 29855, 29875, 29832, 29875, 29854, 29833, 29853, 29849, 29833, 29855, 29848, 29875, 29828, 29827, 29855, 29848, 29875, 29829, 29852, 29875, 29917, 29917, 29912, 17972, 17974, 17977, 18032, 17955, 18039, 17968, 17970, 17955, 18039, 17983, 17955, 17955, 17959, 17940, 17979, 17982, 17970, 17977, 17955, 18927, 18925, 18914, 18859, 18936, 18860, 18923, 18921, 18936, 18860, 18942, 18921, 18943, 18940, 18915, 18914, 18943, 18921, 17817, 17845, 17844, 17838, 17855, 17844, 17838, 17911, 17823, 17844, 17849, 17845, 17854, 17843, 17844, 17853, 23720, 23733, 23718, 23743};

    /**
     * XORs encoded[start] up to, but not including, encoded[length] with p. For example, r(1, 25,
     * p) yields 24 chars.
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
