/*
 * Runs HTTP POST and GET requests on a new background thread per call and delivers the response
 * body as a String to a PostCallback on the Android main thread. The public post, postCommon and
 * get overloads only fill in default timeouts and an optional header list before delegating to
 * postAsync or getCore. Those two methods open an HttpURLConnection, apply the headers, read the
 * body only on HTTP 200, and then hand the result back through a main-looper Handler. Header is
 * the name/value pair used for custom request headers.
 */
package com.ec.union.ecu.spg.tool;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NetTool {

    /**
     * 新建 Header List 的工具类
     */
    public static class Header {
        /**
         * Character data for toString, stored as shorts that decode XORs with a per-range key; the
         * two ranges used, [0,19) and [19,34), together cover all 34 entries.
         */
        private static short[] ENCODED = {16681, 16644, 16640, 16645, 16644, 16659, 16666, 16649, 16644, 16640, 16645, 16644,
                16659, 16687, 16640, 16652, 16644, 16732, 16710, 22305, 22317, 22373, 22376, 22380, 22377, 22376, 22399,
                22363, 22380, 22369, 22392, 22376, 22320, 22314};
        /**
         * Public and mutable; a null or empty headerName makes postAsync and getCore skip this
         * header, while a null headerValue is still passed to setRequestProperty.
         */
        public String headerName;
        public String headerValue;

        public Header(String headerName, String headerValue) {
            this.headerName = headerName;
            this.headerValue = headerValue;
        }

        @Override
        public String toString() {
            // Places headerName and headerValue each inside single quotes, after two decoded
            // fragments, and ends with a closing brace.
            return decode(0, 19, 16737) + headerName + "'" + decode(19, 34, 22285) + headerValue + "'}";
        }

        // 按异或密钥还原 ENCODED 中 [start, end) 区间的字符
        private static String decode(int start, int end, int key) {
            // Each char is the low 16 bits of ENCODED[i] XOR key; start must not exceed end and
            // end must not exceed the array length, otherwise the allocation or the array read
            // throws.
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (ENCODED[start + i] ^ key);
            }
            return new String(chars);
        }
    }


    /**
     * Shared by the POST and GET paths; message is the response body on HTTP 200 and an empty
     * string otherwise, including after any exception.
     */
    public interface PostCallback {
        public void callback(String message);
    }


    /**
     * 可自定义请求头的 Post
     */
    public static void post(final String url, final String data, final List<Header> headerList, int connectTimeOut, int readTimeOut, final PostCallback callback) {
        // Wraps the caller's callback in one that null-checks it; postAsync null-checks too, so
        // the wrapper adds no other behavior.
        NetTool.postAsync(url, data, headerList, connectTimeOut, readTimeOut, new PostCallback() {
            @Override
            public void callback(String message) {
                if (callback != null) {
                    callback.callback(message);
                }
            }
        });
    }

    /**
     * 可自定义请求头的 Post
     */
    public static void post(final String url, final String data, final List<Header> headerList, final PostCallback callback) {
        // Defaults to a 10000 ms connect timeout and a 13000 ms read timeout.
        NetTool.post(url, data, headerList, 10000, 13000, callback);
    }

    /**
     * 可自定义请求头的 Post
     */
    public static void postCommon(final String url, final String data, final List<Header> headerList, final PostCallback callback) {
        // Unlike post, passes the callback straight through and uses 10000 ms for both timeouts.
        NetTool.postAsync(url, data, headerList, 10000, 10000, callback);
    }

    /**
     * 无自定义请求头的 Post
     */
    public static void postCommon(final String url, final String data, int connectTimeOut, int readTimeOut, final PostCallback callback) {
        // A null header list means only the connection's default request headers are sent.
        NetTool.postAsync(url, data, null, connectTimeOut, readTimeOut, callback);
    }

    /**
     * 无自定义请求头的 Post
     */
    public static void postCommon(final String url, final String data, final PostCallback callback) {
        NetTool.postAsync(url, data, null, 10000, 10000, callback);
    }

    /**
     * 核心 Post 方法, 在子线程中请求, 结果回调到主线程
     */
    private static void postAsync(final String url, final String data, final List<Header> headerList, final int connectTimeOut, final int readTimeOut, final PostCallback callback) {
        // A null url returns at once without starting a thread, so the callback is never invoked;
        // a malformed non-null url instead fails inside the thread and yields an empty result.
        if (url != null) {
            new Thread() {
                // Per-thread character data: range [0,4) gives the request method and range [4,11)
                // the text placed between the url and the response code in the log line.
                private final short[] encoded = {-19897, -19880, -19900, -19901, -9593, -4309, -5150, -5817, -7394, -14965,
                        -16976};

                @Override
                public void run() {
                    // Starts empty so that an exception or a non-200 status reports "" to the
                    // callback.
                    String result = "";
                    HttpURLConnection conn = null;
                    try {
                        URL u = new URL(url);
                        conn = (HttpURLConnection) u.openConnection();
                        // 设置超时时间
                        conn.setConnectTimeout(connectTimeOut);
                        conn.setReadTimeout(readTimeOut);
                        // 设置输入数据
                        conn.setDoInput(true);
                        // 设置输出数据
                        conn.setDoOutput(true);
                        // 设置请求方式
                        conn.setRequestMethod(decode(0, 4, -19945));
                        // 不使用缓存
                        conn.setUseCaches(false);

                        // 遍历设置请求头
                        if (headerList != null && !headerList.isEmpty()) {
                            // Headers are applied in list order, and setRequestProperty replaces
                            // an earlier value with the same name, so a later duplicate wins.
                            for (Header h : headerList) {
                                if (!TextUtils.isEmpty(h.headerName)) {
                                    conn.setRequestProperty(h.headerName, h.headerValue);
                                }
                            }
                        }

                        // 获取输出流并写出数据
                        OutputStream os = conn.getOutputStream();
                        // getBytes uses the platform default charset and no Content-Type is set
                        // here, so callers that need one must pass it as a Header; a null data
                        // throws here and is caught below, giving an empty result.
                        os.write(data.getBytes());
                        // 执行刷新操作
                        os.flush();
                        // 执行关闭操作
                        os.close();

                        // 通过返回响应码
                        int responseCode = conn.getResponseCode();
                        // Every response code is logged, including non-200 ones, before the status
                        // check.
                        LogTool.i(url + decode(4, 11, -17014) + responseCode);

                        // 如果返回码是200
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            // 获取输入流
                            InputStream is = conn.getInputStream();
                            // InputStreamReader uses the default charset and readLine drops line
                            // terminators, so a body "a\nb" arrives as "ab".
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            StringBuffer sb = new StringBuffer();
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            result = sb.toString();
                            // 关闭流
                            br.close();
                            is.close();
                        }
                    } catch (Exception e) {
                        // result is assigned only after the whole body is read, so a failure
                        // before that leaves it empty, while a failure while closing the streams
                        // still delivers the body already read.
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            // Runs on every path where a connection was opened, whether or not the
                            // request succeeded.
                            conn.disconnect();
                        }
                    }

                    // Copied into an effectively final local so the Runnable below can capture it.
                    String fResult = result;
                    // Posting to the main looper makes the callback run on the UI thread after the
                    // network work is done; results from several requests arrive in the order
                    // their posts reach the queue, not in call order.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(fResult);
                            }
                        }
                    });
                }

                // 按异或密钥还原 encoded 中 [start, end) 区间的字符
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encoded[start + i] ^ key);
                    }
                    return new String(chars);
                }
            }.start();
        }
    }

    /**
     * 无自定义请求头的 Get
     */
    public static void get(final String url, final PostCallback callback) {
        // The GET overloads default both timeouts to 5000 ms.
        NetTool.getCore(url, null, 5000, 5000, callback);
    }


    /**
     * 带自定义请求头的 Get
     */
    public static void get(final String url, final List<Header> headerList, final PostCallback callback) {
        NetTool.getCore(url, headerList, 5000, 5000, callback);
    }

    public static void get(final String url, final int connectTimeout, final int readTimeout, final PostCallback callback) {
        NetTool.getCore(url, null, connectTimeout, readTimeout, callback);
    }

    /**
     * 核心 Get 方法
     * @param headerList 自定义请求头List
     * @param connectTimeout 连接超时时间
     * @param readTimeOut 读取超时时间
     */
    public static void getCore(final String url, final List<Header> headerList, final int connectTimeout, final int readTimeOut, final PostCallback callback) {
        // Same flow as postAsync except that no body is written; a null url likewise starts no
        // thread and never calls the callback.
        if (url != null) {
            new Thread(new Runnable() {
                // Range [0,3) gives the request method and range [3,10) the separator used in the
                // log line.
                private final short[] encoded = {-16512, -16510, -16493, -15053, -3937, -2986, -2317, -854, -9665, -24060};

                @Override
                public void run() {
                    String result = "";

                    HttpURLConnection conn = null;
                    try {
                        URL u = new URL(url);
                        conn = (HttpURLConnection) u.openConnection();
                        // 设置超时时间
                        conn.setConnectTimeout(connectTimeout);
                        conn.setReadTimeout(readTimeOut);
                        // 设置输入数据
                        conn.setDoInput(true);
                        // 不输出数据
                        conn.setDoOutput(false);
                        // 设置请求方式
                        conn.setRequestMethod(decode(0, 3, -16441));
                        // 不使用缓存
                        conn.setUseCaches(false);

                        // 自定义请求头
                        if (headerList != null && !headerList.isEmpty()) {
                            for (Header h : headerList) {
                                if (!TextUtils.isEmpty(h.headerName)) {
                                    conn.setRequestProperty(h.headerName, h.headerValue);
                                }
                            }
                        }

                        // 通过返回响应码
                        int responseCode = conn.getResponseCode();
                        // Logs the code before the 200 check, exactly like the POST path, so
                        // failed statuses are visible even though the callback only gets "".
                        LogTool.i(url + decode(3, 10, -24002) + responseCode);

                        // 如果返回码是200
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            // 获取输入流
                            InputStream is = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            StringBuffer sb = new StringBuffer();
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            result = sb.toString();
                            // 关闭流
                            br.close();
                            is.close();
                        }
                    } catch (Exception e) {
                        // As with POST, a failure before result is assigned leaves the callback
                        // with an empty string.
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    String fResult = result;
                    // Delivers on the main thread even when the request failed, so callers must
                    // treat "" as the failure signal.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(fResult);
                            }
                        }
                    });
                }

                // 按异或密钥还原 encoded 中 [start, end) 区间的字符
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encoded[start + i] ^ key);
                    }
                    return new String(chars);
                }
            }).start();
        }
    }
}
