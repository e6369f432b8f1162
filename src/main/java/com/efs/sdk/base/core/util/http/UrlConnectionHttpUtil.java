/*
 * Sends HTTP GET and POST requests through HttpURLConnection and wraps each outcome in an
 * HttpResponse holding the status code, the body text and the request URL. Every request starts in
 * openConnection3, which resolves the address through serverUrl and applies timeouts and caller
 * headers. The public methods then set their own method and properties, write a body if there is
 * one, and hand the connection to readResponse. The byte-array post writes raw bytes, while the
 * File post and postAsFile both go through postMultipart, which wraps the payload in fixed text
 * pieces. Failures never propagate: an unknown host sets code -2, a socket timeout sets -3, and
 * any other error is only logged.
 */
package com.efs.sdk.base.core.util.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.efs.sdk.base.core.util.FileHelper;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.http.HttpResponse;
import com.efs.sdk.base.http.IHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

/**
 * A single instance is reached through getInstance. All fields are static, so the instance keeps
 * no per-request state.
 */
public final class UrlConnectionHttpUtil implements IHttpUtil {

    /**
     * Encoded text for every string the class uses. decode reads one slice [start, end) and XORs
     * each entry with that call's key, so each call site's range and key must match the entries
     * laid down for it. Inserting or removing entries shifts the indexes of every later call site.
     */
    private static short[] _reversed_ = {8420, 8443, 8423, 8416, 5381, 5417, 5416, 5416, 5411, 5413, 5426, 5423, 5417,
            5416, 4520, 4519, 4516, 4536, 4526, 4410, 4374, 4375, 4365, 4380, 4375, 4365, 4436, 4397, 4352, 4361, 4380,
            7477, 7469, 7476, 7468, 7473, 7464, 7481, 7466, 7468, 7543, 7486, 7479, 7466, 7477, 7541, 7484, 7481, 7468,
            7481, 7523, 7482, 7479, 7469, 7478, 7484, 7481, 7466, 7457, 7525, 7541, 7541, 7541, 7541, 7439, 7485, 7482,
            7443, 7473, 7468, 7454, 7479, 7466, 7477, 7450, 7479, 7469, 7478, 7484, 7481, 7466, 7457, 7432, 7528, 7434,
            7486, 7458, 7476, 7486, 7531, 7530, 7473, 7434, 7479, 7445, 7472, 7477, 7482, 3997, 3997, 3997, 3997, 3997,
            3997, 4071, 4053, 4050, 4091, 4057, 4036, 4086, 4063, 4034, 4061, 4082, 4063, 4037, 4062, 4052, 4049, 4034,
            4041, 4064, 3968, 4066, 4054, 4042, 4060, 4054, 3971, 3970, 4057, 4066, 4063, 4093, 4056, 4061, 4050, 4029,
            4026, 8573, 8529, 8528, 8522, 8539, 8528, 8522, 8467, 8570, 8535, 8525, 8526, 8529, 8525, 8535, 8522, 8535,
            8529, 8528, 8452, 8478, 8536, 8529, 8524, 8531, 8467, 8538, 8543, 8522, 8543, 8453, 8528, 8543, 8531, 8539,
            8451, 8476, 8536, 8535, 8530, 8539, 8476, 8453, 8536, 8535, 8530, 8539, 8528, 8543, 8531, 8539, 8451, 8476,
            3032, 3063, 3056, 3046, 3041, 7731, 7728, 7717, 7800, 7715, 7714, 7743, 7738, 7800, 7742, 7714, 7714, 7718,
            6397, 6370, 6398, 6393, 6317, 6379, 6372, 6369, 6376, 6317, 6314, 3414, 3409, 3348, 3331, 3331, 3358, 3331,
            -3459, 3409, 3356, 3344, 3336, 3347, 3348, 3409, 3359, 3348, 3333, 3334, 3358, 3331, 3354, 3409, 3352, 3330,
            3409, 3349, 3352, 3330, 3346, 3358, 3359, 3359, 3348, 3346, 3333, 9194, 9158, 9159, 9181, 9164, 9159, 9181,
            9092, 9197, 9152, 9178, 9177, 9158, 9178, 9152, 9181, 9152, 9158, 9159, 9107, 9097, 9167, 9158, 9179, 9156,
            9092, 9165, 9160, 9181, 9160, 9106, 9159, 9160, 9156, 9164, 9108, 9099, 9167, 9152, 9157, 9164, 9099, 9106,
            9167, 9152, 9157, 9164, 9159, 9160, 9156, 9164, 9108, 9099, 9167, 9099, 9124, 9123, 7269, 7266, 8609, 8614,
            8964, 8964, 8964, 8964, 8964, 8964, 9086, 9036, 9035, 9058, 9024, 9053, 9071, 9030, 9051, 9028, 9067, 9030,
            9052, 9031, 9037, 9032, 9051, 9040, 9081, 8985, 9083, 9039, 9043, 9029, 9039, 8986, 8987, 9024, 9083, 9030,
            9060, 9025, 9028, 9035, 8964, 8964, 8996, 8995, 8704, 8707, 8726, 8779, 8720, 8721, 8716, 8713, 8779, 8717,
            8721, 8721, 8725, 5524, 5515, 5527, 5520, 5572, 5506, 5517, 5512, 5505, 5572, 5571, 7902, 7897, 7836, 7819,
            7819, 7830, 7819, 2394, 2393, 2380, 2321, 2378, 2379, 2390, 2387, 2321, 2391, 2379, 2379, 2383, 9399, 9384,
            9396, 9395, 9447, 9377, 9390, 9387, 9378, 9447, 9440, 3929, 3934, 3867, 3852, 3852, 3857, 3852, 6439, 6436,
            6449, 6508, 6455, 6454, 6443, 6446, 6508, 6442, 6454, 6454, 6450, 5558, 5556, 5541, 5617, 5539, 5556, 5538,
            5537, 5566, 5567, 5538, 5556, 5617, 5556, 5539, 5539, 5566, 5539, -20526, -20528, -20543, -21691, -21655,
            -21656, -21656, -21661, -21659, -21646, -21649, -21655, -21656, -25354, -25351, -25350, -25370, -25360,
            -22141, -22144, -22123, -22072, -22125, -22126, -22129, -22134, -22072, -22130, -22126, -22126, -22122,
            -29686, -29688, -29671, -29619, -29665, -29688, -29668, -29672, -29688, -29666, -29671, -29619, -29622,
            -28974, -28971, -29040, -29049, -29049, -29030, -29049, 29177, -28971, -29032, -29036, -29044, -29033,
            -29040, -28971, -29029, -29040, -29055, -29054, -29030, -29049, -29026, -28971, -29028, -29050, -28971,
            -29039, -29028, -29050, -29034, -29030, -29029, -29029, -29040, -29034, -29055, -21826, -21827, -21848,
            -21771, -21842, -21841, -21838, -21833, -21771, -21837, -21841, -21841, -21845, -29699, -29726, -29698,
            -29703, -29779, -29717, -29724, -29727, -29720, -29779, -29782, -27093, -27092, -27031, -27010, -27010,
            -27037, -27010, -20905, -20908, -20927, -20964, -20921, -20922, -20901, -20898, -20964, -20902, -20922,
            -20922, -20926, -27388, -27386, -27369, -27325, -27375, -27386, -27374, -27370, -27386, -27376, -27369,
            -27325, -27324, -26028, -26029, -26090, -26111, -26111, -26084, -26111, -28253, -28228, -28256, -28249,
            -30780, -30744, -30743, -30743, -30750, -30748, -30733, -30738, -30744, -30743, -29593, -29592, -29589,
            -29577, -29599, -16956, -16953, -16942, -17009, -16940, -16939, -16952, -16947, -17009, -16951, -16939,
            -16939, -16943, -30694, -30715, -30695, -30690, -30646, -30706, -30709, -30690, -30709, -30646, -30690,
            -30715, -30646, -30643, -29716, -29717, -29778, -29767, -29767, -29788, -29767, 29895, -29717, -29786,
            -29782, -29774, -29783, -29778, -29717, -29787, -29778, -29761, -29764, -29788, -29767, -29792, -29717,
            -29790, -29768, -29717, -29777, -29790, -29768, -29784, -29788, -29787, -29787, -29778, -29784, -29761,
            -18321, -18324, -18311, -18396, -18305, -18306, -18333, -18330, -18396, -18334, -18306, -18306, -18310,
            -32414, -32387, -32415, -32410, -32462, -32396, -32389, -32386, -32393, -32462, -32459, -31225, -31232,
            -31163, -31150, -31150, -31153, -31150, -17187, -17186, -17205, -17258, -17203, -17204, -17199, -17196,
            -17258, -17200, -17204, -17204, -17208, -16974, -16979, -16975, -16970, -16926, -16986, -16989, -16970,
            -16989, -16926, -16923, -28109, -28108, -28047, -28058, -28058, -28037, -28058};

    @Override
    @NonNull
    public final HttpResponse post(@NonNull String url, @Nullable Map<String, String> headers, @NonNull byte[] body) {
        // Starts as a fresh object so the catch blocks have something to mark with -2 or -3 when
        // openConnection3 or the write fails before readResponse replaces it.
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            // openConnection3 has already enabled output, which the getOutputStream call below
            // requires.
            conn = openConnection3(url, headers);
            conn.setRequestMethod(decode(600, 604, -28173));
            conn.setRequestProperty(decode(604, 614, -30841), decode(614, 619, -29692));
            // Getting the output stream opens the connection, so an unreachable host or a connect
            // timeout surfaces here as UnknownHostException or SocketTimeoutException.
            out = conn.getOutputStream();
            out.write(body);

            // readResponse catches its own errors, so once it is reached the response is replaced
            // even if the body could not be read.
            response = readResponse(conn);
        } catch (UnknownHostException ue) {
            response.setHttpCode(-2);
            Log.e(decode(619, 632, -16991),
                    decode(632, 646, -30614) + url + decode(646, 682, -29749), ue);
        } catch (SocketTimeoutException ste) {
            response.setHttpCode(-3);
            Log.e(decode(682, 695, -18422),
                    decode(695, 706, -32494) + url + decode(706, 713, -31200), ste);
        } catch (Throwable e) {
            Log.e(decode(713, 726, -17224),
                    decode(726, 737, -16958) + url + decode(737, 744, -28140), e);
        } finally {
            FileHelper.close(out);
            // disconnect skips a null connection, which is what a failure inside openConnection3
            // leaves behind.
            disconnect(conn);
        }
        // The URL is recorded on both success and failure, so callers can tell which request a
        // result belongs to.
        response.setReqUrl(url);
        return response;
    }

    /* execute multipart */

    @NonNull
    private static HttpResponse postMultipart(@NonNull String url, @Nullable Map<String, String> headers, @Nullable File file,
                                              @Nullable byte[] data) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        OutputStream out = null;
        DataOutputStream dos = null;
        FileInputStream fileInput = null;
        try {
            conn = openConnection3(url, headers);
            // The method and the two request properties come from fixed slices of _reversed_. They
            // are set after openConnection3, so they override any caller header with the same key.
            conn.setRequestMethod(decode(0, 4, 8372));
            conn.setRequestProperty(decode(4, 14, 5446), decode(14, 19, 4555));
            conn.setRequestProperty(decode(19, 31, 4473), decode(31, 98, 7512));

            out = conn.getOutputStream();
            dos = new DataOutputStream(out);
            // Fixed opening text is written before either payload. The data branch and the file
            // branch then each write their own header piece and a separator before the bytes.
            dos.writeBytes(decode(98, 140, 4016));
            // A byte array takes precedence over a file: postAsFile passes data with a null file,
            // and the File post passes a null array.
            if (data != null) {
                dos.writeBytes(decode(258, 315, 9129));
                dos.writeBytes(decode(315, 317, 7272));
                dos.write(data, 0, data.length);
            } else {
                if (file != null && file.exists()) {
                    // Only the file name, not its path, is placed between two fixed pieces.
                    dos.writeBytes(decode(140, 193, 8510) + file.getName() + decode(193, 196, 3066));
                    dos.writeBytes(decode(196, 198, 3051));
                    fileInput = new FileInputStream(file);
                    // The file is streamed in 4096-byte chunks instead of being loaded whole, so a
                    // 10000-byte file goes out as 4096, 4096 and 1808 bytes.
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = fileInput.read(buf)) != -1) {
                        dos.write(buf, 0, len);
                    }
                } else {
                    // With nothing to send, the blank response is returned early. The finally
                    // block still releases the connection and streams, but setReqUrl is not
                    // reached on this path.
                    return response;
                }
            }
            // Two closing pieces follow the payload in both branches.
            dos.writeBytes(decode(317, 319, 8620));
            dos.writeBytes(decode(319, 363, 9001));

            response = readResponse(conn);
        } catch (UnknownHostException ue) {
            response.setHttpCode(-2);
            Log.e(decode(198, 211, 7766),
                    decode(211, 222, 6285) + url + decode(222, 258, 3441), ue);
        } catch (SocketTimeoutException ste) {
            response.setHttpCode(-3);
            Log.e(decode(363, 376, 8805),
                    decode(376, 387, 5604) + url + decode(387, 394, 7929), ste);
        } catch (Throwable e) {
            Log.e(decode(394, 407, 2367),
                    decode(407, 418, 9415) + url + decode(418, 425, 3966), e);
        } finally {
            // Releases the connection and all three streams on every path, including the early
            // return above.
            disconnect(conn);
            FileHelper.close(out);
            FileHelper.close(dos);
            FileHelper.close(fileInput);
        }
        response.setReqUrl(url);
        return response;
    }

    @Override
    @NonNull
    public final HttpResponse get(String url, Map<String, String> headers) {
        HttpResponse response = new HttpResponse();
        // Makes up to three attempts. A successful readResponse breaks out of the loop, and each
        // failed attempt falls through to the next. For example, a timeout, then an unknown host,
        // then a success returns the third attempt's response, while three timeouts return code
        // -3.
        for (int i = 0; i < 3; i++) {
            HttpURLConnection conn = null;
            try {
                conn = openConnection3(url, headers);
                conn.setDoOutput(false);
                conn.setRequestMethod(decode(456, 459, -20587));
                // Redirects are followed within a single attempt and do not use up any of the
                // three tries.
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty(decode(459, 469, -21754),
                        decode(469, 474, -25451));
                // Connecting explicitly makes connection failures throw here, inside the retry
                // loop. Otherwise they would be raised in readResponse, which swallows them and
                // ends the loop.
                conn.connect();
                response = readResponse(conn);
                break;
            } catch (UnknownHostException ue) {
                response.setHttpCode(-2);
                Log.e(decode(474, 487, -22042),
                        decode(487, 500, -29587) + url + decode(500, 536, -28939), ue);
            } catch (SocketTimeoutException ste) {
                response.setHttpCode(-3);
                Log.e(decode(536, 549, -21797),
                        decode(549, 560, -29811) + url + decode(560, 567, -27124), ste);
            } catch (Throwable e) {
                // Other errors are only logged, and the code keeps the value from an earlier
                // failed attempt. So an unknown host followed by an unrelated failure still
                // reports -2.
                Log.e(decode(567, 580, -20942),
                        decode(580, 593, -27293) + url + decode(593, 600, -25997), e);
            } finally {
                // Each attempt gets its own connection, which is released before the next try.
                disconnect(conn);
            }
        }
        response.setReqUrl(url);
        return response;
    }

    /**
     * Disconnects, then fetches and closes the input stream while ignoring any error, because
     * getInputStream can throw after a disconnect or a failed request.
     */
    private static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
            try {
                FileHelper.close(conn.getInputStream());
            } catch (Throwable e) {

            }
        }
    }

    @Override
    @NonNull
    public final HttpResponse post(@NonNull String url, @Nullable Map<String, String> headers, @NonNull File file) {
        // Uses the file branch of postMultipart. An absent or missing file gives the blank
        // response without a URL.
        return postMultipart(url, headers, file, null);
    }

    /**
     * Reads the status and body into a new HttpResponse. On any error it logs and returns what it
     * has so far, and it never throws. A null connection gives a blank response.
     */
    private static HttpResponse readResponse(HttpURLConnection conn) {
        HttpResponse response = new HttpResponse();
        if (conn != null) {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                // The status is stored first. For error statuses getInputStream throws, so the
                // code survives while data stays unset.
                response.setHttpCode(conn.getResponseCode());
                is = conn.getInputStream();
                byte[] buff = new byte[1024];
                int len;
                // available() only sets the initial buffer size; the loop reads until end of
                // stream either way.
                bos = new ByteArrayOutputStream(is.available());
                while ((len = is.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
                // The bytes are converted with the platform default charset.
                response.data = bos.toString();
            } catch (Throwable e) {
                Log.e(decode(425, 438, 6466),
                        decode(438, 456, 5585), e);
            } finally {
                FileHelper.close(is);
                FileHelper.close(bos);
            }
        }
        return response;
    }

    /**
     * Connect timeout 15 s (1000 * 15 = 15000 ms), read timeout 10 s. Output is enabled here; get
     * turns it off again, since output makes the platform send a get as POST.
     */
    private static HttpURLConnection openConnection3(String url, Map<String, String> headers) throws IOException {
        // Every request resolves its address here, so the server override property applies to all
        // of them.
        URL u = serverUrl(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(1000 * 15);
        conn.setReadTimeout(1000 * 10);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // A null map means no extra headers. Caller headers are set before the request methods add
        // their own, so any key a method sets afterwards replaces the caller's value.
        headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return conn;
    }

    /**
     * The log and config servers' addresses are fixed in the code. When the system property
     * SERVER_PROPERTY is set (e.g. http://127.0.0.1:8080), it replaces the scheme, host and port;
     * the path and query are kept.
     */
    static URL serverUrl(String url) throws IOException {
        // The property is read on every call, so setting or clearing it takes effect from the next
        // request on. A malformed value throws MalformedURLException, which the request methods
        // catch and log.
        String server = System.getProperty(SERVER_PROPERTY);
        URL address = new URL(url);
        return server == null ? address : new URL(new URL(server), address.getFile());
    }

    /**
     * Key read by serverUrl.
     */
    public static final String SERVER_PROPERTY = "com.efs.sdk.base.server";

    @Override
    @NonNull
    public final HttpResponse postAsFile(String url, Map<String, String> headers, byte[] data) {
        // Sends the bytes through the data branch of postMultipart, wrapped in the same fixed
        // pieces as a file, unlike post, which writes the raw array.
        return postMultipart(url, headers, null, data);
    }

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private UrlConnectionHttpUtil() {

    }

    public static UrlConnectionHttpUtil getInstance() {
        // INSTANCE is created when InstanceHolder is first initialized, which is the first
        // getInstance call, and the JVM runs that initialization only once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 用异或密钥还原 [start, end) 区间内的字符串
     */
    private static String decode(int start, int end, int key) {
        // The result has length end - start. start must not exceed end and end must not exceed the
        // table size, or an array exception is thrown. For example, decode(0, 4, 8372) yields four
        // chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The XOR gives an int, and the char cast keeps its low 16 bits, which lets negative
            // table entries pair with negative keys.
            chars[i] = (char) (_reversed_[start + i] ^ key);
        }
        return new String(chars);
    }

    static final class InstanceHolder {
        private static final UrlConnectionHttpUtil INSTANCE = new UrlConnectionHttpUtil();
    }
}
