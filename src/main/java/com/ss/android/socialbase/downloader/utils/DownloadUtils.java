/*
 * Static helpers for the downloader. They turn thrown errors into BaseException codes, create the
 * target file, and finish a download by checking the MD5 and moving the temporary file into place.
 * They also build range request headers, read response headers, choose storage directories and
 * answer process and network questions. Every literal text they use (messages, header names,
 * regexes, setting keys, formats) comes from decodeString, which XORs a slice of encodedStrings
 * with a key. A failed call usually goes throwDownloadException, then throwMappedException, then
 * throwForIOException, and always ends in a throw. handleDownloadComplete and notifyCallbacks
 * share downloadingFlags and pendingCallbacks, and both lock on downloadingFlags, so only one
 * completion runs per download id at a time.
 */
package com.ss.android.socialbase.downloader.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.ttmd5.TTMd5;
import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.depend.DownloadStatusHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ExtraInfoException;
import com.ss.android.socialbase.downloader.exception.HttpStatusException;
import com.ss.android.socialbase.downloader.impls.DownloadEngineFactory;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.ChunkFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONObject;

public class DownloadUtils {
    /**
     * Null until isDownloaderProcess first runs; after that it holds that answer for the life of
     * the process and the process name is not looked up again.
     */
    private static Boolean cachedIsDownloaderProcess;
    /**
     * Written by getCurrentProcessName. While it is null or empty, every call to that method looks
     * the name up again.
     */
    private static String cachedProcessName;
    /**
     * Holds the download ids whose completion is in progress in handleDownloadComplete. This
     * object is also the lock that guards both this array and pendingCallbacks. notifyCallbacks
     * removes an id's entry when that completion reports its outcome.
     */
    private static volatile SparseArray<Boolean> downloadingFlags;
    /**
     * Callbacks from calls to handleDownloadComplete that arrived while the same id was already
     * completing, keyed by id. notifyCallbacks hands each of them the outcome of the running call,
     * then drops the list.
     */
    private static volatile SparseArray<List<DownloadCallback>> pendingCallbacks;
    /**
     * Filled from the first Context passed to getConnectivityManager and reused for every later
     * context. The field is not synchronized.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * Lowercase hex digits; bytesToHexRange indexes this array with a value from 0 to 15, one
     * nibble of a byte.
     */
    private static final char[] HEX_DIGITS;
    /**
     * Compiled the first time extractFileName needs it; extractFileName tries this pattern first.
     */
    private static Pattern fileNamePattern;
    /**
     * Compiled lazily and used by extractFileName only when the first pattern finds no match.
     */
    private static Pattern fileNameAltPattern;
    private static final Pattern regexPattern;
    /**
     * Null until isMainProcess first runs, then that method's cached answer.
     */
    private static Boolean cachedIsMainProcess;
    /**
     * The simple class name, used as the log tag in every Log and DownloadLogger call here.
     */
    private static final String TAG;
    /**
     * Read only by decodeString. Each text used in this class is a start-inclusive, end-exclusive
     * slice of this table together with an XOR key. The static initializer calls decodeString, so
     * this initializer must stay above the static block in the source.
     */
    private static short[] encodedStrings = {6784, 6788, 6898, 6858, 6789, 6798, 6788, 6787, 6798, 6788, 6790, 6898, 6858, 6789,
            6791, 6798, 6788, 6785, 6798, 6788, 6898, 6858, 6789, 2885, 2921, 2920, 2930, 2915, 2920, 2930, 2859, 2890,
            2915, 2920, 2913, 2930, 2926, 7473, 7485, 7484, 7484, 7479, 7473, 7462, 7483, 7460, 7483, 7462, 7467, 2441,
            2456, 2445, 2449, 2521, 2452, 2444, 2442, 2445, 2521, 2459, 2460, 2521, 2455, 2454, 2445, 2521, 2460, 2452,
            2441, 2445, 2432, 8203, 8218, 8207, 8211, 8283, 8210, 8200, 8283, 8257, 8286, 8200, 8279, 8283, 8203, 8218,
            8207, 8211, 8283, 8210, 8200, 8283, 8223, 8210, 8201, 8222, 8216, 8207, 8212, 8201, 8194, 8257, 8286, 8249,
            8257, 8100, 8123, 8127, 8084, 8102, 8096, 8111, 8098, 8121, 8084, 8109, 8106, 8098, 8103, 8110, 8111, 8414,
            8405, 8397, 8404, 8406, 8405, 8411, 8414, 8346, 8393, 8411, 8396, 8415, 8426, 8411, 8398, 8402, 8346, 8414,
            8403, 8392, 8415, 8409, 8398, 8405, 8392, 8387, 8346, 8409, 8411, 8404, 8346, 8404, 8405, 8398, 8346, 8409,
            8392, 8415, 8411, 8398, 8415, 8414, 8320, 4448, 4459, 4467, 4458, 4456, 4459, 4453, 4448, 4388, 4471, 4453,
            4466, 4449, 4436, 4453, 4464, 4460, 4388, 4448, 4461, 4470, 4449, 4455, 4464, 4459, 4470, 4477, 4388, 4455,
            4453, 4458, 4388, 4458, 4459, 4464, 4388, 4455, 4470, 4449, 4453, 4464, 4449, 4448, 4414, 7424, 7435, 7443,
            7434, 7432, 7435, 7429, 7424, 7492, 7447, 7429, 7442, 7425, 7476, 7429, 7440, 7436, 7492, 7424, 7437, 7446,
            7425, 7431, 7440, 7435, 7446, 7453, 7492, 7431, 7429, 7434, 7492, 7434, 7435, 7440, 7492, 7431, 7446, 7425,
            7429, 7440, 7425, 7424, 7518, 4515, 4520, 4528, 4521, 4523, 4520, 4518, 4515, 4583, 4532, 4518, 4529, 4514,
            4503, 4518, 4531, 4527, 4583, 4526, 4532, 4583, 4521, 4520, 4531, 4583, 4515, 4526, 4533, 4514, 4516, 4531,
            4520, 4533, 4542, 4605, 4535, 4518, 4531, 4527, 4602, 752, 763, 739, 762, 760, 763, 757, 752, 692, 743, 757,
            738, 753, 708, 757, 736, 764, 692, 765, 743, 692, 762, 763, 736, 692, 752, 765, 742, 753, 759, 736, 763,
            742, 749, 686, 3277, 3297, 3296, 3322, 3307, 3296, 3322, 3235, 3274, 3303, 3325, 3326, 3297, 3325, 3303,
            3322, 3303, 3297, 3296, 3415, 3414, 3396, 3343, 3354, 9707, 9696, 9720, 9697, 9699, 9696, 9710, 9707, 9680,
            9707, 9702, 9725, 6931, 6942, 6917, 6952, 6937, 6934, 6938, 6930, 7737, 825, 879, 507, 429, 507, 429, 507,
            429, 2219, 2301, 2208, 2298, 2302, 821, 814, 803, 818, 804, 887, 830, 804, 887, 825, 802, 827, 827, 1673,
            1682, 1695, 1678, 1688, 1739, 1666, 1688, 1739, 1669, 1694, 1671, 1671, 1656, 1623, 1564, 1660, 1616, 1605,
            1618, 1625, 4219, 4185, 4185, 4191, 4170, 4174, 4119, 4223, 4180, 4185, 4181, 4190, 4179, 4180, 4189, 2376,
            2373, 2372, 2383, 2389, 2376, 2389, 2392, 1552, 1547, 1542, 1559, 1537, 1615, 1623, 1537, 1631, 5443, 5488,
            5503, 5494, 5492, 964, 918, 901, 906, 899, 897, 964, 935, 913, 918, 918, 897, 906, 912, 939, 898, 898, 919,
            897, 912, 990, 1723, 1758, 1781, 1791, 1748, 1789, 1789, 1768, 1790, 1775, 1697, 7568, 7580, 7630, 7645,
            7634, 7643, 7641, 7580, 7553, 7580, 6465, 6490, 6487, 6470, 6480, 6430, 6406, 6480, 6414, 6406, 6480, 1223,
            1230, 1217, 1227, 1219, 1226, 1275, 1226, 1218, 1247, 1276, 1230, 1241, 1226, 1260, 1230, 1219, 1219, 1229,
            1230, 1228, 1220, 1167, 1222, 1227, 1173, 7827, 7809, 7830, 7813, 7846, 7817, 7820, 7813, 7841, 7827, 7860,
            7809, 7826, 7815, 7813, 7828, 7854, 7809, 7821, 7813, 7872, 7828, 7809, 7826, 7815, 7813, 7828, 7854, 7809,
            7821, 7813, 7872, 7817, 7827, 7872, 2952, 2945, 2963, 3008, 2945, 2958, 2959, 2964, 2952, 2949, 2962, 3008,
            2963, 2945, 2957, 2949, 3008, 2964, 2945, 2963, 2955, 3008, 2953, 2963, 3008, 2963, 2945, 2966, 2953, 2958,
            2951, 3008, 2964, 2949, 2957, 2960, 3008, 2950, 2953, 2956, 2949, 3333, 3351, 3328, 3347, 3362, 3347, 3355,
            3334, 3376, 3359, 3354, 3347, 3365, 3330, 3351, 3330, 3331, 3333, 3387, 3351, 3334, 3414, 3334, 3331, 3330,
            3414, 3359, 3346, 3404, 7434, 7455, 7436, 7449, 7451, 7434, 7480, 7447, 7442, 7451, 7518, 7451, 7430, 7447,
            7437, 7434, 4398, 4415, 4407, 4394, 4380, 4403, 4406, 4415, 4474, 4404, 4405, 4398, 4474, 4415, 4386, 4403,
            4393, 4398, 4474, 4470, 4474, 4398, 4411, 4392, 4413, 4415, 4398, 4380, 4403, 4406, 4415, 4474, 4415, 4386,
            4403, 4393, 4398, 4393, 4474, 4411, 4404, 4414, 4474, 4407, 4414, 4463, 4474, 4409, 4402, 4415, 4409, 4401,
            4474, 4396, 4411, 4406, 4403, 4414, 2441, 2434, 2458, 2435, 2433, 2434, 2444, 2441, 2482, 2443, 2436, 2435,
            2436, 2462, 2437, 2482, 2446, 2437, 2440, 2446, 2438, 2482, 2457, 2457, 2432, 2441, 2520, 9433, 9430, 9415,
            9440, 9433, 9430, 9427, 9434, 9440, 9421, 9434, 9425, 9438, 9426, 9434, 9440, 9433, 9438, 9430, 9427, 9434,
            9435, 1218, 1248, 1263, 1190, 1269, 1185, 1266, 1248, 1271, 1252, 1185, 1269, 1257, 1252, 1185, 1269, 1252,
            1260, 1265, 1185, 1253, 1262, 1270, 1263, 1261, 1262, 1248, 1253, 1252, 1253, 1185, 1255, 1256, 1261, 1252,
            1193, 1188, 1266, 1198, 1188, 1266, 1192, 1185, 1269, 1262, 1185, 1269, 1257, 1252, 1185, 1269, 1248, 1267,
            1254, 1252, 1269, 1185, 1255, 1256, 1261, 1252, 1193, 1188, 1266, 1198, 1188, 1266, 1192, 5431, 5413, 5426,
            5409, 5378, 5421, 5416, 5409, 5381, 5431, 5392, 5413, 5430, 5411, 5409, 5424, 5386, 5413, 5417, 5409, 5476,
            5424, 5420, 5430, 5419, 5427, 5413, 5414, 5416, 5409, 5476, 4702, 4684, 4699, 4680, 4715, 4676, 4673, 4680,
            4716, 4702, 4729, 4684, 4703, 4682, 4680, 4697, 4707, 4684, 4672, 4680, 1831, 1797, 1802, 1859, 1808, 1860,
            1815, 1797, 1810, 1793, 1860, 1808, 1804, 1793, 1860, 1808, 1793, 1801, 1812, 1860, 1792, 1803, 1811, 1802,
            1800, 1803, 1797, 1792, 1793, 1792, 1860, 1794, 1805, 1800, 1793, 1868, 1857, 1815, 1867, 1857, 1815, 1869,
            1860, 1808, 1803, 1860, 1808, 1804, 1793, 1860, 1808, 1797, 1814, 1795, 1793, 1808, 1860, 1794, 1805, 1800,
            1793, 1868, 1857, 1815, 1867, 1857, 1815, 1869, 1860, 1798, 1793, 1799, 1797, 1809, 1815, 1793, 1860, 1808,
            1793, 1801, 1812, 1826, 1805, 1800, 1793, 1860, 1805, 1815, 1860, 1802, 1803, 1808, 1860, 1793, 1820, 1805,
            1815, 1808, 1860, 1797, 1802, 1792, 1860, 1808, 1797, 1814, 1795, 1793, 1808, 1860, 1794, 1805, 1800, 1793,
            1860, 1805, 1815, 1860, 1793, 1820, 1805, 1815, 1808, 1860, 1798, 1809, 1808, 1860, 1801, 1792, 1873, 1860,
            1810, 1793, 1814, 1805, 1794, 1821, 1860, 1805, 1802, 1810, 1797, 1800, 1805, 1792, 1860, 1886, 1857, 1815,
            6143, 6126, 6118, 6139, 6093, 6114, 6119, 6126, 6059, 6114, 6136, 6059, 6117, 6116, 6143, 6059, 6126, 6131,
            6114, 6136, 6143, 6059, 6122, 6117, 6127, 6059, 6143, 6122, 6137, 6124, 6126, 6143, 6059, 6125, 6114, 6119,
            6126, 6059, 6114, 6136, 6059, 6126, 6131, 6114, 6136, 6143, 6059, 6121, 6142, 6143, 6059, 6118, 6127, 6078,
            6059, 6141, 6126, 6137, 6114, 6125, 6130, 6059, 6114, 6117, 6141, 6122, 6119, 6114, 6127, 6055, 6059, 6127,
            6126, 6119, 6126, 6143, 6126, 6059, 6143, 6122, 6137, 6124, 6126, 6143, 6059, 6125, 6114, 6119, 6126, 6059,
            6125, 6122, 6114, 6119, 6126, 6127, 2670, 2671, 2662, 2671, 2686, 2671, 2602, 2686, 2667, 2680, 2669, 2671,
            2686, 2650, 2667, 2686, 2658, 2602, 2668, 2659, 2662, 2671, 2602, 2671, 2674, 2659, 2681, 2686, 2671, 2670,
            2602, 2685, 2659, 2686, 2658, 2602, 2663, 2670, 2623, 2602, 2665, 2658, 2671, 2665, 2657, 2602, 2659, 2660,
            2684, 2667, 2662, 2659, 2670, 2602, 2681, 2686, 2667, 2686, 2687, 2681, 2608, 9094, 9124, 9131, 9186, 9137,
            9189, 9142, 9124, 9139, 9120, 9189, 9137, 9133, 9120, 9189, 9137, 9120, 9128, 9141, 9189, 9121, 9130, 9138,
            9131, 9129, 9130, 9124, 9121, 9120, 9121, 9189, 9123, 9132, 9129, 9120, 9197, 9184, 9142, 9194, 9184, 9142,
            9196, 9189, 9137, 9130, 9189, 9137, 9133, 9120, 9189, 9137, 9124, 9143, 9122, 9120, 9137, 9189, 9123, 9132,
            9129, 9120, 9197, 9184, 9142, 9194, 9184, 9142, 9196, 9189, 9127, 9120, 9126, 9124, 9136, 9142, 9120, 9189,
            9137, 9120, 9128, 9141, 9091, 9132, 9129, 9120, 9189, 9132, 9142, 9189, 9131, 9130, 9137, 9189, 9120, 9149,
            9132, 9142, 9137, 8983, 8987, 8964, 8973, 9010, 8989, 8984, 8977, 9010, 8966, 8987, 8985, 9009, 8972, 8989,
            8967, 8960, 9010, 8989, 8984, 8977, 8995, 8989, 8960, 8988, 8999, 8981, 8985, 8977, 9018, 8981, 8985, 8977,
            9038, 9044, 8977, 8972, 8989, 8967, 8960, 9010, 8989, 8984, 8977, 9038, 5521, 5573, 5584, 5571, 5590, 5588,
            5573, 5623, 5592, 5597, 5588, 5515, 5522, 5511, 5524, 5505, 5507, 5522, 5558, 5511, 5522, 5518, 5574, 5504,
            5519, 5514, 5507, 5574, 5507, 5534, 5519, 5525, 5522, 5525, 5574, 5508, 5523, 5522, 5574, 5524, 5507, 5511,
            5506, 5579, 5513, 5512, 5514, 5535, 1764, 1734, 1737, 1664, 1747, 1671, 1732, 1736, 1751, 1758, 1671, 1747,
            1743, 1730, 1671, 1730, 1759, 1742, 1748, 1747, 1671, 1729, 1742, 1739, 1730, 1679, 1666, 1748, 1672, 1666,
            1748, 1678, 1671, 1747, 1736, 1671, 1747, 1743, 1730, 1671, 1747, 1734, 1749, 1728, 1730, 1747, 1671, 1729,
            1742, 1739, 1730, 1679, 1666, 1748, 1672, 1666, 1748, 1678, 2790, 565, 552, 548, 546, 561, 527, 548, 568,
            546, 575, 548, 548, 572, 565, 527, 574, 565, 548, 527, 547, 544, 565, 565, 564, 6347, 302, 309, 312, 297,
            319, 7795, 7762, 7748, 7747, 7774, 7769, 7766, 7747, 7774, 7768, 7769, 7703, 7696, 8725, 8722, 8790, 8795,
            8768, 8791, 8785, 8774, 8797, 8768, 8779, 8722, 8785, 8787, 8796, 8796, 8797, 8774, 8722, 8784, 8791, 8722,
            8785, 8768, 8791, 8787, 8774, 8791, 8790, 1555, 1567, 1536, 1545, 1590, 1561, 1564, 1557, 1610, 1616, 1539,
            1538, 1555, 1590, 1561, 1564, 1557, 1610, 5363, 5303, 5302, 5280, 5287, 5269, 5306, 5311, 5302, 5353, 3880,
            3849, 3871, 3864, 3845, 3842, 3853, 3864, 3845, 3843, 3842, 3916, 3915, 1210, 1213, 1272, 1253, 1268, 1262,
            1257, 1262, 1213, 1279, 1256, 1257, 1213, 1268, 1262, 1213, 1263, 1272, 1276, 1273, 1200, 1266, 1267, 1265,
            1252, 4846, 4802, 4829, 4820, 4843, 4804, 4801, 4808, 4670, 4643, 4647, 4655, 4714, 4645, 4671, 4670, 7889,
            7916, 7912, 7904, 7848, 7914, 7920, 7921, 5368, 5332, 5333, 5327, 5342, 5333, 5327, 5270, 5353, 5338, 5333,
            5340, 5342, 4432, 4427, 4422, 4439, 4417, 4370, 4378, 4462, 4438, 4377, 4379, 4383, 4378, 4462, 4438, 4377,
            4379, 4381, 4462, 4438, 4377, 4160, 4187, 4182, 4167, 4177, 4098, 4106, 4222, 4166, 4105, 4107, 4111, 4106,
            4222, 4166, 4105, 4107, 4109, 4222, 4166, 4105, 6639, 6654, 6637, 6636, 6650, 6591, 6652, 6640, 6641, 6635,
            6650, 6641, 6635, 6578, 6643, 6650, 6641, 6648, 6635, 6647, 6591, 6649, 6637, 6640, 6642, 6591, 6652, 6640,
            6641, 6635, 6650, 6641, 6635, 6578, 6637, 6654, 6641, 6648, 6650, 6591, 6649, 6654, 6646, 6643, 6650, 6651,
            6591, 9553, 1347, 1362, 1345, 1344, 1366, 1299, 1370, 1373, 1344, 1351, 1362, 1373, 1360, 1366, 1299, 1375,
            1366, 1373, 1364, 1351, 1371, 1299, 1365, 1362, 1370, 1375, 1366, 1367, 1299, 1348, 1370, 1351, 1371, 1299,
            8470, 8470, 8463, 8454, 8535, 8514, 8449, 8458, 8455, 8449, 8457, 8514, 8449, 8461, 8454, 8455, 8514, 8543,
            8514, 8839, 8843, 6390, 6399, 6318, 6331, 6390, 6394, 6383, 6392, 6387, 2212, 2221, 2300, 2281, 2215, 2214,
            2237, 2281, 2212, 2216, 2237, 2218, 2209, 8342, 8351, 8398, 8411, 8350, 8342, 8331, 8335, 8322, 7639, 7639,
            7630, 7623, 7574, 7555, 7637, 7622, 7633, 7632, 7626, 7628, 7629, 7555, 7629, 7628, 7639, 7555, 7632, 7638,
            7635, 7635, 7628, 7633, 7639, 5586, 5586, 5579, 5570, 5523, 5510, 5586, 5575, 5569, 5510, 5590, 5575, 5588,
            5589, 5571, 5588, 5510, 5571, 5588, 5588, 5577, 5588, 7694, 7681, 7684, 7693, 7752, 7686, 7687, 7708, 7752,
            7693, 7696, 7681, 7707, 7708, 5250, 5248, 5265, 5317, 5251, 5260, 5257, 5248, 5317, 5256, 5249, 5328, 5317,
            5248, 5271, 5271, 5258, 5271, 1862, 1885, 1880, 1885, 1884, 1860, 1885, 1811, 1878, 1857, 1857, 1884, 1857,
            9673, 9670, 9687, 9712, 9672, 9674, 9691, 9712, 9671, 9691, 9691, 9695, 9712, 9693, 9674, 9692, 9695, 9712,
            9671, 9674, 9678, 9675, 9712, 9670, 9672, 9665, 9664, 9693, 9674, 9712, 9676, 9678, 9692, 9674, 2709, 6468,
            6479, 6487, 6478, 6476, 6479, 6465, 6468, 6527, 6468, 6473, 6482, 4170, 4173, 4176, 4220, 4167, 4166, 4176,
            4160, 3817, 3784, 3806, 3801, 3780, 3779, 3788, 3801, 3780, 3778, 3779, 3725, 3722, 7229, 7226, 7295, 7266,
            7283, 7273, 7278, 7273, 7226, 7288, 7279, 7278, 7226, 7283, 7273, 7226, 7291, 7226, 7294, 7283, 7272, 7295,
            7289, 7278, 7285, 7272, 7267, 8793, 8830, 8822, 8819, 8826, 8827, 8767, 8811, 8816, 8767, 8828, 8816, 8815,
            8806, 8767, 8825, 8810, 8819, 8819, 8767, 8828, 8816, 8817, 8811, 8826, 8817, 8811, 8812, 8767, 8825, 8813,
            8816, 8818, 8767, 8760, 2949, 2946, 3030, 3021, 2946, 2949, 6675, 6676, 6769, 6732, 6724, 6737, 6743, 6720,
            6737, 6736, 6676, 6744, 6737, 6746, 6739, 6720, 6748, 6670, 6676, 7095, 7126, 7156, 7139, 7138, 7158, 7163,
            7085, 7095, 6898, 6895, 6883, 6885, 6902, 6856, 6883, 6883, 6905, 6898, 6883, 6856, 6887, 6885, 6904, 6883,
            6898, 6900, 6883, 6856, 6883, 6910, 6906, 6898, 6904, 6882, 6883, 6574, 6572, 6581, 6566, 6533, 6570, 6575,
            6566, 6642, 6649, 6627, 6576, 6577, 6560, 6649, 7472, 7540, 7541, 7523, 7524, 7466, 8303, 8301, 8308, 8295,
            8260, 8299, 8302, 8295, 8240, 8248, 8226, 8305, 8304, 8289, 8248, 8853, 8913, 8912, 8902, 8897, 8847, 6299,
            6303, 6300, 7990, 7967, 7938, 7954, 7961, 7956, 7956, 7957, 7966, 1548, 1626, 1543, 1629, 1625, 4321, 4320,
            4329, 4320, 4337, 4320, 4291, 4332, 4329, 4320, 4287, 4261, 1572, 5547, 5621, 5630, 5606, 5631, 5629, 5630,
            5616, 5621, 5620, 5603, 980, 991, 962, 985, 988, 978, 979, 8465, 8503, 8484, 8491, 8502, 8483, 8480, 8503,
            8552, 8448, 8491, 8486, 8490, 8481, 8492, 8491, 8482, 3634, 3641, 3624, 3627, 3635, 3630, 3639, 3708, 3634,
            3635, 3624, 3708, 3645, 3626, 3645, 3637, 3632, 3645, 3646, 3632, 3641, 1218, 1225, 1233, 1224, 1226, 1225,
            1223, 1218, 1163, 1234, 1221, 1172, 1175, 1163, 1175, 1163, 1175, 1171, 9713, 9722, 9698, 9723, 9721, 9722,
            9716, 9713, 9656, 9697, 9718, 9639, 9636, 9656, 9636, 9656, 9636, 9632, 3569, 3571, 3556, 3577, 3558, 3577,
            3556, 3561, 738, 704, 733, 721, 727, 705, 705, 8092, 8094, 8067, 8079, 8073, 8095, 8095, 8098, 8077, 8065,
            8073, 8140, 8145, 8140, 7626, 7629, 7631, 7629, 7622, 7627, 7572, 7572, 7618, 7631, 7645, 7642, 7566, 7619,
            7617, 7626, 7623, 7624, 7639, 7566, 7623, 7645, 7566, 7627, 7619, 7642, 7646, 7639, 7554, 7566, 7645, 7617,
            7566, 7620, 7643, 7645, 7642, 7566, 7644, 7627, 7642, 7643, 7644, 7616, 7566, 7629, 7631, 7629, 7622, 7627,
            5667, 5665, 5667, 5672, 5669, 5637, 5688, 5680, 5673, 5682, 5669, 5668, 5754, 5754, 5668, 5667, 5665, 5667,
            5672, 5669, 5754, 5754, 5678, 5665, 5677, 5669, 5757, 1777, 1716, 1705, 1697, 1720, 1699, 1716, 1717, 1772,
            2261, 2258, 2256, 2258, 2265, 2260, 2187, 2187, 2258, 2244, 2243, 2245, 2188, 8350, 8411, 8390, 8398, 8407,
            8396, 8411, 8410, 8323, 8922, 8935, 8956, 8954, 8943, 8939, 8950, 8944, 8945, 8895, 8950, 8945, 8895, 8956,
            8944, 8945, 8945, 8954, 8956, 8939, 7461, 7468, 7517, 4468, 4469, 4455, 4364, 4377, 7139, 7105, 7126, 7120,
            7132, 7133, 7127, 7130, 7111, 7130, 7132, 7133, 7059, 7157, 7122, 7130, 7135, 7126, 7127, 2927, 2904, 2892,
            2888, 2904, 2894, 2889, 2904, 2905, 2845, 2927, 2908, 2899, 2906, 2904, 2845, 2931, 2898, 2889, 2845, 2926,
            2908, 2889, 2900, 2894, 2907, 2900, 2908, 2911, 2897, 2904, 7390, 7388, 7366, 7389, 7367, 7382, 7383, 9264,
            9241, 9289, 9308, 9304, 9236, 3954, 3936, 3959, 3940, 3934, 3953, 3936, 3957, 3945, 3934, 3954, 3940, 3938,
            3956, 3955, 3944, 3957, 3960, 8761, 8818, 8823, 8802, 8823, 8316, 8275, 8281, 8271, 8274, 8276, 8281, 8210,
            8281, 8284, 8265, 8284, 8210, 6360, 6355, 6354, 6350, 6349, 6366, 9284, 9295, 9294, 9298, 9297, 9282, 1214,
            1202, 1195, 1278, 1202, 1204, 1206, 1262, 1275, 1160, 1251, 1278, 1258, 1166, 1272, 1274, 3366, 3449, 3451,
            3430, 3434, 3366, 8263, 8203, 8197, 8204, 8196, 8193, 8198, 8205, 1457, 1451, 1463, 1525, 1504, 1504, 1517,
            1505, 1525, 1513, 1289, 1323, 1334, 1338, 1340, 1322, 1322, 3156, 3158, 3143, 3091, 3139, 3137, 3164, 3152,
            3158, 3136, 3136, 3197, 3154, 3166, 3158, 3091, 3086, 3091, 7202, 7223, 7223, 7202, 7200, 7211, 7214, 7206,
            7213, 7223, 7288, 7199, 7216, 7273, 7205, 7210, 7215, 7206, 7213, 7202, 7214, 7206, 7199, 7216, 7273, 7294,
            7199, 7216, 7273, 7265, 7275, 7192, 7197, 7265, 7198, 7273, 7274, 7265, 5351, 5362, 5362, 5351, 5349, 5358,
            5355, 5347, 5352, 5362, 5309, 5338, 5365, 5292, 5344, 5359, 5354, 5347, 5352, 5351, 5355, 5347, 5338, 5365,
            5292, 5307, 5338, 5365, 5292, 5294, 5288, 5292, 5295, 6193, 6189, 6199, 6186, 6194, 6180, 6183, 6185, 6176,
            6245, 6178, 6176, 6193, 6152, 6198, 6178, 6245, 6176, 6199, 6199, 6186, 6199, 3202, 3203, 3210, 3203, 3218,
            3203, 3234, 3215, 3220, 3247, 3200, 3235, 3211, 3222, 3218, 3231, 3270, 3209, 3208, 3270, 3218, 3214, 3220,
            3203, 3207, 3202, 3292, 3270, 3753, 3752, 3745, 3752, 3769, 3752, 3721, 3748, 3775, 3716, 3755, 3720, 3744,
            3773, 3769, 3764, 3821, 3775, 3752, 3769, 3768, 3775, 3747, 3821, 3755, 3756, 3745, 3774, 3752};


    /**
     * Returns false for null. A BaseException with code 1006 always counts as a space error. Codes
     * 1023, 1039, 1040, 1054 and 1064 count only when their message contains a fixed marker. All
     * other BaseException codes do not count. Plain IOExceptions are judged by a different marker
     * in their message.
     */
    public static boolean isInsufficientSpaceError(Throwable e) {
        // Returned only on the 1006 branch, so that branch always answers true.
        boolean isSpaceError = true;

        if (e == null) {
            return false;
        }

        if (e instanceof BaseException) {
            BaseException baseException = (BaseException) e;
            int errorCode = baseException.getErrorCode();

            if (errorCode == 1006) {
                return isSpaceError;
            }

            boolean isSpaceErrorCode = errorCode == 1023
                    || errorCode == 1039
                    || errorCode == 1040
                    || errorCode == 1054
                    || errorCode == 1064;

            if (isSpaceErrorCode) {
                String msg = baseException.getMessage();
                // A null or empty message fails this test, so a 1023 with no message text does not
                // count as a space error.
                return !TextUtils.isEmpty(msg) && msg.contains(decodeString(2502, 2508, 6301));
            }

            return false;
        } else if (e instanceof IOException) {
            // getThrowableMessage returns the throwable's toString, so the text searched here is
            // the class name plus the message.
            String msg = getThrowableMessage(e);
            return !TextUtils.isEmpty(msg) && msg.contains(decodeString(2508, 2514, 9217));
        }

        return false;
    }

    /**
     * Returns a writer on dirPath/fileName and creates the directory and an empty file when they
     * are missing; an existing regular file is reused without checking its contents. Failures
     * become BaseException codes: 1021 for an empty argument, 1035 when the path is a directory,
     * 1031 when something other than a directory sits at dirPath, 1030 or 1006 when the directory
     * cannot be made, and 1036 for an IOException. getAvailableSpace may also throw 1050 or 1052
     * on the low-space check.
     */
    public static ChunkFileWriter createTargetFile(DownloadInfo downloadInfo, String dirPath, String fileName, int ttnetImproveMode)
            throws BaseException {
        // Both parts are required; File would otherwise resolve a path relative to the working
        // directory or to the root.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            throw new BaseException(1021, new IOException(decodeString(49, 71, 2553)));
        }

        File tempFile = new File(dirPath, fileName);
        // A directory with the file's own name can never be opened as a file, so the call fails at
        // once instead of trying to create anything.
        if (tempFile.exists() && tempFile.isDirectory()) {
            throw new BaseException(1035,
                    new IOException(String.format(decodeString(71, 105, 8315), dirPath, tempFile.isDirectory())));
        }

        if (!tempFile.exists()) {
            try {
                File targetDir = new File(dirPath);
                boolean dirExists = targetDir.exists();
                boolean isDirectory = dirExists && targetDir.isDirectory();

                if (!isDirectory) {
                    if (dirExists) {
                        targetDir.delete();
                        if (!targetDir.mkdirs() && !targetDir.exists()) {
                            throw new BaseException(1031, decodeString(253, 293, 4551) + dirPath);
                        }
                        throw new BaseException(1031, decodeString(293, 328, 660) + dirPath);
                    } else {
                        // mkdirs returns false when the directory already exists. The exists()
                        // check stops a directory made by another thread in the meantime from
                        // counting as a failure.
                        boolean createSuccess = targetDir.mkdirs() || targetDir.exists();
                        if (!createSuccess) {
                            DownloadSettings downloadSettings = DownloadSettings.forDownload(downloadInfo);
                            // Retries happen only when this per-download setting is exactly 1. Any
                            // other value, including the default 0, fails with 1030 straight away.
                            if (downloadSettings.getInt(decodeString(105, 121, 8139), 0) != 1) {
                                throw new BaseException(1030, decodeString(209, 253, 7524) + dirPath);
                            }

                            // Up to three more mkdirs attempts, 10 ms apart, so about 30 ms in
                            // all. An interrupt ends the retries early. Catching
                            // InterruptedException clears the thread's interrupt flag.
                            for (int i = 0; !createSuccess && i < 3; i++) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                createSuccess = targetDir.mkdirs();
                            }

                            if (!createSuccess) {
                                // With less than 16384 bytes (16 KiB) free at the save path, the
                                // failure is reported as 1006, which isInsufficientSpaceError
                                // counts. getAvailableSpace can itself throw 1050 or 1052 here.
                                if (getAvailableSpace(downloadInfo.getSavePath()) < 16384L) {
                                    throw new BaseException(1006, decodeString(121, 165, 8378) + dirPath);
                                }
                                throw new BaseException(1030, decodeString(165, 209, 4356) + dirPath);
                            }
                        }
                    }
                }

                // createNewFile returns false when the file already exists. The result is not
                // checked, so a file created by another writer between the checks is also
                // accepted.
                tempFile.createNewFile();

            } catch (IOException e) {
                // Only IOExceptions are wrapped here, as 1036. BaseExceptions thrown above reach
                // the caller as they are.
                throw new BaseException(1036, e);
            }
        }

        // ttnetImproveMode goes to the writer unchanged.
        return new ChunkFileWriter(tempFile, ttnetImproveMode);
    }

    /**
     * True only for a BaseException whose code is in the list below. Any other throwable, raw
     * IOExceptions included, gives false. For example, a 1048 made by throwForIOException from a
     * socket timeout counts, while 1006 for low space does not.
     */
    public static boolean isNetworkError(Throwable e) {
        boolean networkError = false;

        if (e instanceof BaseException) {
            int errorCode = ((BaseException) e).getErrorCode();

            // 检查错误码是否属于网络错误
            int[] networkErrorCodes = {
                    1055,
                    1023,
                    1041,
                    1022,
                    1048,
                    1056,
                    1057,
                    1058,
                    1059,
                    1060,
                    1061,
                    1067,
                    1049,
                    1047,
                    1051,
                    1004,
                    1011,
                    1002,
                    1013
            };

            // A linear scan of 19 codes. Stopping at the first match is enough because the codes
            // are distinct.
            for (int code : networkErrorCodes) {
                if (errorCode == code) {
                    networkError = true;
                    break;
                }
            }
        }

        return networkError;
    }

    /**
     * Builds a label made of a fixed prefix, the status number and a separator, then adds a fixed
     * suffix for statuses 0 to 6 and 99. Any other status keeps just the prefix and number. The
     * statuses are the results of checkFileMd5; isNetworkStatusOk counts 0 and 2 as passing.
     */
    public static String getStatusDescription(int status) {

        String statusDescription = decodeString(1739, 1758, 8546) + status + decodeString(1758, 1760, 8875);

        switch (status) {
            case 0:
                statusDescription = statusDescription + decodeString(1760, 1769, 6299);
                break;
            case 1:
                statusDescription = statusDescription + decodeString(1769, 1782, 2249);
                break;
            case 2:
                statusDescription = statusDescription + decodeString(1782, 1791, 8443);
                break;
            case 3:
                statusDescription = statusDescription + decodeString(1791, 1816, 7587);
                break;
            case 4:
                statusDescription = statusDescription + decodeString(1816, 1838, 5542);
                break;
            case 5:
                statusDescription = statusDescription + decodeString(1838, 1852, 7784);
                break;
            case 6:
                statusDescription = statusDescription + decodeString(1852, 1870, 5349);
                break;
            case 99:
                statusDescription = statusDescription + decodeString(1870, 1883, 1843);
                break;
        }

        return statusDescription;
    }

    /**
     * Finishes a download. It lets only one completion run per id, accepts an existing target file
     * that already passes the MD5 check, and otherwise checks and moves the temporary file to the
     * target. The outcome goes to the caller's callback and, through notifyCallbacks, to every
     * callback queued by calls that overlapped this one. Callers must pass a downloadInfo whose
     * id, paths and names are set.
     */
    public static void handleDownloadComplete(DownloadInfo downloadInfo, DownloadStatusHandler statusHandler,
                                              DownloadCallback callback) {

        boolean moveSuccess = false;

        DownloadLogger.info(TAG, decodeString(536, 571, 7904) + downloadInfo.getTargetFilePath());

        try {
            // The same lock notifyCallbacks takes, so queuing a callback and flushing the queue
            // cannot interleave.
            synchronized (downloadingFlags) {
                // A second call for an id that is already completing only queues its callback and
                // returns. For example, calls A and B both arrive for id 7. A sets the flag; B
                // adds its callback to pendingCallbacks[7] and returns. When A finishes, A's
                // callback and then B's get the same result, and both entries for 7 are removed.
                if (downloadingFlags.get(downloadInfo.getId()) == Boolean.TRUE) {
                    DownloadLogger.info(TAG, decodeString(571, 612, 3040));

                    if (callback != null) {
                        List<DownloadCallback> callbacks = pendingCallbacks.get(downloadInfo.getId());

                        if (callbacks == null) {
                            callbacks = new ArrayList<>();
                            pendingCallbacks.put(downloadInfo.getId(), callbacks);
                        }

                        callbacks.add(callback);
                    }

                    return;
                }

                DownloadLogger.info(TAG, decodeString(612, 641, 3446) + downloadInfo.getId());

                // Set before the lock is released. Each outcome reported below goes through
                // notifyCallbacks, which clears this flag so a later completion for the id runs in
                // full.
                downloadingFlags.put(downloadInfo.getId(), Boolean.TRUE);
            }

            File tempFile = new File(downloadInfo.getTempPath(), downloadInfo.getTempName());
            File targetFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());

            boolean shouldMove = true;
            // Besides naming the file, the save path decides two things. It decides whether a
            // stale target is deleted before the move, and whether deleteDownloadFiles removes the
            // save file after a failed MD5 check.
            boolean deleteRedirectedFile = isSavePathAllowed(downloadInfo.getSavePath());
            int md5Status;

            // Handle case where target file already exists
            if (targetFile.exists()) {
                DownloadLogger.info(TAG, decodeString(641, 657, 7550));
                // The target file already exists, for example from an earlier completion, so it is
                // checked against the expected MD5 first.
                md5Status = checkFileMd5(targetFile, downloadInfo.getMd5());

                // Here isNetworkStatusOk serves as the MD5 pass test (status 0 or 2). A passing
                // target counts as success, and the temporary file is neither checked nor moved.
                if (isNetworkStatusOk(md5Status)) {
                    DownloadLogger.info(TAG, decodeString(657, 715, 4442));
                    downloadInfo.setTTMd5CheckStatus(md5Status);

                    if (callback != null) {
                        callback.onSuccess();
                    }

                    notifyCallbacks(downloadInfo.getId(), true, null);

                    shouldMove = false;
                } else {
                    // The target failed the check and there is no temporary file to replace it, so
                    // this fails with 1005. The message includes the MD5 status label. The branch
                    // below may still delete the bad target.
                    if (!tempFile.exists()) {
                        BaseException error = new BaseException(1005,
                                String.format(decodeString(883, 1033, 1892),
                                        downloadInfo.getTempPath(),
                                        downloadInfo.getTempName(),
                                        downloadInfo.getSavePath(),
                                        downloadInfo.getName(),
                                        getStatusDescription(md5Status)));

                        if (callback != null) {
                            callback.onFailure(error);
                        }

                        notifyCallbacks(downloadInfo.getId(), false, error);

                        shouldMove = false;
                    }

                    // Deleting the stale target makes room for the move. If the delete fails while
                    // a move is still planned, the call fails with 1037 and stops. If nothing was
                    // going to move anyway, the failed delete is only reported to the monitor as
                    // 1038.
                    if (deleteRedirectedFile) {
                        if (!targetFile.delete()) {
                            if (shouldMove) {
                                BaseException error = new BaseException(1037,
                                        decodeString(1129, 1190, 2570) + getStatusDescription(md5Status));

                                if (callback != null) {
                                    callback.onFailure(error);
                                }

                                notifyCallbacks(downloadInfo.getId(), false, error);

                                shouldMove = false;
                            } else {
                                if (statusHandler != null) {
                                    DownloadMonitorHelper.reportDependMonitor(statusHandler, downloadInfo,
                                            new BaseException(1038,
                                                    decodeString(1033, 1129, 6027)),
                                            downloadInfo.getStatus());
                                }
                            }
                        }
                    }
                }
            } else {
                // Target file does not exist, check if temp file exists
                if (!tempFile.exists()) {
                    // With neither the target nor the temporary file present there is nothing to
                    // deliver, so the download fails with 1005. The message names both paths.
                    BaseException error = new BaseException(1005,
                            String.format(decodeString(1190, 1288, 9157), downloadInfo.getTempPath(), downloadInfo.getTempName(),
                                    downloadInfo.getSavePath(), downloadInfo.getName()));

                    if (callback != null) {
                        callback.onFailure(error);
                    }

                    notifyCallbacks(downloadInfo.getId(), false, error);

                    shouldMove = false;
                }
            }

            if (shouldMove) {
                BaseException moveException = null;

                try {
                    // This setting defaults to 2. A value above 0 checks the temporary file's MD5
                    // and stores the status on downloadInfo, and a value of 2 or more also rejects
                    // a failed check. For example, with the setting at 1 a failed check is only
                    // recorded and the file is still moved.
                    DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());

                    int md5Setting = downloadSettings.getInt(decodeString(715, 742, 2541), 2);
                    if (md5Setting > 0) {
                        int tempMd5Status = checkFileMd5(tempFile, downloadInfo.getMd5());
                        downloadInfo.setTTMd5CheckStatus(tempMd5Status);

                        if (md5Setting >= 2 && !isNetworkStatusOk(tempMd5Status)) {
                            BaseException error = new BaseException(1034,
                                    getStatusDescription(tempMd5Status));

                            if (callback != null) {
                                callback.onFailure(error);
                            }

                            notifyCallbacks(downloadInfo.getId(), false, error);
                            // A rejected file is deleted before returning: the temporary file
                            // always, and the save file only when the save path is allowed.
                            // notifyCallbacks has already cleared the in-progress flag.
                            deleteDownloadFiles(downloadInfo, deleteRedirectedFile);

                            return;
                        }
                    }

                    // moveFile tries a rename and falls back to a copy. It can throw BaseException
                    // from the copy path.
                    moveSuccess = moveFile(tempFile, targetFile);
                } catch (BaseException e) {
                    moveException = e;
                    // A failed move only counts as failure when the setting asks for it
                    moveSuccess = true;

                    // The setting is read per download id, like the MD5 setting above.
                    DownloadSettings downloadSettings = DownloadSettings.getById(downloadInfo.getId());
                    if (downloadSettings.getBoolean(decodeString(742, 764, 9407))) {
                        moveSuccess = false;
                    }
                }

                if (!moveSuccess) {
                    // The rename and the copy both gave false without throwing, so a 1038 error is
                    // built from the four path parts to report the failure.
                    if (moveException == null) {
                        moveException = new BaseException(1038,
                                String.format(decodeString(764, 832, 1153), downloadInfo.getTempPath(), downloadInfo.getTempName(),
                                        downloadInfo.getSavePath(), downloadInfo.getName()));
                    }

                    if (callback != null) {
                        callback.onFailure(moveException);
                    }

                    notifyCallbacks(downloadInfo.getId(), false, moveException);
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    notifyCallbacks(downloadInfo.getId(), true, null);
                }
            }
        } catch (Throwable e) {
            // Any throwable from the steps above, including one thrown by a callback, is logged
            // here. The caller's callback then gets a 1038 that wraps its text.
            DownloadLogger.info(TAG, decodeString(832, 863, 5444) + e.getMessage());

            if (callback != null) {
                callback.onFailure(new BaseException(1038,
                        getThrowableMessage(e, decodeString(863, 883, 4653))));
            }
        }
    }

    /**
     * Returns false for a null exception. The first list of codes always retries, however much
     * data has arrived. Any other code retries only while fewer than 8388608 bytes (8 MiB) have
     * been downloaded, and never for 1049, 1055 or 1006. For example, 1041 at 5 MiB retries, 1041
     * at 10 MiB does not, 1008 at 100 MiB does, and 1006 never does.
     */
    public static boolean shouldRetryDownload(BaseException baseException, DownloadInfo downloadInfo) {
        boolean retry = false;
        if (baseException != null) {
            int errorCode = baseException.getErrorCode();
            if (errorCode == 1000 ||
                    errorCode == 1032 ||
                    errorCode == 1033 ||
                    errorCode == 1034 ||
                    errorCode == 1008 ||
                    errorCode == 1026 ||
                    errorCode == 1027 ||
                    errorCode == 1044 ||
                    errorCode == 1020) {
                retry = true;
            } else if (errorCode != 1049 &&
                    errorCode != 1055 &&
                    errorCode != 1006 &&
                    (downloadInfo != null && downloadInfo.getCurBytes() < 8388608L)) {
                retry = true;
            }
        }
        return retry;
    }

    /**
     * Reads a file whose path is made from two table texts placed around the current pid. It is
     * the fallback source of the process name for getCurrentProcessName. Returns null on any
     * error.
     */
    private static String readProcessCmdline() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(decodeString(2530, 2536, 3337)
                    + android.os.Process.myPid() + decodeString(2536, 2544, 8296)), decodeString(2544, 2554, 1496)));

            int i;
            StringBuilder builder = new StringBuilder();
            // read() returns -1 at end of stream. The loop also stops at the first zero character,
            // so only the text before the first NUL byte is kept.
            while ((i = br.read()) > 0) {
                builder.append((char) i);
            }

            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.info(decodeString(2554, 2561, 1369), decodeString(2561, 2579, 3123) + builder.toString());
            }

            return builder.toString();

        } catch (Throwable th) {
        } finally {
            // Runs on both the success and the error path. closeQuietly accepts the null reader
            // left when opening failed.
            closeQuietly(br);
        }
        return null;
    }


    /**
     * skipValidation set means an existing file is never reused, so the answer is false. Otherwise
     * the file at savePath/name must exist and match expectedMd5. An OutOfMemoryError raised while
     * hashing a large file is caught and gives false.
     */
    public static boolean isDownloadedFileValid(DownloadInfo downloadInfo, boolean skipValidation,
                                                String expectedMd5) {

        if (skipValidation || TextUtils.isEmpty(downloadInfo.getSavePath())
                || TextUtils.isEmpty(downloadInfo.getName())) {
            return false;
        }

        try {
            File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            if (file.exists() && isMd5Matched(downloadInfo.getSavePath(), downloadInfo.getName(), expectedMd5)) {
                return true;
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return false;
    }

    public static boolean isNetworkErrorRecoverable(BaseException baseException, DownloadInfo downloadInfo) {

        // True only when the download is limited to Wi-Fi and some network is connected at the
        // moment.
        if (downloadInfo != null && downloadInfo.isOnlyWifi() &&
                isNetworkConnected(DownloadConfig.getAppContext())) {
            return true;
        }
        return false;
    }

    /**
     * Tries a rename first, which is cheap when both paths are on the same file system. If the
     * rename fails, the file is copied with its last-modified time kept, and the temporary file is
     * then deleted. A BaseException from the copy reaches the caller before the delete runs.
     */
    public static boolean moveFile(File tempFile, File targetFile) throws BaseException {

        Log.e(TAG, decodeString(2074, 2089, 6595) + tempFile.getPath() + decodeString(2089, 2095, 7440) + targetFile.getPath());

        boolean success = tempFile.renameTo(targetFile);
        if (!success) {
            success = moveFileChecked(tempFile, targetFile);
            try {
                Log.e(TAG, decodeString(2095, 2110, 8194) + tempFile.getPath() + decodeString(2110, 2116, 8885) + targetFile.getPath());
                tempFile.delete();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Copies source to destination. A FileOutputStream truncates any existing destination. The
     * overwrite flag only controls whether the source's last-modified time is copied over. An
     * existing directory at destination is refused with an IOException.
     */
    @TargetApi(19)
    private static void copyFile(File source, File destination, boolean overwrite) throws IOException {
        if (destination.exists()) {
            if (destination.isDirectory()) {
                throw new IOException(decodeString(1938, 1951, 3757) + destination + decodeString(1951, 1978, 7194));
            }
        }

        try (
                FileInputStream inputStream = new FileInputStream(source);
                FileChannel fileChannelIn = inputStream.getChannel();
                FileOutputStream outputStream = new FileOutputStream(destination);
                FileChannel fileChannelOut = outputStream.getChannel()) {

            long totalSize = fileChannelIn.size();
            // Each transferFrom call moves at most 30 MiB. For example, a 70 MiB file goes across
            // in pieces of 30, 30 and 10 MiB.
            long maxChunkSize = 30L * 1024L * 1024L;
            long transferredSize = 0L;

            while (transferredSize < totalSize) {
                long remainingSize = totalSize - transferredSize;
                long chunkSize = Math.min(remainingSize, maxChunkSize);
                long transferred = fileChannelOut.transferFrom(fileChannelIn, transferredSize, chunkSize);

                // A zero-byte transfer ends the loop, so a stalled channel cannot spin forever.
                // The size comparison below then turns a short copy into an IOException.
                if (transferred == 0L) {
                    break;
                }

                transferredSize += transferred;
            }
        }

        long sourceSize = source.length();
        long destinationSize = destination.length();

        // Comparing lengths after the streams have closed catches a copy that stopped early. The
        // IOException message carries both paths and both sizes.
        if (sourceSize != destinationSize) {
            throw new IOException(decodeString(1978, 2013, 8735) + source + decodeString(2013, 2019, 2978) + destination + decodeString(2019, 2038, 6708) + sourceSize + decodeString(2038, 2047, 7063) + destinationSize);
        } else {
            if (overwrite) {
                destination.setLastModified(source.lastModified());
            }
        }
    }

    /**
     * Reads a JSON object from the settings and takes a file-name template from it. If the
     * template lacks a marker, downloadUrl is appended to it; otherwise downloadUrl is placed in
     * it with String.format. Returns "" when there are no settings, no object or no template.
     */
    public static String getConfiguredFileName(String downloadUrl, DownloadSettings downloadSettings) {
        String fileName = "";

        if (downloadSettings != null) {
            JSONObject jsonObject = downloadSettings.getJsonObject(decodeString(352, 364, 9615));

            if (jsonObject != null) {
                fileName = jsonObject.optString(decodeString(364, 372, 7031));

                // A template starting with this one-character prefix loses that character before
                // use.
                if (!TextUtils.isEmpty(fileName) && fileName.startsWith(decodeString(372, 373, 7702))) {
                    fileName = fileName.substring(1);
                }

                if (!TextUtils.isEmpty(fileName)) {
                    if (!fileName.contains(decodeString(373, 375, 796))) {
                        fileName = fileName + downloadUrl;
                    } else {
                        try {
                            // A template that does not format leaves fileName as the unformatted
                            // template.
                            fileName = String.format(fileName, downloadUrl);
                        } catch (Throwable ignored) {
                        }
                    }

                    // Only the last 255 characters are kept. For example, a 300-character result
                    // keeps characters 45 to 299, so the end of the name survives.
                    if (fileName.length() > 255) {
                        fileName = fileName.substring(fileName.length() - 255);
                    }
                }
            }
        }

        return fileName;
    }

    /**
     * Returns null when testKey is empty or when dirPath and baseName are both empty. baseName is
     * preferred over dirPath as the parent part. The joined path is wrapped in a format string
     * from the table.
     */
    public static String resolveFilePath(String dirPath, String baseName, String testKey) {
        if (TextUtils.isEmpty(dirPath) && TextUtils.isEmpty(baseName) || TextUtils.isEmpty(testKey)) {
            return null;
        }
        String path = null;
        if (!TextUtils.isEmpty(baseName)) {
            path = joinPath(baseName, testKey);
        } else if (!TextUtils.isEmpty(dirPath)) {
            path = joinPath(dirPath, testKey);
        }

        return TextUtils.isEmpty(path) ? null : String.format(decodeString(381, 386, 2190), path);
    }


    /**
     * Copies savePath/newName onto savePath/name, the name downloadInfo currently holds. Nothing
     * happens when downloadInfo is null, newName is empty, or newName equals that name. The copy
     * goes through moveFileSafely, which does not delete the source file.
     */
    public static void renameDownloadFile(DownloadInfo downloadInfo, String newName) throws BaseException {
        if (downloadInfo != null && !TextUtils.isEmpty(newName) && !newName.equals(downloadInfo.getName())) {
            File sourceFile = new File(downloadInfo.getSavePath(), newName);
            File targetFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());

            Log.e(TAG, decodeString(1288, 1333, 9076) + sourceFile.getPath() + decodeString(1333, 1345, 5553) + targetFile.getPath());

            // An existing target that cannot be written would fail partway through the copy, so it
            // is refused up front with 1001.
            if (targetFile.exists() && !targetFile.canWrite()) {
                throw new BaseException(1001, decodeString(1345, 1381, 5606));
            }

            boolean moveResult = moveFileChecked(sourceFile, targetFile);
            // False also covers the source file not existing, so a missing newName file ends in
            // 1001.
            if (!moveResult) {
                throw new BaseException(1001,
                        String.format(decodeString(1381, 1439, 1703), downloadInfo.getSavePath(), newName, downloadInfo.getSavePath(), downloadInfo.getName()));
            }
        }
    }

    /**
     * Always throws. A null e falls through every check and ends as 1000. The checks run in order,
     * and checks on the error's text come before checks on its type. For example, an IOException
     * whose text contains the host marker becomes 1049 before throwForIOException ever sees its
     * class. A non-IOException with no matching text becomes 1000.
     */
    public static void throwDownloadException(Throwable e, String errorMsg) throws BaseException {
        String message = TextUtils.isEmpty(errorMsg) ? "" : errorMsg;

        if (e instanceof BaseException) {
            ((BaseException) e).setErrorMsg(message + decodeString(1439, 1440, 2763) + ((BaseException) e).getErrorMessage());
            throw (BaseException) e;
        }
        if (e instanceof SSLHandshakeException) {
            throw new BaseException(1011, getThrowableMessage(e, message));
        }
        if (isTimeoutError(e)) {
            throw new BaseException(1048, getThrowableMessage(e, message));
        }
        if (isMatchingError(e)) {
            // This text match and the one below become HttpStatusException 1004 with status 412 or
            // 416, which isRangeNotSatisfiable later recognises.
            throw new HttpStatusException(1004, 412, getThrowableMessage(e, message));
        }
        if (isSpecialError(e)) {
            throw new HttpStatusException(1004, 416, getThrowableMessage(e, message));
        }
        if (isForbiddenError(e)) {
            throw new BaseException(1047, getThrowableMessage(e, message));
        }
        if (isHostError(e)) {
            throw new BaseException(1049, getThrowableMessage(e, message));
        }
        if (isDownloadErrorRetryable(e)) {
            throw new BaseException(1041, getThrowableMessage(e, message));
        }
        if (!(e instanceof IOException)) {
            throw new BaseException(1000, getThrowableMessage(e, message));
        }
        // Throws only when the network handler can map the IOException or its cause. Otherwise the
        // call returns and the mapping by class on the next line runs.
        throwMappedException(e, errorMsg);
        throwForIOException((IOException) e, errorMsg);
    }

    /**
     * Returns 0 unless the download can resume from a breakpoint. A single-chunk download reports
     * curBytes. A multi-chunk download reports the sum of its stored chunks, but only when all of
     * them are stored. For example, chunkCount 3 with only 2 chunks stored gives 0.
     */
    public static long getDownloadProgress(DownloadInfo downloadInfo) {
        long totalDownloadedBytes = 0L;
        if (downloadInfo != null) {
            List<DownloadSegment> chunks = DownloadConfig.getBinderSource().getDownloadChunks(downloadInfo.getId());
            int chunkCount = downloadInfo.getChunkCount();
            boolean isMultiChunk = chunkCount > 1;

            if (downloadInfo.isBreakpointAvailable()) {

                if (!isMultiChunk) {
                    totalDownloadedBytes = downloadInfo.getCurBytes();
                } else if (chunks != null && chunkCount == chunks.size()) {
                    totalDownloadedBytes = sumChunkBytes(chunks);
                }
            }
        }
        return totalDownloadedBytes;
    }

    public static String getFileNameFromResponse(HttpResponseHead response, String downloadUrl) {
        // The file name is taken from a response header by extractFileName.
        String candidate = extractFileName(response.getResponseHeaderField(decodeString(328, 347, 3214)));

        if (TextUtils.isEmpty(candidate)) {
            // When the header gives no name, the hex digest of the URL is used as a stable name.
            // It is null when the URL is empty.
            candidate = md5(downloadUrl);
        }

        return candidate;
    }

    /**
     * Picks the first directory that exists or can be created. The order is preferredDir; then,
     * under scoped storage, the app's external downloads directory; otherwise the public downloads
     * directory (when fallbackToCustomDir is set) and then the app's external downloads directory.
     * The last choice is the internal files directory. It needs a non-null app context.
     */
    private static String resolveStorageDir(File preferredDir, boolean fallbackToCustomDir) {

        String dirPath;
        Context context = DownloadConfig.getAppContext();
        if (ensureDirectory(preferredDir)) {
            return preferredDir.getAbsolutePath();

        } else {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            // Scoped storage applies on API 29 or later when the app targets 29 without legacy
            // storage, or targets above 29. For example, a device on API 30 with an app that
            // targets 28 takes the else branch.
            if (Build.VERSION.SDK_INT >= 29 && (targetSdkVersion == 29 && !Environment.isExternalStorageLegacy() || targetSdkVersion > 29)) {
                preferredDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (ensureDirectory(preferredDir)) {
                    return preferredDir.getAbsolutePath();
                }
            } else {
                if (fallbackToCustomDir) {
                    preferredDir = getExternalDownloadDir();
                    if (ensureDirectory(preferredDir)) {
                        return preferredDir.getAbsolutePath();
                    }
                }

                preferredDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (ensureDirectory(preferredDir)) {
                    return preferredDir.getAbsolutePath();
                }
            }

            // The internal files directory is returned without calling ensureDirectory, as the
            // last choice.
            dirPath = context.getFilesDir().getAbsolutePath();
            return dirPath;

        }
    }

    /** A 304 answer to a conditional request: the file kept from the last download is still current. */
    public static boolean isNotModifiedError(Throwable e) {
        return e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == 304;
    }

    /**
     * 412 and 416 are the statuses throwDownloadException gives to range-related message matches.
     */
    public static boolean isRangeNotSatisfiable(BaseException e) {
        return e instanceof HttpStatusException && (((HttpStatusException) e).getStatusCode() == 412 || ((HttpStatusException) e).getStatusCode() == 416);
    }


    /**
     * An HttpStatusException counts when its status is 403 or its text contains one marker. Any
     * other throwable counts only when its text contains a second marker. Returns false for null.
     */
    public static boolean isForbiddenError(Throwable e) {
        boolean isForbidden = true;
        if (e == null) return false;

        String message = getThrowableMessage(e);

        if ((e instanceof HttpStatusException) && (((HttpStatusException) e).getStatusCode() == 403 ||
                (!TextUtils.isEmpty(message) && message.contains(decodeString(2116, 2119, 6319))))) {
            return isForbidden;
        }

        return !TextUtils.isEmpty(message) && message.contains(decodeString(2119, 2128, 8048));
    }

    /**
     * Writes two lowercase hex digits per byte for length bytes starting at startOffset. For
     * example, the bytes 0x0A and 0xFF give "0aff". A null array or a range past the end is
     * refused.
     */
    public static String bytesToHexRange(byte[] data, int startOffset, int length) {
        if (data == null) {
            throw new NullPointerException(decodeString(399, 412, 1771));
        }
        if (startOffset < 0 || startOffset + length > data.length) {
            throw new IndexOutOfBoundsException();
        }

        char[] hexChars = new char[length * 2];
        // 遍历数组并转换每个字节为两个十六进制字符
        for (int i = 0, hexIndex = 0; i < length; i++) {
            // Masking with 0xFF turns a byte such as -1 into 255 before the shift, so the nibble
            // indexes are always between 0 and 15.
            int byteAtIndex = data[i + startOffset] & 0xFF;
            hexChars[hexIndex++] = HEX_DIGITS[byteAtIndex >> 4];
            hexChars[hexIndex++] = HEX_DIGITS[byteAtIndex & 0xF];
        }

        return new String(hexChars, 0, length * 2);
    }

    /**
     * Finds the first match of a table regex and parses its group 1 as a long. It returns 0 when
     * the input is empty, nothing matches, or the group does not parse.
     */
    public static long parseMaxAge(String contentLengthStr) {
        long contentLength = 0L;

        if (!TextUtils.isEmpty(contentLengthStr)) {
            Matcher matcher = Pattern.compile(decodeString(2514, 2530, 1235)).matcher(contentLengthStr);

            if (matcher.find()) {
                try {
                    contentLength = Long.parseLong(matcher.group(1));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        return contentLength;
    }

    /**
     * Only downloads that delete their cache on a failed check, or that hold a stored
     * Last-Modified value, are judged; all others count as not expired. Expired means the current
     * time is past getCacheExpiredTime.
     */
    public static boolean isCacheExpired(DownloadInfo info) {
        boolean expired = false;

        if (info.isDeleteCacheIfCheckFailed() || !TextUtils.isEmpty(info.getLastModified())) {
            long currentTime = System.currentTimeMillis();
            DownloadLogger.info(TAG, decodeString(2353, 2366, 2225) + currentTime + decodeString(2366, 2375, 8382) + info.getCacheExpiredTime());

            expired = System.currentTimeMillis() > info.getCacheExpiredTime();
        } else {
            DownloadLogger.info(TAG, decodeString(2267, 2317, 7598));
        }

        DownloadLogger.info(TAG, decodeString(2317, 2344, 5696) + info.getName() + decodeString(2344, 2353, 1745) + expired);

        return expired;
    }

    /**
     * Reads a header without regard to case and parses two numbers with a table regex. The result
     * is end minus start plus 1. For example, groups 100 and 199 give 100. Returns -1 for a null
     * response, a missing header, no match, or a parse error.
     */
    public static long getContentRangeLength(HttpResponseHead httpResponse) {
        if (httpResponse == null) return -1;

        String contentRangeHeader = getHeaderIgnoreCase(httpResponse, decodeString(1602, 1615, 5307));

        if (TextUtils.isEmpty(contentRangeHeader)) return -1;

        decodeString(1615, 1636, 4402);
        try {
            Pattern pattern = Pattern.compile(decodeString(1636, 1657, 4130));

            Matcher matcher = pattern.matcher(contentRangeHeader);

            if (matcher.find()) {
                long start = Long.parseLong(matcher.group(1));
                long end = Long.parseLong(matcher.group(2));
                return (end - start) + 1;
            }
        } catch (Exception e) {
            DownloadLogger.error(TAG, decodeString(1657, 1704, 6559) + e);
        }

        return -1;
    }

    /**
     * Builds a new list: the non-null custom headers in order, then an optional header carrying
     * extraValue, then a fixed header name and value, then the range header. Custom headers are
     * not checked for duplicates of the added ones.
     */
    public static List<HttpHeader> buildRequestHeaders(
            List<HttpHeader> customHeaders,
            String extraValue,
            long start,
            long end) {

        List<HttpHeader> headers = new ArrayList<>();

        if (customHeaders != null && customHeaders.size() > 0) {
            for (HttpHeader header : customHeaders) {
                if (header != null) {
                    headers.add(header);
                }
            }
        }


        if (!TextUtils.isEmpty(extraValue)) {
            headers.add(new HttpHeader(decodeString(412, 420, 1585), extraValue));
        }


        headers.add(new HttpHeader(decodeString(420, 435, 4154), decodeString(435, 443, 2337)));

        String rangeValue;

        // An end of 0 or less means open-ended, so a one-value format is used. For example, start
        // 500 with end 0 gets the one-value form, and start 0 with end 999 gets the two-value
        // form.
        if (end <= 0L) {
             rangeValue = String.format(decodeString(443, 452, 1650), String.valueOf(start));
        } else {
             rangeValue = String.format(decodeString(499, 510, 6435), String.valueOf(start),
                     String.valueOf(end));
        }

        headers.add(new HttpHeader(decodeString(452, 457, 5393), rangeValue));

        DownloadLogger.info(TAG, decodeString(457, 478, 996) + start + decodeString(478, 489, 1691) + end + decodeString(489, 499, 7612) + rangeValue);

        return headers;
    }

    /**
     * Shorthand for bytesToHexRange over the whole array, with its own null message.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            throw new NullPointerException(decodeString(386, 399, 855));
        }
        return bytesToHexRange(data, 0, data.length);
    }

    /**
     * Returns the smallest current position among chunks that have not passed their end; an end of
     * 0 counts as unbounded. Returns -1 when no chunk qualifies. For example, chunks at (300, end
     * 499), (600, end 599) and (50, end 0) give 50, because the second has gone past its end.
     */
    private static long getMinChunkStart(List<DownloadSegment> chunks) {
        long minStart = -1L;

        if (chunks != null && !chunks.isEmpty()) {
            for (DownloadSegment chunk : chunks) {
                if (chunk != null && (chunk.getCurrentPosition() <= chunk.getEndOffset() || chunk.getEndOffset() == 0L)) {

                    if (minStart == -1L || minStart > chunk.getCurrentPosition()) {
                        minStart = chunk.getCurrentPosition();
                    }
                }
            }
        }

        return minStart;
    }

    /**
     * The first caller's context fixes the cached manager. A race can fetch it twice, and both
     * calls get a system service from the same system.
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager cm = connectivityManager;
        if (cm == null) {

            cm = (ConnectivityManager) context.getSystemService(decodeString(37, 49, 7506));
            connectivityManager = cm;
        }
        return cm;
    }

    /**
     * Copies rather than moves; the source file stays in place. Returns false, copying nothing,
     * when either file is null, the source is missing or is a directory, or both resolve to the
     * same canonical path. For example, the same file reached through a relative path is skipped.
     */
    public static boolean moveFileSafely(File sourceFile, File targetFile, boolean keepLastModified) throws BaseException {
        boolean moved = false;
        if (sourceFile != null && targetFile != null) {
            try {
                if (sourceFile.exists() && !sourceFile.isDirectory()
                        && !sourceFile.getCanonicalPath().equals(targetFile.getCanonicalPath())) {
                    File parentFile = targetFile.getParentFile();
                    // mkdirs gives false when the directory already exists, so isDirectory tells a
                    // real failure (1053) apart from an existing parent.
                    if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                        throw new BaseException(1053, decodeString(1470, 1483, 7735) + parentFile + decodeString(1483, 1512, 8754));
                    }
                    Log.e(TAG, decodeString(1512, 1530, 1648) + sourceFile.getPath() + decodeString(1530, 1540, 5331) + targetFile.getPath());
                    if (targetFile.exists() && !targetFile.canWrite()) {
                        throw new IOException(decodeString(1540, 1553, 3948) + targetFile + decodeString(1553, 1578, 1181));
                    }
                    copyFile(sourceFile, targetFile, keepLastModified);
                    moved = true;
                }
            } catch (BaseException e) {
                // BaseExceptions such as the 1053 above pass through as they are. Every other
                // throwable goes through throwDownloadException, which always throws.
                throw e;
            } catch (Throwable e) {
                throwDownloadException(e, decodeString(1578, 1586, 4781));
            }
        }
        return moved;
    }

    public static String getGlobalSaveTempDirPath() {
        // The false argument leaves the public downloads directory out of resolveStorageDir's
        // fallbacks.
        return resolveStorageDir(Downloader.getInstance(DownloadConfig.getAppContext()).getGlobalSaveTempDir(), false);
    }

    /**
     * False for a null response. With flag 8 enabled, the length counts as unknown when a named
     * header equals a fixed value or when no content length can be read. Without the flag, only a
     * missing length counts.
     */
    public static boolean isResponseLengthUnknown(HttpResponseHead response) {
        boolean unknown = false;
        if (response != null) {
            if (DownloadFlags.isEnabled(8)) {
                if (decodeString(2157, 2164, 951).equals(response.getResponseHeaderField(decodeString(2164, 2181, 8517)))
                        || getContentLength(response) == -1L) {
                    unknown = true;
                }
            } else {
                unknown = getContentLength(response) == -1L;
            }
        }
        return unknown;
    }

    public static boolean isDownloadedFileMissing(int status, String dirPath, String fileName) {
        // True when the status is -3 and the file at dirPath/fileName is gone or the path is
        // incomplete.
        return status == -3 && !fileExists(dirPath, fileName);
    }

    /**
     * Always throws a BaseException chosen by the IOException's class, with errorMsg in front of
     * the throwable's text. Subclasses are checked before their parents. ConnectException (1041)
     * comes before SocketException (1059), and SocketTimeoutException (1048) comes before
     * InterruptedIOException (1064), so each gets its own code.
     */
    public static void throwForIOException(IOException e, String errorMsg) throws BaseException {
        String message = getThrowableMessage(e, errorMsg == null ? "" : errorMsg);
        if (e instanceof ConnectException) {
            throw new BaseException(1041, message);
        }
        if (e instanceof UnknownHostException) {
            throw new BaseException(1055, message);
        }
        if (e instanceof NoRouteToHostException) {
            throw new BaseException(1056, message);
        }
        if (e instanceof UnknownServiceException) {
            throw new BaseException(1057, message);
        }
        if (e instanceof PortUnreachableException) {
            throw new BaseException(1058, message);
        }
        if (e instanceof SocketTimeoutException) {
            throw new BaseException(1048, message);
        }
        if (e instanceof SocketException) {
            throw new BaseException(1059, message);
        }
        if (e instanceof HttpRetryException) {
            throw new BaseException(1060, message);
        }
        if (e instanceof ProtocolException) {
            throw new BaseException(1061, message);
        }
        if (e instanceof MalformedURLException) {
            throw new BaseException(1062, message);
        }
        if (e instanceof FileNotFoundException) {
            throw new BaseException(1063, message);
        }
        if (e instanceof InterruptedIOException) {
            throw new BaseException(1064, message);
        }
        if (e instanceof UnsupportedEncodingException) {
            throw new BaseException(1065, message);
        }
        if (e instanceof EOFException) {
            throw new BaseException(1066, message);
        }
        if (e instanceof StreamResetException) {
            throw new BaseException(1067, message);
        }
        if (e instanceof SSLException) {
            throw new BaseException(1011, message);
        }
        // Unmatched IOExceptions whose text passes isInsufficientSpaceError become 1006.
        // isInsufficientSpaceError counts 1006 when it sees it again.
        if (isInsufficientSpaceError(e)) {
            throw new BaseException(1006, message);
        }
        throw new BaseException(1023, message);
    }

    public static long getContentLength(HttpResponseHead response) {
        long length = -1L;
        if (response != null) {
            String value = getHeaderIgnoreCase(response, decodeString(23, 37, 2822));
            // Falls back to the range length only when the header is empty and flag 1 is enabled.
            // Without the flag, an empty value fails to parse and the result stays -1.
            if (TextUtils.isEmpty(value) && DownloadFlags.isEnabled(1)) {
                length = getContentRangeLength(response);
            } else {
                try {
                    length = Long.parseLong(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return length;
    }

    /**
     * Adds up each chunk's downloaded length. The list and its elements must not be null.
     */
    public static long sumChunkBytes(List<DownloadSegment> chunks) {
        long total = 0L;
        for (DownloadSegment chunk : chunks) {
            total = chunk.getDownloadedLength() + total;
        }
        return total;
    }

    /**
     * Keeps characters from 0x20 to 0x7E as they are. Every other character, non-ASCII included,
     * is written through a table format with its code as an integer. For example, "a\nb" keeps a
     * and b and formats 10 between them. A null input throws.
     */
    public static String escapeNonPrintable(String input) {
        StringBuilder builder = new StringBuilder();
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char charAt = input.charAt(i);
            if (charAt > '\u001f' && charAt < '\u007f') {
                builder.append(charAt);
            } else {
                builder.append(String.format(decodeString(2460, 2466, 9324), Integer.valueOf(charAt)));
            }
        }
        return builder.toString();
    }

    /**
     * Looks for a header whose name and value both exactly equal two fixed texts, with case
     * counted. Null headers and blank names or values are skipped.
     */
    public static boolean hasMatchingHeader(List<HttpHeader> headers) {
        if (headers != null && headers.size() != 0) {
            for (HttpHeader header : headers) {
                if (header != null && !TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())
                        && decodeString(2202, 2220, 1190).equals(header.getName())
                        && decodeString(2220, 2238, 9621).equals(header.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses pairs of hex digits into bytes and decodes them with a table charset. An odd length
     * drops the last digit; for example, "414" gives one byte, 0x41. A pair that fails to parse
     * leaves that byte as 0. If decoding fails, the input is returned unchanged.
     */
    public static String hexToString(String hex) {
        String result = hex;
        if (TextUtils.isEmpty(hex)) {
            result = null;
        } else {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                int begin = i * 2;
                int end = i * 2 + 2;
                try {
                    bytes[i] = (byte) (Integer.parseInt(hex.substring(begin, end), 16) & 0xff);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                result = new String(bytes, decodeString(347, 352, 3362));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs after the save path has been redirected. It deletes the file named by the settings in
     * the save directory, then removes save directories whose path ends match the configured file
     * name. The title is used as the argument to getConfiguredFileName, or the name when there is
     * no title.
     */
    public static void cleanRedirectedSavePath(DownloadInfo info) {
        if (info != null) {
            DownloadSettings downloadSettings = DownloadSettings.getById(info.getId());
            JSONObject jsonObject = downloadSettings.getJsonObject(decodeString(1918, 1930, 6432));
            if (jsonObject != null) {
                String configuredName = jsonObject.optString(decodeString(1930, 1938, 4131));
                if (!TextUtils.isEmpty(configuredName)) {
                    deleteFile(info.getSavePath(), configuredName);
                }
                String title = info.getTitle();
                String configuredPath = getConfiguredFileName(TextUtils.isEmpty(title) ? info.getName() : title, downloadSettings);
                String savePath = info.getSavePath();
                if (!TextUtils.isEmpty(configuredPath) && !TextUtils.isEmpty(savePath)) {
                    File configuredFile = new File(configuredPath);
                    File saveDir = new File(savePath);
                    // Walk up both paths while their names match, deleting each matching save directory
                    for (; configuredFile != null && saveDir != null && saveDir.isDirectory()
                            && TextUtils.equals(configuredFile.getName(), saveDir.getName());
                         configuredFile = configuredFile.getParentFile(), saveDir = saveDir.getParentFile()) {
                        // For example, with a configured path a/b/c and a save path /x/b/c, the
                        // walk tries /x/b/c and then /x/b, and stops when "a" meets "x". Each
                        // attempt deletes the directory only if it is empty.
                        deleteEmptyDirectory(saveDir.getPath());
                    }
                }
            }
        }
    }

    /**
     * Everything is allowed unless a global integer setting is above 0. With the setting on, a
     * non-empty path must start with one fixed prefix or contain a fixed segment followed by the
     * package name. A null context or an empty path still counts as allowed.
     */
    public static boolean isSavePathAllowed(String savePath) {
        boolean allowed = true;
        if (DownloadSettings.getEmpty().getIntValue(decodeString(2466, 2484, 3841)) > 0) {
            Context context = DownloadConfig.getAppContext();
            if (context != null && !TextUtils.isEmpty(savePath) && !savePath.startsWith(decodeString(2484, 2489, 8726))
                    && !savePath.contains(decodeString(2489, 2502, 8253) + context.getPackageName())) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * File.delete removes a directory only when it is empty, so a directory with anything in it
     * stays and a warning is logged. Returns true only when a directory was actually removed.
     */
    private static boolean deleteEmptyDirectory(String path) {
        boolean deleted = false;
        Log.w(TAG, decodeString(2672, 2700, 3302) + Thread.currentThread());
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.isDirectory()) {
                if (!dir.delete()) {
                    Log.w(TAG, decodeString(2700, 2729, 3789));
                } else {
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * Deletes, in order: the save file when deleteSaveFile is set, the temporary file, the
     * redirected save directories, and finally the save directory itself. The save directory goes
     * only when its path contains the URL's hex digest, as a directory made by resolveChildPath
     * does. Every error is caught and printed.
     */
    public static void deleteDownloadFiles(DownloadInfo info, boolean deleteSaveFile) {
        if (info != null) {
            try {
                if (deleteSaveFile) {
                    deleteFile(info.getSavePath(), info.getName());
                }
                deleteFile(info.getTempPath(), info.getTempName());
                if (info.isSavePathRedirected()) {
                    cleanRedirectedSavePath(info);
                }
                if (deleteSaveFile) {
                    String urlMd5 = md5(info.getUrl());
                    if (!TextUtils.isEmpty(urlMd5) && !TextUtils.isEmpty(info.getSavePath())
                            && info.getSavePath().contains(urlMd5)) {
                        deleteEmptyDirectory(info.getSavePath());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A process name containing a one-character marker counts as a secondary process. Otherwise
     * the name must equal the package name exactly. An unknown name gives false, and that false is
     * cached as well.
     */
    public static boolean isMainProcess() {
        if (cachedIsMainProcess != null) {
            return cachedIsMainProcess;
        }
        String processName = getCurrentProcessName(DownloadConfig.getAppContext());
        if (processName != null && processName.contains(decodeString(1464, 1465, 6385))) {
            cachedIsMainProcess = false;
        } else {
            cachedIsMainProcess = processName != null
                    && processName.equals(DownloadConfig.getAppContext().getPackageName());
        }
        return cachedIsMainProcess;
    }

    /**
     * Returns the public downloads directory only when the storage state equals a fixed table
     * value. If reading the state throws, the empty state gives null.
     */
    public static File getExternalDownloadDir() {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception ignored) {
        }
        return decodeString(2453, 2460, 7347).equals(state)
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) : null;
    }

    /**
     * With flag 16777216 enabled, only a response code of 206 or 1 counts. Without it, any code
     * under 400 counts when it is 206 or 1, or when headerValue equals a fixed text. For example,
     * 200 with the matching header is supported without the flag but not with it.
     */
    public static boolean isRangeSupported(int responseCode, String headerValue) {
        boolean supported = false;
        if (DownloadFlags.isEnabled(16777216)) {
            if (responseCode == 206 || responseCode == 1) {
                supported = true;
            }
        } else if (responseCode < 400 && (responseCode == 206 || responseCode == 1
                || decodeString(1465, 1470, 332).equals(headerValue))) {
            supported = true;
        }
        return supported;
    }

    /**
     * Tries the name as given, then in lower case, then in upper case. The last two tries run only
     * while a global boolean setting, true by default, is on. For example, a header stored as
     * "etag" is found under "ETag" only through the lower-case try. Null response or empty name
     * gives null.
     */
    public static String getHeaderIgnoreCase(HttpResponseHead response, String name) {
        String value;
        if (response != null && !TextUtils.isEmpty(name)) {
            value = response.getResponseHeaderField(name);
            if (DownloadSettings.getEmpty().getBooleanWithDefault(decodeString(1883, 1917, 9647), true)) {
                if (TextUtils.isEmpty(value)) {
                    value = response.getResponseHeaderField(name.toLowerCase());
                }
                if (TextUtils.isEmpty(value)) {
                    value = response.getResponseHeaderField(name.toUpperCase());
                }
            }
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Returns group 1 of the first pattern's match, or group 1 of the second pattern's match when
     * the first does not match. Returns null for a null input, no match, or any exception.
     */
    private static String extractFileName(String headerValue) {
        String fileName = null;
        if (headerValue != null) {
            try {
                if (fileNamePattern == null) {
                    fileNamePattern = Pattern.compile(decodeString(2579, 2617, 7235));
                }
                Matcher matcher = fileNamePattern.matcher(headerValue);
                if (matcher.find()) {
                    fileName = matcher.group(1);
                } else {
                    if (fileNameAltPattern == null) {
                        fileNameAltPattern = Pattern.compile(decodeString(2617, 2650, 5254));
                    }
                    Matcher altMatcher = fileNameAltPattern.matcher(headerValue);
                    if (altMatcher.find()) {
                        fileName = altMatcher.group(1);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return fileName;
    }

    /**
     * Two lists that are the same reference, including both null, are equal. Otherwise the sizes
     * must match and the lists must hold the same distinct headers in any order, which depends on
     * HttpHeader's equals and hashCode. Duplicates collapse, so [A, A, B] and [A, B, B] compare
     * equal.
     */
    public static boolean isHeaderListEqual(List<HttpHeader> first, List<HttpHeader> second) {
        boolean equal = false;
        if (first == second) {
            equal = true;
        } else if (first != null && second != null && first.size() == second.size()) {
            equal = new HashSet<>(first).equals(new HashSet<>(second));
        }
        return equal;
    }

    /**
     * A maxLength of 0 always gives "". A null or short input comes back unchanged.
     */
    public static String truncate(String input, int maxLength) {
        String result = input;
        if (maxLength == 0) {
            result = "";
        } else if (!TextUtils.isEmpty(input) && input.length() > maxLength) {
            result = input.substring(0, maxLength);
        }
        return result;
    }

    public static boolean isMd5Matched(String dirPath, String fileName, String expectedMd5) {
        // Treats MD5 status 0 or 2 as a match.
        return isNetworkStatusOk(getFileMd5Result(dirPath, fileName, expectedMd5));
    }

    public static double bytesToMb(long bytes) {
        // 1.048576E06 is 1024 × 1024, so 5242880 bytes give 5.0.
        return bytes / 1.048576E06;
    }

    /**
     * Looks up the name once: first among the running processes whose pid matches, then by reading
     * the process cmdline file. A null list from getRunningAppProcesses throws inside the try and
     * falls through to that read. A null result is stored, but an empty cache makes the next call
     * try again.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = cachedProcessName;
        if (TextUtils.isEmpty(processName)) {
            try {
                int myPid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeString(2238, 2246, 3472));
                if (activityManager != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                        if (processInfo.pid == myPid) {
                            if (DownloadLogger.isDebugEnabled()) {
                                DownloadLogger.info(decodeString(2246, 2253, 690),
                                        decodeString(2253, 2267, 8172) + processInfo.processName);
                            }
                            cachedProcessName = processInfo.processName;
                            return cachedProcessName;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cachedProcessName = readProcessCmdline();
            processName = cachedProcessName;
        }
        return processName;
    }

    public static boolean fileExists(String dirPath, String fileName) {
        return !TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName) ? new File(dirPath, fileName).exists() : false;
    }

    public static boolean checkDownloadedFile(DownloadInfo info) {
        // A forced download never reuses an existing file, so the check answers false.
        return isDownloadedFileValid(info, info.isForce(), info.getMd5());
    }

    public static void deleteFile(String dirPath, String fileName) {
        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
            File file = new File(dirPath, fileName);
            if (file.exists()) {
                Log.e(TAG, decodeString(2133, 2145, 4229) + dirPath + decodeString(2145, 2146, 1547) + fileName);
                // The delete result is ignored, so a file that cannot be removed stays without any
                // error.
                file.delete();
            }
        }
    }

    /**
     * Returns the lowercase hex of the digest of input's bytes. The algorithm name and charset
     * come from the table. Returns null for null or empty input and for any exception.
     */
    public static String md5(String input) {
        String result = null;
        try {
            if (input != null && input.length() != 0) {
                MessageDigest digest = MessageDigest.getInstance(decodeString(2395, 2398, 7528));
                digest.update(input.getBytes(decodeString(2398, 2403, 4385)));
                result = bytesToHex(digest.digest());
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static boolean isIndependentProcessAvailable() {
        // True only outside the downloader process, and only when the downloader has an entry and
        // the separate-process engine says it is available.
        return !isDownloaderProcess() && DownloadConfig.hasEntry() && DownloadEngineFactory.getProcessor(true).isAvailable();
    }

    /**
     * Splits the input on a one-character table separator, which String.split treats as a regex,
     * and parses the second part. For example, parts "x", "42" and "7" give 42. Fewer than two
     * parts, or a second part that does not parse, give -1.
     */
    public static long parseLongField(String input) {
        long value = -1L;
        if (input != null) {
            String[] parts = input.split(decodeString(1704, 1705, 9598));
            if (parts.length >= 2) {
                try {
                    value = Long.parseLong(parts[1]);
                } catch (NumberFormatException e) {
                    DownloadLogger.error(TAG, decodeString(1705, 1739, 1331) + input);
                }
            }
        }
        return value;
    }

    public static boolean isDownloaderProcess() {
        if (cachedIsDownloaderProcess != null) {
            return cachedIsDownloaderProcess;
        }
        String processName = getCurrentProcessName(DownloadConfig.getAppContext());
        // The downloader process is named as the package name plus a fixed suffix.
        if (processName != null && processName.equals(DownloadConfig.getAppContext().getPackageName()
                + decodeString(2146, 2157, 5521))) {
            cachedIsDownloaderProcess = true;
        } else {
            cachedIsDownloaderProcess = false;
        }
        return cachedIsDownloaderProcess;
    }

    /**
     * Links each sub chunk to the host chunk whose index it names, whether the host comes before
     * or after it in the input. Returns the host chunks sorted by chunk index, since SparseArray
     * keeps its keys sorted. If no host chunk exists, the input is returned unchanged. Sub chunks
     * whose host never appears are left out of the result.
     */
    public static List<DownloadSegment> buildChunkTree(List<DownloadSegment> chunks) {
        SparseArray<DownloadSegment> hostChunks = new SparseArray<>();
        // Sub chunks seen before their host chunk, keyed by host chunk index
        SparseArray<List<DownloadSegment>> waitingSubChunks = new SparseArray<>();
        for (DownloadSegment chunk : chunks) {
            if (chunk != null) {
                if (chunk.isParent()) {
                    hostChunks.put(chunk.getChunkIndex(), chunk);
                    List<DownloadSegment> waiting = waitingSubChunks.get(chunk.getChunkIndex());
                    if (waiting != null) {
                        for (DownloadSegment subChunk : waiting) {
                            subChunk.setParent(chunk);
                        }
                        // The waiting list becomes the host's sub-segment list itself. For
                        // example, [sub of 0, host 0, host 1, sub of 1] gives host 0 with the
                        // first sub and host 1 with the last sub.
                        chunk.setSubSegments(waiting);
                    }
                    continue;
                }
                DownloadSegment hostChunk = hostChunks.get(chunk.getHostChunkIndex());
                if (hostChunk != null) {
                    List<DownloadSegment> subChunks = hostChunk.getSubSegments();
                    if (subChunks == null) {
                        subChunks = new ArrayList<>();
                        hostChunk.setSubSegments(subChunks);
                    }
                    chunk.setParent(hostChunk);
                    subChunks.add(chunk);
                    continue;
                }
                List<DownloadSegment> pending = waitingSubChunks.get(chunk.getHostChunkIndex());
                if (pending == null) {
                    pending = new ArrayList<>();
                    waitingSubChunks.put(chunk.getHostChunkIndex(), pending);
                }
                pending.add(chunk);
            }
        }
        List<DownloadSegment> result = new ArrayList<>();
        for (int i = 0; i < hostChunks.size(); i++) {
            result.add(hostChunks.get(hostChunks.keyAt(i)));
        }
        return !result.isEmpty() ? result : chunks;
    }

    public static String joinPath(String parent, String child) {
        // Joins parent, File.separator and child through a table format. Returns null when either
        // part is empty.
        return !TextUtils.isEmpty(parent) && !TextUtils.isEmpty(child)
                ? String.format(decodeString(375, 381, 478), parent, File.separator, child) : null;
    }

    public static void addThrottleHeader(List<HttpHeader> headers, DownloadInfo info) {
        long throttleNetSpeed = info.getThrottleNetSpeed();
        // A speed of 0 or less adds no header, so the throttle is off.
        if (throttleNetSpeed > 0L) {
            headers.add(new HttpHeader(decodeString(1440, 1464, 592), String.valueOf(throttleNetSpeed)));
        }
    }

    /**
     * Asks the network handler to map the throwable and, failing that, its cause. A mapped error
     * is rethrown as a new ExtraInfoException with the same code and extra info and with errorMsg
     * in front of its text. When nothing maps, the method returns normally.
     */
    private static void throwMappedException(Throwable e, String errorMsg) throws ExtraInfoException {
        ExtraInfoException mapped = DownloadConfig.getTTNetHandler().wrapError(e, null);
        if (mapped == null) {
            mapped = DownloadConfig.getTTNetHandler().wrapError(e.getCause(), null);
        }
        if (mapped != null) {
            String message = getThrowableMessage(mapped, errorMsg);
            throw new ExtraInfoException(mapped.getErrorCode(), message).withExtraInfo(mapped.getExtraInfo());
        }
    }

    public static boolean isUnknownLength(long length) {
        return length == -1L;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        try {
            ConnectivityManager manager = getConnectivityManager(context);
            if (manager != null) {
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    // 1 is ConnectivityManager.TYPE_WIFI. A network that is not available gives
                    // false even if it is Wi-Fi.
                    isWifi = activeNetworkInfo.getType() == 1;
                }
            }
        } catch (Exception ignored) {
        }
        return isWifi;
    }

    public static List<HttpHeader> buildChunkRequestHeaders(List<HttpHeader> customHeaders, String extraValue,
                                                            DownloadSegment chunk) {
        // The range uses the chunk's start offset, not its current position.
        return buildRequestHeaders(customHeaders, extraValue, chunk.getStartOffset(), chunk.getEndOffset());
    }

    public static boolean isNonWifiNetworkConnected() {
        Context context = DownloadConfig.getAppContext();
        // True on a connected network that is not Wi-Fi. A null context gives false.
        return context != null && !isWifiConnected(context) && isNetworkConnected(context);
    }

    /**
     * Returns preferred when it is non-empty and fallback otherwise. Both empty gives null; for
     * example, ("", "") gives null, not "".
     */
    public static String selectNonEmpty(String fallback, String preferred) {
        String result = preferred;
        if (TextUtils.isEmpty(fallback) && TextUtils.isEmpty(preferred)) {
            result = null;
        } else if (TextUtils.isEmpty(preferred)) {
            result = fallback;
        }
        return result;
    }

    public static boolean isHttpOkOrPartial(int statusCode) {
        return statusCode == 206 || statusCode == 200;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    public static boolean hasPermission(Context context, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED. A null context or an empty permission gives
        // false.
        return context != null && !TextUtils.isEmpty(permission) && context.checkCallingOrSelfPermission(permission) == 0;
    }

    public static boolean isNetworkStatusOk(int status) {
        // The MD5 checks in this class treat statuses 0 and 2 as passing.
        return status == 0 || status == 2;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager2 = getConnectivityManager(context);
            if (connectivityManager2 != null) {
                NetworkInfo activeNetworkInfo = connectivityManager2.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    // isConnected means the active network can pass data now, not merely that a
                    // network exists.
                    isConnected = activeNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            isConnected = false;
        }
        return isConnected;
    }

    public static void closeCursors(Cursor... cursors) {
        if (cursors != null) {
            for (Cursor cursor : cursors) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Copies every key and value. A null array gives null rather than an empty map.
     */
    public static <K> HashMap<Integer, K> toHashMap(SparseArray<K> sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        HashMap<Integer, K> hashMap = new HashMap<>();
        int sparseArraySize = sparseArray.size();
        for (int i = 0; i < sparseArraySize; i++) {
            int integerKey = sparseArray.keyAt(i);
            K value = sparseArray.valueAt(i);
            hashMap.put(integerKey, value);
        }

        return hashMap;
    }


    /**
     * Delivers one outcome to every callback queued for the id, inside the same lock
     * handleDownloadComplete uses. It then removes the queue and the in-progress flag so the next
     * completion for the id runs in full. The callbacks run while the lock is held.
     */
    private static void notifyCallbacks(int id, boolean isSuccess, BaseException error) {

        synchronized (downloadingFlags) {
            List<DownloadCallback> callbacks = pendingCallbacks.get(id);

            if (callbacks != null) {

                for (DownloadCallback callback : callbacks) {
                    if (callback != null) {

                        if (isSuccess) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(error);
                        }
                    }
                }
            }

            DownloadLogger.info(TAG, decodeString(510, 536, 1199) + id);

            pendingCallbacks.remove(id);
            downloadingFlags.remove(id);
        }
    }

    public static boolean isErrorCode1051(BaseException e) {
        return e != null && e.getErrorCode() == 1051;
    }

    public static String formatQuoted(String input) {
        // Returns the input wrapped in a table format, or null when it is empty.
        return TextUtils.isEmpty(input) ? null : String.format(decodeString(2128, 2133, 1577), input);
    }


    /**
     * Adds the hex digest of childName to parentDir as a subdirectory unless parentDir already
     * contains it. A second call on its own result therefore returns it unchanged. For example,
     * ("/d", "u") gives "/d/" plus the digest of "u". deleteDownloadFiles removes save directories
     * that contain this digest of the URL.
     */
    public static String resolveChildPath(String parentDir, String childName) {
        String resultPath = parentDir;

        if (!TextUtils.isEmpty(parentDir)) {
            String md5 = md5(childName);
            if (!TextUtils.isEmpty(md5) && !parentDir.contains(md5)) {
                resultPath = new File(parentDir, md5).getAbsolutePath();
            }
        }

        return resultPath;
    }


    public static boolean isCurrentProcess(String targetProcessName) {
        if (!TextUtils.isEmpty(targetProcessName)) {
            String currentProcessName = getCurrentProcessName(DownloadConfig.getAppContext());

            return currentProcessName != null && currentProcessName.equals(targetProcessName);
        }
        // An empty target process name matches any process.
        return true;
    }

    public static boolean ensureDirectory(File dir) {
        boolean isDirectoryValid = false;
        try {
            // Success means a directory exists when the call ends; an existing regular file gives
            // false. Exceptions, such as a SecurityException, give false as well.
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                isDirectoryValid = dir.isDirectory();
            }
        } catch (Exception e) {
        }
        return isDirectoryValid;
    }

    public static String getThrowableMessage(Throwable throwable, String message) {
        if (message == null) {
            return getThrowableMessage(throwable);
        }
        // Puts the message and a one-character separator in front of the throwable's toString
        // text.
        return message + decodeString(1917, 1918, 2744) + getThrowableMessage(throwable);
    }

    public static boolean isTimeoutError(Throwable e) {
        boolean isTimeout = false;
        if (e != null) {
            String msg = getThrowableMessage(e);
            // Both a SocketTimeoutException and any throwable whose text contains either of two
            // markers count as a timeout.
            if ((e instanceof SocketTimeoutException) || (!TextUtils.isEmpty(msg) && (msg.contains(decodeString(1586, 1594, 4682)) || msg.contains(decodeString(1594, 1602, 7813))))) {
                isTimeout = true;
            }
        }
        return isTimeout;
    }

    public static boolean isSslError(BaseException e) {
        // Code 1011 or a handshake failure as the direct cause counts. Deeper causes are not
        // checked.
        return e != null && (e.getErrorCode() == 1011 ||
                e.getCause() != null && e.getCause() instanceof SSLHandshakeException);
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Throwable th) {
                        // A failed close is printed, and the loop goes on to close the rest.
                        th.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean isSpecialError(Throwable e) {
        boolean is416Error = false;
        if (e != null) {
            String msg = getThrowableMessage(e);
            // A match here makes throwDownloadException throw HttpStatusException 416.
            if (!TextUtils.isEmpty(msg) && msg.contains(decodeString(2422, 2453, 2877))) {
                is416Error = true;
            }
        }
        return is416Error;
    }

    /**
     * Keys already in the array are overwritten by the map's values. Null keys are skipped.
     */
    public static <K> void putAllToSparse(SparseArray<K> sparseArray, Map<Integer, K> map) {
        if (map != null && sparseArray != null) {
            for (Integer key : map.keySet()) {
                if (key != null) {
                    sparseArray.put(key, map.get(key));
                }
            }
        }
    }

    /**
     * Returns -1 for null info and curBytes for a single-chunk download. With more than one stored
     * chunk, it returns the smallest current position among chunks not yet past their end, which
     * is where the earliest unfinished chunk has reached. Returns 0 otherwise. Unlike
     * getDownloadProgress, it does not add the chunks up.
     */
    public static long getDownloadedBytes(DownloadInfo info) {
        if (info == null) {
            return -1;
        }

        List<DownloadSegment> chunks = DownloadConfig.getBinderSource().getDownloadChunks(info.getId());

        if (info.getChunkCount() == 1) {
            return info.getCurBytes();
        } else if (chunks != null && chunks.size() > 1) {
            long minChunkStart = getMinChunkStart(chunks);
            if (minChunkStart >= 0L) {
                return minChunkStart;
            }
        }
        return 0;
    }

    public static long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public static long getAvailableSpace(String path) throws BaseException {
        try {
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                return statFs.getAvailableBytes();
            }
            // Before API 18, the block count times the block size is worked out in long, so large
            // volumes do not overflow int. For example, 3,000,000 blocks of 4096 bytes give
            // 12,288,000,000 bytes.
            return statFs.getAvailableBlocks() * ((long) statFs.getBlockSize());
        } catch (IllegalArgumentException e) {
            // StatFs rejects a path it cannot read with IllegalArgumentException, which becomes
            // 1050. Every other failure becomes 1052.
            throw new BaseException(1050, (Throwable) e);
        } catch (Throwable e) {
            throw new BaseException(1052, e);
        }
    }

    public static void addTtnetTimeoutHeader(List<HttpHeader> headers, DownloadInfo info) {
        long timeout = info.getTtnetProtectTimeout();
        // The header is added only when the timeout is above 300. A value of 300 or less adds
        // nothing.
        if (timeout > 300) {
            headers.add(new HttpHeader(decodeString(2047, 2074, 6807), String.valueOf(timeout)));
        }
    }

    /**
     * Any value other than the ordinals of SUB and NOTIFICATION maps to MAIN.
     */
    public static DownloadEventType toListenerType(int priority) {
        DownloadEventType eventType = DownloadEventType.MAIN;
        if (priority == DownloadEventType.SUB.ordinal()) {
            eventType = DownloadEventType.SUB;
        } else if (priority == DownloadEventType.NOTIFICATION.ordinal()) {
            eventType = DownloadEventType.NOTIFICATION;
        }
        return eventType;
    }

    public static boolean isDownloadErrorRetryable(Throwable th) {
        boolean isRetryable = false;
        if (th != null) {
            String msg = getThrowableMessage(th);
            // A match makes throwDownloadException map the error to 1041.
            if (!TextUtils.isEmpty(msg) && msg.contains(decodeString(2375, 2395, 8863))) {
                isRetryable = true;
            }
        }
        return isRetryable;
    }

    public static boolean isHostError(Throwable e) {
        boolean isTimeout = false;
        if (e != null) {
            String msg = getThrowableMessage(e);
            // A match makes throwDownloadException map the error to 1049, which
            // shouldRetryDownload never retries for.
            if (!TextUtils.isEmpty(msg) && msg.contains(decodeString(2181, 2202, 3676))) {
                isTimeout = true;
            }
        }
        return isTimeout;
    }

    public static String getGlobalSaveDir3() {
        File saveDir = Downloader.getInstance(DownloadConfig.getAppContext()).getGlobalSaveDir();
        // true adds the public downloads directory to resolveStorageDir's fallbacks, which the
        // temporary directory path leaves out.
        return resolveStorageDir(saveDir, true);
    }


    public static boolean castToBoolean(Object obj, boolean defaultValue) {
        try {
            // A null obj passes the cast, and unboxing it throws NullPointerException, which is
            // not caught here.
            return (Boolean) obj;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static String getThrowableMessage(Throwable th) {
        String msg;
        try {
            if (th == null) {
                msg = "";
            } else {
                // Throwable.toString gives the class name followed by the message, so every marker
                // check in this class also sees the class name.
                msg = th.toString();
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
            // A toString that itself throws is replaced with a fixed table text.
            msg = decodeString(2650, 2672, 6213);
        }

        return msg;
    }

    public static boolean isMatchingError(Throwable e) {
        boolean result = false;
        if (e != null) {
            String msg = getThrowableMessage(e);
            // A match makes throwDownloadException throw HttpStatusException 412.
            if (!TextUtils.isEmpty(msg) && msg.contains(decodeString(2403, 2422, 7091))) {
                result = true;
            }
        }
        return result;
    }


    public static void deleteAllFiles(DownloadInfo info) {
        // Deletes the save file too, not just the temporary file.
        deleteDownloadFiles(info, true);
    }


    public static String castToString(Object obj, String defaultValue) {
        try {
            // A null obj gives null, not defaultValue; only an object of another type gives the
            // default.
            return (String) obj;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static int checkFileMd5(File file, String expectedMd5) {
        // The status it returns is what getStatusDescription labels and isNetworkStatusOk accepts
        // when it is 0 or 2.
        return TTMd5.checkMd5(expectedMd5, file);
    }

    public static boolean isSuccessCode(int statusCode) {
        // 0 counts as success along with 200 and 201.
        return statusCode == 200 || statusCode == 201 || statusCode == 0;
    }

    public static int castToInt(Object obj, int defaultValue) {
        try {
            // As with castToBoolean, a null obj throws NullPointerException while unboxing.
            return (Integer) obj;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static boolean isRetryableErrorCode(Throwable th) {
        return DownloadConfig.getTTNetHandler().isRetryableError(th);
    }

    public static boolean moveFileChecked(File sourceFile, File targetFile) throws BaseException {
        // Keeps the source's last-modified time on the copy.
        return moveFileSafely(sourceFile, targetFile, true);
    }

    public static int getFileMd5Result(String filePath, String fileName, String expectedMd5) {
        return TTMd5.checkMd5(expectedMd5, new File(filePath, fileName));
    }

    /**
     * Each char is a table entry XORed with key and cut to 16 bits. The result is end minus start
     * characters long, and an end below start throws NegativeArraySizeException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    static {
        // Starting from null makes the first call to each process check do the real lookup.
        cachedIsDownloaderProcess = null;
        cachedProcessName = null;
        // Created once here and never replaced, so every synchronized block locks the same object.
        downloadingFlags = new SparseArray<>();
        pendingCallbacks = new SparseArray<>();
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        regexPattern = Pattern.compile(decodeString(0, 23, 6830));
        cachedIsMainProcess = null;
        // Taken from the class itself, so the tag follows any rename of the class.
        TAG = DownloadUtils.class.getSimpleName();
    }
}
