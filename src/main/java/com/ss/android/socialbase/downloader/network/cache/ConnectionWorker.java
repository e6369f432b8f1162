/*
 * Runs header prefetching on a dedicated background HandlerThread and loads the pool limits from
 * settings. fetchHeaders posts work to that thread. It reuses a matching connection from
 * ConnectionPool when one is available, or loads a new CachedConnection and pools it if the status
 * is 2xx. The callback receives the header snapshot, or null on an empty URL or a failure. The
 * same looper also serves DnsResolver's lookups through getLooper.
 */
package com.ss.android.socialbase.downloader.network.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HeadersCallback;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;
import java.util.Map;

public class ConnectionWorker {
    private static short[] encodedChars={3662, 3685, 3709, 3684, 3686, 3685, 3691, 3694, 3695, 3704, 3623, 3706, 3704, 3695, 3689, 3685, 3684, 3684, 3695, 3689, 3710, 3695, 3704, 8394, 8392, 8415, 8409, 8405, 8404, 8404, 8415, 8409, 8398, 8421, 8409, 8405, 8404, 8404, 8415, 8409, 8398, 8403, 8405, 8404, 8421, 8405, 8399, 8398, 8414, 8411, 8398, 8415, 8421, 8398, 8403, 8407, 8415, 1011, 1009, 998, 992, 1004, 1005, 1005, 998, 992, 1015, 988, 1003, 998, 994, 999, 988, 1002, 1005, 997, 1004, 988, 1004, 1014, 1015, 999, 994, 1015, 998, 988, 1015, 1002, 1006, 998, 3866, 3864, 3855, 3849, 3845, 3844, 3844, 3855, 3849, 3870, 3893, 3847, 3851, 3858, 3893, 3849, 3851, 3849, 3842, 3855, 3893, 3865, 3843, 3856, 3855};
    /**
     * Rebuilds a thread name or settings key by XOR-ing the codes in encodedChars from start
     * (inclusive) to end (exclusive) with secret.
     */
    private static String decode(int start,int end,int secret) {
        char[] charArray = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            charArray[i] = (char) (encodedChars[start+i] ^ secret);
        }
        return new String(charArray);
    }

    private static final HandlerThread workerThread;
    private static final Handler workerHandler;
    static {
        // Settings are read before the thread starts, so the pool limits are set as soon as this
        // class is loaded.
        initConfig();
        workerThread = new HandlerThread(decode(0,23,3594));
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs as the thread's first task and lowers its priority to background; a
                    // failure is ignored and the thread keeps its default priority.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable ignored) {}
            }
        });
    }
    /**
     * Idle timeout for pooled responses, in milliseconds; the default of 300000 is five minutes.
     */
    static long poolIdleTimeout;
    /**
     * Maximum age for pooled header connections, in milliseconds; the default is also 300000.
     */
    static long poolMaxAge;
    private static void initConfig(){
        poolIdleTimeout = DownloadSettings.getEmpty().getLong(decode(23,57,8378), 300000L);
        poolMaxAge = DownloadSettings.getEmpty().getLong(decode(57,90,899), 300000L);
        ConnectionPool.getInstance().setMaxCachedConnections(DownloadSettings.getEmpty().getInt(decode(90,115,3946), 3));
    }


    private static List<HttpHeader> buildHeaders(long startOffset, DownloadInfo localInfo, List<HttpHeader> requestItems) {
        // Uses the eTag only when download info is given; fetchHeaders passes no info, no base
        // headers and offset 0.
        return  DownloadUtils.buildRequestHeaders(requestItems, localInfo == null ? null : localInfo.geteTag(), startOffset, 0);
    }



    public static void fetchHeaders(final String url, final HeadersCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty or null URL is answered with null headers without any network work.
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        callback.onHeaders(null);
                    }
                    return;
                }
                CachedConnection connection = null;
                boolean notified = false;
                try {
                    List<HttpHeader> items =  buildHeaders(0, null, null);
                    // takeConnection can still return null after hasConnection reports a
                    // connection, for example when it has gone stale while waiting; that case
                    // falls through to a fresh load.
                    connection = ConnectionPool.getInstance().hasConnection(url) ? ConnectionPool.getInstance().takeConnection(url, items) : null;
                    if (connection == null) {
                        connection = new CachedConnection(url, items, 0);
                        connection.load();
                        if (connection.isReady()) {
                            // Only 2xx connections go into the pool, so a later takeConnection can
                            // succeed.
                            ConnectionPool.getInstance().putConnection(url, connection);
                        }
                    }
                    // The headers are null when load produced no delegate.
                    Map<String, String> headers = connection.getHeaders();
                    if(callback!=null){
                        notified = true;
                        callback.onHeaders(headers);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The notified flag keeps the callback from being called a second time if it
                    // throws after receiving headers.
                    if (!notified && callback != null) {
                        callback.onHeaders(null);
                    }
                } finally {
                    try {
                        // Runs on every path, including right after pooling. The pooled entry
                        // still answers from its copied header map, and a null connection is
                        // absorbed by the catch.
                        connection.cancel();
                    } catch (Throwable ignored){}
                }
            }
        });
    }


    /**
     * DnsResolver builds its networkHandler on this looper, so DNS lookups and header fetches
     * share this one thread.
     */
    public static Looper getLooper() {
        return workerThread.getLooper();
    }
}
