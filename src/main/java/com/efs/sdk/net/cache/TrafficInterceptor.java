/*
 * Fills the NetRecord of each request id across the callbacks of a request's life. onRequestStart
 * notes the start time, host, path and request body size. onHeaderReceived sets the status code
 * and the time until headers arrived. interceptStream hands the response body to
 * ResponseBodyProcessor, which replaces the size with the body's measured size. Duration is
 * recorded only when onRequestStart ran for the same id before the headers arrived. A request that
 * never gets headers leaves its start time in the shared map.
 */
package com.efs.sdk.net.cache;

import android.text.TextUtils;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.net.stat.NetRecord;
import com.efs.sdk.net.stat.NetStatManager;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

public final class TrafficInterceptor implements Interceptor {

    /**
     * Created lazily by getInstance.
     */
    private static TrafficInterceptor instance;

    /**
     * Shared by all callers; ids count up from "0", and after Integer.MAX_VALUE they wrap to
     * negative values.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    /**
     * Owns the requestTimes map that both callbacks lock on.
     */
    private ResponseBodyProcessor responseProcessor = new ResponseBodyProcessor();

    private TrafficInterceptor() {
        // no-op
    }

    @Override public void onRequestStart(final RequestEvent request) {
        Log.d(decode(74, 94, 2177), decode(94, 114, 561));
        ResponseBodyProcessor processor = this.responseProcessor;
        try {
            String key = request.requestId();
            synchronized (processor.requestTimes) {
                processor.requestTimes.put(request.requestId(), System.currentTimeMillis());
            }
            Log.i(decode(114, 134, 6119), decode(134, 146, 6511));
            NetRecord netRecord = NetStatManager.getInstance().getRecord(key);
            String host = request.host();
            // An empty or null host leaves the record's host unchanged.
            if (!TextUtils.isEmpty(host)) {
                netRecord.host = host;
            }
            netRecord.path = request.path();
            // The request body's size in bytes, until the response body is measured.
            netRecord.size = ResponseBodyProcessor.bodySize(request);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override public void onReset() {
        Log.d(decode(45, 65, 2988), decode(65, 74, 3382));
    }

    @Override public void onHeaderReceived(final ResponseEvent response) {
        Log.d(decode(146, 166, 4481), decode(166, 191, 5703));
        ResponseBodyProcessor processor = this.responseProcessor;
        Log.i(decode(191, 211, 6407), decode(211, 224, 1193));
        String key = response.requestId();
        if (processor.requestTimes != null) {
            NetRecord netRecord = NetStatManager.getInstance().getRecord(key);
            netRecord.code = response.code();
            Long start;
            synchronized (processor.requestTimes) {
                // Removing the entry means a second header event for the same id finds null and
                // leaves duration as it was.
                start = processor.requestTimes.remove(key);
            }
            if (start != null) {
                // From the request's start to its response's headers.
                netRecord.duration = System.currentTimeMillis() - start;
            }
        }
    }


    @Override @Nullable
    public InputStream interceptStream(String requestId, @Nullable String mimeType, @Nullable String contentEncoding, @Nullable InputStream in) {
        Log.d(decode(0, 20, 7212), decode(20, 45, 3566));
        // The caller must read the returned stream, which may be an in-memory copy, because the
        // original may already be used up.
        return ResponseBodyProcessor.process(requestId, mimeType, contentEncoding, in);
    }

    @Override
    public String nextId() {
        Log.d(decode(224, 244, 6817), decode(244, 259, 6695));
        // Ids are unique only within this process, since the counter starts at 0 again.
        return String.valueOf(counter.getAndIncrement());
    }


    public static TrafficInterceptor getInstance() {
        if (instance == null) {
            instance = new TrafficInterceptor();
        }
        return instance;
    }

    private static short[] encodedChars = new short[]{7266, 7241, 7256, 7288, 7262, 7245, 7247, 7241, 7169, 7269,
        7234, 7256, 7241, 7262, 7247, 7241, 7260, 7256, 7235, 7262, 3463, 3456, 3482, 3467, 3484, 3486, 3484, 3467,
        3482, 3534, 3484, 3467, 3485, 3486, 3457, 3456, 3485, 3467, 3534, 3485, 3482, 3484, 3467, 3471, 3459, 3042,
        3017, 3032, 3064, 3038, 3021, 3023, 3017, 2945, 3045, 3010, 3032, 3017, 3038, 3023, 3017, 3036, 3032, 3011,
        3038, 3410, 3415, 3394, 3415, 3350, 3397, 3411, 3416, 3394, 2255, 2276, 2293, 2261, 2291, 2272, 2274, 2276,
        2220, 2248, 2287, 2293, 2276, 2291, 2274, 2276, 2289, 2293, 2286, 2291, 579, 596, 576, 580, 596, 578, 581,
        529, 582, 600, 605, 605, 529, 595, 596, 529, 578, 596, 607, 581, 6057, 6018, 6035, 6067, 6037, 6022, 6020,
        6018, 6090, 6062, 6025, 6035, 6018, 6037, 6020, 6018, 6039, 6035, 6024, 6037, 6428, 6414, 6425, 6410, 6479,
        6429, 6410, 6430, 6426, 6410, 6428, 6427, 4559, 4580, 4597, 4565, 4595, 4576, 4578, 4580, 4524, 4552, 4591,
        4597, 4580, 4595, 4578, 4580, 4593, 4597, 4590, 4595, 5685, 5666, 5684, 5687, 5672, 5673, 5684, 5666, 5735,
        5679, 5666, 5670, 5667, 5666, 5685, 5684, 5735, 5685, 5666, 5668, 5666, 5678, 5681, 5666, 5667, 6473, 6498,
        6515, 6483, 6517, 6502, 6500, 6498, 6442, 6478, 6505, 6515, 6498, 6517, 6500, 6498, 6519, 6515, 6504, 6517,
        1242, 1224, 1247, 1228, 1161, 1243, 1228, 1242, 1241, 1222, 1223, 1242, 1228, 6895, 6852, 6869, 6901, 6867,
        6848, 6850, 6852, 6796, 6888, 6863, 6869, 6852, 6867, 6850, 6852, 6865, 6869, 6862, 6867, 6729, 6722, 6751,
        6739, 6663, 6741, 6722, 6742, 6738, 6722, 6740, 6739, 6663, 6734, 6723};

    // XOR-decodes the slice [start, end) of encodedChars with the given key.
    private static String decode(int start, int end, int key) {
        // Needs start <= end <= table length, or the array allocation or indexing throws.
        char[] chars = new char[(end - start)];

        for (int index = 0; index < (end - start); ++index) {
            chars[index] = (char) (TrafficInterceptor.encodedChars[start + index] ^ key);
        }

        return new String(chars);
    }

}
