/*
 * Measures response bodies for the network statistics, keyed by request id. process looks up the
 * request's NetRecord and stores the content type in it. When the type contains either of two
 * markers, it reads the whole body into memory and sets the record's size from its text, gunzipped
 * when the encoding matches. Because that read uses up the original stream, process returns an
 * in-memory copy to read from instead. requestTimes holds per-request start times that
 * TrafficInterceptor writes and removes under a lock on the map.
 */
package com.efs.sdk.net.cache;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.net.stat.NetRecord;
import com.efs.sdk.net.stat.NetStatManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class ResponseBodyProcessor {

    /**
     * Maps request id to start time in milliseconds. Callers synchronize on this map, since
     * HashMap is not thread-safe.
     */
    Map<String, Long> requestTimes = new HashMap<>();

    /**
     * Content types containing either of two markers have their body read in full and measured.
     * Any other type, including null, or a null stream keeps the original stream and gets size 0.
     */
    public static InputStream process(String requestId, String contentType, String contentEncoding, final InputStream in) {
        InputStream resultStream = in;
        Log.i(decode(50, 70, 3237), decode(70, 100, 6626));
        final NetRecord netRecord = NetStatManager.getInstance().getRecord(requestId);
        // Set on every call, even when contentType is null.
        netRecord.message = contentType;
        final boolean hasContentType = contentType != null;
        final boolean isPlainTextContent = in != null && hasContentType && (contentType.contains(decode(100, 104, 5330)) || contentType.contains(decode(104, 108, 7483)));
        if (isPlainTextContent) {
            ByteArrayOutputStream baos = readAndMeasure(in, netRecord, contentEncoding);
            // The returned stream holds exactly the bytes that readAndMeasure read.
            resultStream = new ByteArrayInputStream(baos.toByteArray());
            try {
                // Closing a ByteArrayOutputStream does nothing, and the bytes were already copied
                // out above.
                baos.close();
            } catch (IOException e) {
                Log.e(decode(108, 128, 1276), decode(128, 165, 6714) + e);
            }
        } else {
            netRecord.size = 0;
        }
        return resultStream;
    }

    // Buffers the whole body and records the size of its (possibly gunzipped) text.
    private static ByteArrayOutputStream readAndMeasure(InputStream in, NetRecord netRecord, String contentEncoding) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Reads to end of stream, so the whole body is held in memory at once.
            while ((length = in.read(buffer)) >= 0) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            BufferedReader r;
            if (decode(46, 50, 3980).equals(contentEncoding)) {
                r = new BufferedReader(new InputStreamReader(new GZIPInputStream(bais)));
            } else {
                r = new BufferedReader(new InputStreamReader(bais));
            }
            StringBuilder total = new StringBuilder();
            String line;
            // readLine drops each line ending and the loop adds a single newline, so "ab\r\ncd" (6
            // bytes) becomes "ab\ncd\n" (6 bytes) and "abc" (3) becomes "abc\n" (4).
            while ((line = r.readLine()) != null) {
                total.append(line + "\n");
            }
            // Counts the decoded text in the platform charset, not the bytes received. On an
            // IOException this line is skipped and size keeps its earlier value.
            netRecord.size = total.toString().getBytes().length;
        } catch (IOException e) {
            // The buffer is still returned, holding whatever was read before the failure.
            Log.e(decode(0, 20, 5149), decode(20, 46, 8362) + e);
        }
        return baos;
    }

    /**
     * Gives the request body's length, or 0 when the body is null or reading it throws an
     * IOException or runs out of memory.
     */
    static long bodySize(Interceptor.RequestEvent request) {
        byte[] body;
        try {
            body = request.body();
            if (body != null) {
                return body.length;
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static short[] encodedChars = new short[]{5203, 5240, 5225, 5193, 5231, 5244, 5246, 5240, 5168, 5204,
        5235, 5225, 5240, 5231, 5246, 5240, 5229, 5225, 5234, 5231, 8410, 8395, 8408, 8409, 8399, 8330, 8395, 8388,
        8398, 8330, 8409, 8395, 8412, 8399, 8330, 8392, 8389, 8398, 8403, 8326, 8330, 8399, 8330, 8387, 8409, 8330,
        4075, 4086, 4069, 4092, 3307, 3264, 3281, 3313, 3287, 3268, 3270, 3264, 3208, 3308, 3275, 3281, 3264, 3287,
        3270, 3264, 3285, 3281, 3274, 3287, 6545, 6531, 6548, 6535, 6594, 6539, 6540, 6550, 6535, 6544, 6546, 6544,
        6535, 6550, 6594, 6544, 6535, 6545, 6546, 6541, 6540, 6545, 6535, 6594, 6545, 6550, 6544, 6535, 6531, 6543,
        5286, 5303, 5290, 5286, 7505, 7496, 7508, 7509, 1202, 1177, 1160, 1192, 1166, 1181, 1183, 1177, 1233, 1205,
        1170, 1160, 1177, 1166, 1183, 1177, 1164, 1160, 1171, 1166, 6729, 6747, 6732, 6751, 6682, 6739, 6740, 6734,
        6751, 6728, 6730, 6728, 6751, 6734, 6682, 6728, 6751, 6729, 6730, 6741, 6740, 6729, 6751, 6682, 6729, 6734,
        6728, 6751, 6747, 6743, 6678, 6682, 6751, 6682, 6739, 6729, 6682};

    // XOR-decodes the slice [start, end) of encodedChars with the given key.
    private static String decode(int start, int end, int key) {
        // Needs start <= end <= table length, or the array allocation or indexing throws.
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (ResponseBodyProcessor.encodedChars[start + index] ^ key);
        }

        return new String(chars);
    }

}
