/*
 * Keeps crash statistics as counters in small text files, each holding a tag between two marker
 * characters followed by name, separator, count and end-marker entries, where the names come from
 * a fixed table of int keys. Public and package methods never touch a file directly: they wrap the
 * work in a TaskRunnable with a code from 751 to 756 and pass it, together with the shared lock
 * object and a path, to CrashStateManager.withFileLock, while dispatchMessage maps each code to
 * its locked method. Counts are added to the cache file, collected from there into a per-path
 * stats file while being zeroed, and later reported and zeroed again. Strings for logs, markers
 * and names are built at run time from the table through decode.
 */
package com.uc.crashsdk;

import android.util.SparseArray;

import com.uc.crashsdk.transport.CrashStatsManager;
import com.uc.crashsdk.transport.HandlerDispatcher;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.Logger;
import com.uc.crashsdk.transport.TaskRunnable;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashFileManager {
    /**
     * One lock object shared by every file task, so adds, collects, merges, reports and deletes
     * are all handed to withFileLock with the same monitor.
     */
    private static final Object fileLock = new Object();
    /**
     * Maps numeric stat keys to the names written in the files; filled lazily by initStatKeys and
     * always accessed while synchronized on itself.
     */
    private static final SparseArray<String> statKeys = new SparseArray<>();
    /**
     * Guards recordStartup together with the flag below, so the startup counters are added at most
     * once while the flag stays set.
     */
    private static final Object initLock = new Object();
    private static boolean initialized = false;

    // XOR-encoded string table, read through decode()
    private static short[] encoded = {5417, 5647, 5699, 5702, 5697, 5706, 5647, 5697, 5696, 5723, 5647, 5708, 5696, 5697,
            5723, 5710, 5702, 5697, 5647, 5640, 5650, 5640, 5646, 7251, 9039, 8436, 8438, 8423, 8387, 8417, 8444, 8432,
            8438, 8416, 8416, 8413, 8434, 8446, 8438, 8361, 8371, 8400, 8434, 8445, 8371, 8445, 8444, 8423, 8371, 8437,
            8444, 8422, 8445, 8439, 8371, 8419, 8417, 8444, 8432, 8438, 8416, 8416, 8371, 8445, 8434, 8446, 8438, 8371,
            8416, 8423, 8434, 8417, 8423, 8370, 7103, 7086, 7101, 7087, 7092, 7087, 7096, 7095, 8997, 6608, 6610, 6595,
            6631, 6597, 6616, 6612, 6610, 6596, 6596, 6649, 6614, 6618, 6610, 6541, 6551, 6644, 6614, 6617, 6551, 6617,
            6616, 6595, 6551, 6609, 6616, 6594, 6617, 6611, 6551, 6599, 6597, 6616, 6612, 6610, 6596, 6596, 6551, 6617,
            6614, 6618, 6610, 6551, 6610, 6617, 6611, 6550, 144, 129, 146, 128, 155, 128, 151, 152, 7415, 7413, 7396,
            7360, 7394, 7423, 7411, 7413, 7395, 7395, 7390, 7409, 7421, 7413, 7338, 7344, 7392, 7394, 7423, 7411, 7413,
            7395, 7395, 7344, 7422, 7409, 7421, 7413, 7344, 7417, 7395, 7344, 7413, 7421, 7392, 7396, 7401, 6052, 6069,
            6054, 6068, 6063, 6068, 6051, 6060, 1140, 1123, 1127, 1122, 1093, 1140, 1127, 1141, 1134, 1109, 1138, 1127,
            1138, 1090, 1127, 1138, 1127, 1062, 1127, 1130, 1130, 1129, 1125, 1062, 1124, 1139, 1120, 1120, 1123, 1140,
            1062, 1120, 1127, 1135, 1130, 1123, 1122, 1063, 4581, 4596, 4583, 4597, 4590, 4597, 4578, 4589, 1079, 1042,
            1042, 1110, 1029, 1026, 1047, 1026, 1110, 1040, 1049, 1028, 1110, 1026, 1039, 1030, 1043, 1110, 6554, 6605,
            6611, 6606, 6610, 6554, 6617, 6613, 6607, 6612, 6606, 6554, 6538, 6555, 9604, 414, 457, 7191, 2275, 6032,
            4813, 110, 127, 108, 126, 101, 45, 105, 104, 121, 108, 100, 97, 45, 127, 104, 125, 98, 127, 121, 3074, 3109,
            3120, 3109, 3185, 3109, 3112, 3105, 3124, 3185, 3135, 3134, 3109, 3185, 3124, 3113, 3128, 3106, 3109, 3106,
            3179, 3185, 5326, 5343, 5324, 5342, 5317, 5342, 5321, 5318, 9449, 10041, 10094, 3505, 3494, 3507, 3500,
            3505, 3511, 3456, 3505, 3490, 3504, 3499, 3472, 3511, 3490, 3511, 3466, 3502, 3507, 3503, 3577, 3555, 3507,
            3505, 3500, 3488, 3494, 3504, 3504, 3555, 3501, 3490, 3502, 3494, 3555, 3498, 3504, 3555, 3498, 3501, 3509,
            3490, 3503, 3498, 3495, 4655, 4670, 4653, 4671, 4644, 4671, 4648, 4647, 3613, 3594, 3615, 3584, 3613, 3611,
            3628, 3613, 3598, 3612, 3591, 3644, 3611, 3598, 3611, 3622, 3586, 3615, 3587, 3669, 3663, 3615, 3613, 3584,
            3596, 3594, 3612, 3612, 3617, 3598, 3586, 3594, 3669, 3663, 9117, 1505, 1518, 1506, 1514, 1461, 1455, 1495,
            1499, 1424, 1438, 1410, 1473, 1499, 7051, 7047, 7108, 7112, 7122, 7113, 7123, 7069, 7047, 5220, 8312, 8314,
            8312, 8307, 8318, 8265, 8318, 8299, 8308, 8297, 8303, 8318, 8319, 8264, 8303, 8314, 8303, 8296, 8285, 8308,
            8297, 8280, 8314, 8311, 8311, 8313, 8314, 8312, 8304, 8225, 8251, 8299, 8297, 8308, 8312, 8318, 8296, 8296,
            8277, 8314, 8310, 8318, 8251, 8306, 8296, 8251, 8309, 8302, 8311, 8311, 6492, 6477, 6494, 6476, 6487, 6476,
            6491, 6484, 953, 955, 953, 946, 959, 904, 959, 938, 949, 936, 942, 959, 958, 905, 942, 955, 942, 937, 924,
            949, 936, 921, 955, 950, 950, 952, 955, 953, 945, 992, 1018, 938, 936, 949, 953, 959, 937, 937, 916, 955,
            951, 959, 1018, 947, 937, 1018, 948, 943, 950, 950, 978, 963, 976, 962, 985, 962, 981, 986, 9555, 9553,
            9555, 9560, 9557, 9570, 9557, 9536, 9567, 9538, 9540, 9557, 9556, 9571, 9540, 9553, 9540, 9539, 9590, 9567,
            9538, 9587, 9553, 9564, 9564, 9554, 9553, 9555, 9563, 9482, 9488, 9555, 9553, 9564, 9564, 9554, 9553, 9555,
            9563, 9587, 9553, 9555, 9560, 9557, 9590, 9561, 9564, 9557, 9568, 9553, 9540, 9560, 9598, 9553, 9565, 9557,
            9488, 9561, 9539, 9488, 9566, 9541, 9564, 9564, 1293, 1308, 1295, 1309, 1286, 1309, 1290, 1285, 4682, 4680,
            4682, 4673, 4684, 4731, 4684, 4697, 4678, 4699, 4701, 4684, 4685, 4730, 4701, 4680, 4701, 4698, 4719, 4678,
            4699, 4714, 4680, 4677, 4677, 4683, 4680, 4682, 4674, 4627, 4617, 4682, 4680, 4677, 4677, 4683, 4680, 4682,
            4674, 4714, 4680, 4682, 4673, 4684, 4719, 4672, 4677, 4684, 4729, 4680, 4701, 4673, 4711, 4680, 4676, 4684,
            4617, 4672, 4698, 4617, 4679, 4700, 4677, 4677, 8869, 8884, 8871, 8885, 8878, 8885, 8866, 8877, 5844, 5829,
            5846, 5828, 5855, 5783, 5843, 5842, 5827, 5846, 5854, 5851, 8603, 8602, 8577, 8604, 8595, 8588, 8614, 8577,
            8596, 8577, 8582, 8625, 8592, 8577, 8596, 8604, 8601, 8636, 8600, 8581, 8601, 8655, 8661, 8581, 8583, 8602,
            8598, 8592, 8582, 8582, 8661, 8603, 8596, 8600, 8592, 8661, 8604, 8582, 8661, 8604, 8603, 8579, 8596, 8601,
            8604, 8593, 1472, 1489, 1474, 1488, 1483, 1488, 1479, 1480, 3816, 3817, 3826, 3823, 3808, 3839, 3797, 3826,
            3815, 3826, 3829, 3778, 3811, 3826, 3815, 3823, 3818, 3791, 3819, 3830, 3818, 3772, 3750, 3830, 3828, 3817,
            3813, 3811, 3829, 3829, 3784, 3815, 3819, 3811, 3772, 3750, 4240, 2766, 2753, 2765, 2757, 2714, 2688, 4446,
            4434, 4377, 4375, 4363, 4424, 4434, 9180, 9168, 9107, 9119, 9093, 9118, 9092, 9162, 9168, 8922, 5323, 5324,
            5337, 5322, 5324, 5351, 5320, 5326, 2861, 2858, 2879, 2860, 2858, 2817, 2870, 2862, 2856, 2798, 2787, 2787,
            2768, 2798, 2787, 2787, 1826, 1839, 1839, 1820, 1829, 1828, 6654, 6643, 6643, 6592, 6653, 6648, 8075, 8064,
            8087, 8064, 8126, 8071, 8070, 7525, 7534, 7545, 7534, 7504, 7533, 7528, 8081, 8094, 8075, 8086, 8073, 8090,
            8096, 8089, 8088, 5045, 5050, 5039, 5042, 5037, 5054, 4996, 5049, 5052, 5154, 5165, 5176, 5157, 5178, 5161,
            5139, 5165, 5154, 5182, 5139, 5162, 5163, 6298, 6293, 6272, 6301, 6274, 6289, 6315, 6293, 6298, 6278, 6315,
            6294, 6291, 4969, 4966, 4979, 4974, 4977, 4962, 4952, 4968, 4972, 6371, 6392, 6387, 6382, 6374, 6345, 6391,
            6392, 6372, 5492, 5487, 5476, 5497, 5489, 5470, 5485, 5486, 5494, 5484, 5476, 5484, 7113, 7122, 7129, 7108,
            7116, 7139, 7127, 7125, 7120, 7120, 7129, 7128, 305, 298, 289, 316, 308, 283, 289, 316, 301, 304, 8888,
            8867, 8872, 8885, 8893, 8850, 8895, 8872, 8894, 8889, 8876, 8895, 8889, 8838, 8861, 8854, 8843, 8835, 8876,
            8853, 8852, 6167, 6156, 6151, 6170, 6162, 6205, 6144, 6149, 486, 489, 501, 472, 481, 480, 8332, 8323, 8351,
            8370, 8335, 8330, 3375, 3360, 3388, 3345, 3373, 3388, 3345, 3368, 3369, 428, 419, 447, 402, 430, 447, 402,
            431, 426, 7267, 7264, 7272, 7248, 7290, 7295, 7248, 7292, 7290, 7276, 7276, 8905, 8906, 8898, 8954, 8912,
            8917, 8954, 8899, 8900, 8908, 8905, 4163, 4160, 4168, 4208, 4170, 4162, 4191, 4187, 4182, 1980, 1983, 1975,
            1935, 1956, 1981, 1952, 7280, 7283, 7291, 7235, 7293, 7294, 7288, 7235, 7293, 7280, 7280, 4577, 4578, 4586,
            4562, 4588, 4591, 4585, 4562, 4591, 4600, 4580, 4577, 4601, 4580, 4579, 9454, 9453, 9445, 9437, 9443, 9440,
            9446, 9437, 9441, 9463, 9457, 9462, 9453, 9455, 8032, 8035, 8043, 8019, 8032, 8045, 8062, 8043, 8041, 6590,
            6589, 6581, 6541, 6567, 6562, 6541, 6579, 6590, 6590, 9066, 9065, 9057, 9049, 9075, 9078, 9049, 9060, 9087,
            9074, 9059, 9077, 4915, 4912, 4920, 4864, 4906, 4911, 4864, 4924, 4909, 4926, 4908, 4919, 7964, 7967, 7959,
            7983, 7941, 7936, 7983, 7955, 7941, 7939, 7940, 7967, 7965, 2681, 2682, 2674, 2634, 2671, 2684, 2661, 2661,
            2672, 2673, 2310, 2309, 2317, 2357, 2319, 2308, 2313, 2319, 2318, 8343, 8340, 8348, 8356, 8329, 8350, 8341,
            8346, 8342, 8350, 8351, 3268, 3271, 3279, 3319, 3291, 3273, 3278, 3277, 3319, 3291, 3267, 3265, 3288};

    /**
     * Moves counts out of the file at path: each known name with a positive count is sent to
     * CrashStatsManager.recordEvent, remembered in the map and set to zero. Returns true once a
     * tag is found, even when every count is zero. Example: a file with tag T and name A at 3
     * yields recordEvent(T, keyOfA, 3), map {A:3}, A rewritten as 0, and a merge task that adds 3
     * to A in the stats file for this path.
     */
    private static boolean collectStatsLocked(String path) {
        File file = new File(path);
        StringBuffer content = readFile(file);
        // readFile gives null for a missing file and an empty buffer for an empty one; both end
        // here without writing anything.
        if (IoUtils.isBlankBuffer(content)) {
            return false;
        }
        String tag = parseTag(content);
        // Without a tag nothing can be attributed, so the file is left untouched.
        if (tag == null || tag.length() <= 0) {
            Logger.logException(decode(364, 372, 4684), decode(320, 364, 3523), null);
            return false;
        }
        boolean changed = false;
        // Iterates a snapshot so the statKeys monitor is not held while counts are recorded;
        // SparseArray keeps keys sorted, so names are visited in ascending key order.
        SparseArray<String> keys = copyStatKeys();
        HashMap hashMap = new HashMap();
        StringBuffer debugLog = null;
        boolean isDebug = CrashConfigManager.isDebug();
        if (isDebug) {
            debugLog = new StringBuffer();
            debugLog.append(decode(372, 406, 3695)).append(tag + decode(406, 407, 9111));
        }
        try {
            for (int i = 0; i < keys.size(); i++) {
                int keyAt = keys.keyAt(i);
                String name = keys.get(keyAt);
                // Names that are absent, lack a separator, or hold a negative or unparsable value
                // all read as 0 and are skipped.
                int count = getCount(content, name);
                if (count > 0) {
                    if (isDebug) {
                        debugLog.append(decode(407, 413, 1423)).append(name);
                        debugLog.append(decode(413, 420, 1531)).append(keyAt);
                        debugLog.append(decode(420, 429, 7079)).append(count);
                        debugLog.append(decode(429, 430, 5230));
                    }
                    CrashStatsManager.recordEvent(tag, keyAt, count);
                    hashMap.put(name, Integer.valueOf(count));
                    // Zeroing in the buffer before the rewrite keeps a later collect from counting
                    // the same events twice.
                    setCount(content, name, 0);
                    changed = true;
                }
            }
            if (isDebug) {
                Logger.logDebug(debugLog.toString());
            }
            return true;
        } finally {
            // Runs in finally, so counts already zeroed are written back and merged even if a
            // recordEvent call throws partway through the loop.
            if (changed) {
                writeFile(file, content);
                if (hashMap.size() > 0) {
                    String statsPath = CrashStateManager.getStatsPathFor(path);
                    if (hashMap.size() > 0) {
                        // The cache file has already been rewritten with zeros at this point; when
                        // the tag or the derived stats path is blank, the merge is skipped and
                        // only an exception is logged.
                        if (IoUtils.isBlank(tag)) {
                            Logger.logException(decode(480, 488, 6463), decode(430, 480, 8219), null);
                        } else if (IoUtils.isBlank(statsPath)) {
                            Logger.logException(decode(682, 690, 8902), decode(618, 682, 4649), null);
                        } else {
                            // The merge goes through the same lock, keyed by the stats path, and
                            // receives this map together with the tag of the source file.
                            runLocked(statsPath, new TaskRunnable(754, new Object[]{tag, hashMap, statsPath}));
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries a 1024-char buffer; if allocation throws, the size is halved once to 512 and retried,
     * and a second failure makes it 256, which is below 512 and breaks out with null. So there are
     * at most two attempts.
     */
    private static char[] allocateReadBuffer() {
        char[] buffer = null;
        int size = 1024;
        while (buffer == null && size > 0) {
            try {
                buffer = new char[size];
            } catch (Throwable th) {
                size /= 2;
                if (size < 512) {
                    break;
                }
            }
        }
        return buffer;
    }

    /**
     * Returns null when the file is absent or no buffer could be allocated; otherwise it returns
     * the chars from a single read call, so the content holds at most the buffer length (1024 or
     * 512) and anything after that first read is not in it. Read errors are logged and the buffer,
     * possibly empty, is still returned.
     */
    private static StringBuffer readFile(File file) {
        if (file.exists()) {
            char[] chars = allocateReadBuffer();
            if (chars == null) {
                Logger.logException(decode(221, 229, 4486), decode(183, 221, 1030), null);
            } else {
                StringBuffer content = new StringBuffer();
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader(file);
                    int read = fileReader.read(chars);
                    if (read > 0) {
                        content.append(chars, 0, read);
                    }
                } catch (Exception e) {
                    IoUtils.logError(e);
                } finally {
                    IoUtils.closeQuietly(fileReader);
                }
                return content;
            }
        }
        return null;
    }

    /**
     * Writes name with the given count into the buffer. Matching is a plain substring search on
     * the first occurrence of name. An absent name with count 0 leaves the buffer unchanged, so
     * zeroing never adds entries.
     */
    private static void setCount(StringBuffer content, String name, int count) {
        int indexOf = content.indexOf(name);
        if (indexOf < 0) {
            if (count > 0) {
                // A new entry is appended at the end as name, separator, count and end marker.
                content.append(name).append(decode(264, 265, 7210)).append(count).append(decode(265, 266, 2281));
            }
            return;
        }
        // Searching for the end marker from the name onward leaves earlier entries alone; with no
        // marker, the rest of the buffer is replaced.
        int endIndex = content.indexOf(decode(266, 267, 6042), indexOf);
        int end = endIndex < 0 ? content.length() : endIndex;
        StringBuilder sb = new StringBuilder(name);
        sb.append(decode(267, 268, 4848)).append(String.valueOf(count));
        // The end marker itself is outside the replaced range and stays in place. Example: an
        // entry for A holding 5 becomes the same entry holding 0 when count is 0.
        content.replace(indexOf, end, sb.toString());
    }

    /**
     * FileWriter without append truncates the file, so the whole buffer replaces the old content.
     * Returns true only after the write call finished; errors are logged rather than thrown.
     */
    private static boolean writeFile(File file, StringBuffer content) {
        boolean written = false;
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            String text = content.toString();
            fileWriter.write(text, 0, text.length());
            written = true;
        } catch (Exception e) {
            IoUtils.logError(e);
        } finally {
            IoUtils.closeQuietly(fileWriter);
        }
        return written;
    }

    /**
     * Finds name, then the first separator after the end of name, and parses the text up to the
     * next end marker or the end of the buffer. Example: an entry for A holding 7 gives 7, one
     * holding -2 gives 0, and one holding non-digits logs the NumberFormatException and gives 0.
     */
    private static int getCount(StringBuffer content, String name) {
        int count = 0;
        int indexOf = content.indexOf(name);
        if (indexOf >= 0) {
            int separatorIndex = content.indexOf(decode(0, 1, 5396), indexOf + name.length());
            if (separatorIndex < 0) {
                // A name with no separator after it only triggers a warning and counts as 0.
                Logger.logWarningGated(name + decode(1, 23, 5679));
            } else {
                int start = separatorIndex + 1;
                int endIndex = content.indexOf(decode(23, 24, 7257), start);
                String value = content.substring(start, endIndex < 0 ? content.length() : endIndex);
                try {
                    count = Integer.parseInt(value);
                    if (count < 0) {
                        count = 0;
                    }
                } catch (NumberFormatException e) {
                    IoUtils.logError(e);
                    count = 0;
                }
            }
        }
        return count;
    }

    /**
     * The tag is the text between the first opening marker and the next closing marker after it.
     * Example: opening marker, abc, closing marker gives abc. Null content returns null without
     * logging; a missing marker or an empty tag logs an exception and returns null.
     */
    private static String parseTag(StringBuffer content) {
        String tag = null;
        if (content != null) {
            int indexOf = content.indexOf(decode(24, 25, 8980));
            if (indexOf < 0) {
                Logger.logException(decode(74, 82, 7132), decode(25, 74, 8339), null);
                return null;
            }
            // The search starts one past the opening marker, so the opening marker itself cannot
            // end the tag.
            int endIndex = content.indexOf(decode(82, 83, 9080), indexOf + 1);
            if (endIndex < 0) {
                Logger.logException(decode(130, 138, 243), decode(83, 130, 6583), null);
                return null;
            }
            String value = content.substring(indexOf + 1, endIndex);
            if (value.length() <= 0) {
                Logger.logException(decode(175, 183, 6087), decode(138, 175, 7312), null);
                return null;
            }
            tag = value;
        }
        return tag;
    }

    /**
     * Callers get a clone taken under the monitor, so they can iterate without racing a concurrent
     * fill.
     */
    private static SparseArray<String> copyStatKeys() {
        initStatKeys();
        synchronized (statKeys) {
            return statKeys.clone();
        }
    }

    /**
     * Fills the table only while it is empty; all 39 keys are distinct. Any key not listed here is
     * unknown, and addStatLocked rejects it.
     */
    private static void initStatKeys() {
        synchronized (statKeys) {
            if (statKeys.size() == 0) {
                statKeys.put(100, decode(816, 824, 5304));
                statKeys.put(102, decode(824, 833, 2910));
                statKeys.put(1, decode(833, 840, 2703));
                statKeys.put(2, decode(840, 846, 1859));
                statKeys.put(101, decode(846, 852, 6559));
                statKeys.put(3, decode(852, 859, 8161));
                statKeys.put(4, decode(859, 866, 7439));
                statKeys.put(7, decode(866, 875, 8191));
                statKeys.put(8, decode(875, 884, 5083));
                statKeys.put(27, decode(884, 897, 5196));
                statKeys.put(28, decode(897, 910, 6388));
                statKeys.put(9, decode(910, 919, 4871));
                statKeys.put(10, decode(919, 928, 6294));
                statKeys.put(29, decode(928, 940, 5377));
                statKeys.put(30, decode(940, 952, 7100));
                statKeys.put(31, decode(952, 962, 324));
                statKeys.put(32, decode(962, 975, 8909));
                statKeys.put(11, decode(975, 983, 8947));
                statKeys.put(12, decode(983, 991, 6242));
                statKeys.put(40, decode(991, 997, 391));
                statKeys.put(41, decode(997, 1003, 8429));
                statKeys.put(42, decode(1003, 1012, 3406));
                statKeys.put(43, decode(1012, 1021, 461));
                statKeys.put(13, decode(1021, 1032, 7183));
                statKeys.put(14, decode(1032, 1043, 8869));
                statKeys.put(15, decode(1043, 1052, 4143));
                statKeys.put(200, decode(1052, 1059, 2000));
                statKeys.put(16, decode(1059, 1070, 7196));
                statKeys.put(22, decode(1070, 1085, 4493));
                statKeys.put(23, decode(1085, 1099, 9346));
                statKeys.put(17, decode(1099, 1108, 7948));
                statKeys.put(18, decode(1108, 1118, 6610));
                statKeys.put(19, decode(1118, 1130, 8966));
                statKeys.put(20, decode(1130, 1142, 4959));
                statKeys.put(21, decode(1142, 1155, 8048));
                statKeys.put(24, decode(1155, 1165, 2581));
                statKeys.put(201, decode(1165, 1174, 2410));
                statKeys.put(25, decode(1174, 1185, 8443));
                statKeys.put(26, decode(1185, 1198, 3240));
            }
        }
    }

    /**
     * Returns null for a key that is not in the table.
     */
    private static String getStatKey(int key) {
        initStatKeys();
        synchronized (statKeys) {
            return statKeys.get(key);
        }
    }

    /**
     * The result is whatever withFileLock returns for code 753, which deletes only a file that
     * exists.
     */
    static boolean deleteFile(String path) {
        return runLocked(path, new TaskRunnable(753, new Object[]{path}));
    }

    private static boolean runLocked(String path, TaskRunnable taskRunnable) {
        return CrashStateManager.withFileLock(fileLock, path, taskRunnable);
    }

    /**
     * Routes task codes to the locked methods: 751 add, 752 collect, 753 and 756 delete, 754
     * merge, 755 report. Any other code returns false. The asserts only run when assertions are
     * enabled, so a null array otherwise fails on the first element access.
     */
    public static boolean dispatchMessage(int i, Object[] objArr) {
        switch (i) {
            case 751:
                assert objArr != null;
                return addStatLocked(((Integer) objArr[0]).intValue(), ((Integer) objArr[1]).intValue());
            case 752:
                assert objArr != null;
                return collectStatsLocked((String) objArr[0]);
            case 753: {
                assert objArr != null;
                String path = (String) objArr[0];
                File file = new File(path);
                if (!file.exists()) {
                    return false;
                }
                // The result of delete is ignored, so true means the file existed, not that it is
                // gone.
                file.delete();
                return true;
            }
            case 754:
                assert objArr != null;
                mergeStats((String) objArr[0], (HashMap) objArr[1], (String) objArr[2]);
                return true;
            case 755:
                assert objArr != null;
                return reportStatsLocked((String) objArr[0]);
            case 756: {
                assert objArr != null;
                String path = (String) objArr[0];
                File file = new File(path);
                if (!file.exists()) {
                    return false;
                }
                file.delete();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Reports and zeroes counts in the file at path. Unlike collectStatsLocked, it returns true
     * only when at least one positive count was reported, so a tagged file whose counts are all
     * zero gives false.
     */
    private static boolean reportStatsLocked(String path) {
        assert path != null;
        File file = new File(path);
        StringBuffer content = readFile(file);
        if (IoUtils.isBlankBuffer(content)) {
            return false;
        }
        String tag = parseTag(content);
        if (tag == null || tag.length() <= 0) {
            Logger.logException(decode(748, 756, 1443), decode(702, 748, 8693), null);
            return false;
        }
        SparseArray<String> keys = copyStatKeys();
        boolean isDebug = CrashConfigManager.isDebug();
        StringBuffer debugLog = null;
        if (isDebug) {
            debugLog = new StringBuffer();
            debugLog.append(decode(756, 792, 3718)).append(tag + decode(792, 793, 4250));
        }
        boolean changed = false;
        try {
            for (int i = 0; i < keys.size(); i++) {
                int keyAt = keys.keyAt(i);
                String name = keys.get(keyAt);
                int count = getCount(content, name);
                if (count > 0) {
                    if (isDebug) {
                        debugLog.append(decode(793, 799, 2720)).append(name);
                        debugLog.append(decode(799, 806, 4466)).append(keyAt);
                        debugLog.append(decode(806, 815, 9200)).append(count);
                        debugLog.append(decode(815, 816, 8912));
                    }
                    // Each positive count goes to ReportConfig with the file's tag and the numeric
                    // key; no stats file is involved here.
                    ReportConfig.notifyCrashStats(tag, keyAt, count);
                    setCount(content, name, 0);
                    changed = true;
                }
            }
            if (isDebug) {
                Logger.logDebug(debugLog.toString());
            }
            if (changed) {
                // Sent once per file, with key 1000000 and count 0, after its counts were reported
                // and only when some were.
                ReportConfig.notifyCrashStats(tag, 1000000, 0);
            }
        } finally {
            // Because this runs in finally, counts zeroed before a notify call throws are still
            // written, which keeps them from being reported a second time.
            if (changed) {
                writeFile(file, content);
            }
        }
        return changed;
    }

    /**
     * Adds count to the cache-file entry for key and returns whether the file was written.
     * Example: an entry for A holding 2 plus a count of 3 becomes 5. Directory and file creation
     * failures are only logged, and the read that follows decides whether to continue.
     */
    private static boolean addStatLocked(int key, int count) {
        boolean written = false;
        try {
            CrashStateManager.ensureDumpDir();
        } catch (Throwable th) {
            IoUtils.logError(th);
        }
        try {
            String name = getStatKey(key);
            // An unknown key logs an exception and returns false without touching the file.
            if (name == null) {
                Logger.logException(decode(309, 317, 5293), new StringBuilder(decode(287, 309, 3153)).append(key).toString(), null);
            } else {
                File file = new File(CrashStateManager.getCacheFilePath());
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Throwable th2) {
                    IoUtils.logError(th2);
                }
                StringBuffer content = readFile(file);
                // A newly created file reads as an empty buffer, and a failed read as null; either
                // way a fresh header carrying the current stats tag is written before any counts.
                if (IoUtils.isBlankBuffer(content)) {
                    if (content == null) {
                        content = new StringBuffer();
                    }
                    content.append(decode(317, 318, 9394)).append(CrashState.getStatsTag()).append(decode(318, 320, 10084));
                }
                // The count is added to the existing value, which reads as 0 when missing; only
                // zero is rejected earlier in addStat, so a negative count lowers the stored
                // value.
                setCount(content, name, getCount(content, name) + count);
                written = writeFile(file, content);
            }
        } catch (Throwable th3) {
            IoUtils.logError(th3);
        }
        return written;
    }

    /**
     * A blank or missing path returns false at once, without taking the lock.
     */
    private static boolean reportStats(String path) {
        return (!IoUtils.isBlank(path) && new File(path).exists()) ? runLocked(path, new TaskRunnable(755, new Object[]{path})) : false;
    }

    /**
     * Adds the map's counts into the stats file at path, creating the file with a header for tag
     * when it is empty. Entries with zero or negative values are ignored. Example: a stored 4 for
     * A and a map {A:3} become 7. The file is rewritten only if something was added, and failures
     * are logged, never thrown.
     */
    private static void mergeStats(String tag, HashMap<String, Integer> hashMap, String path) {
        try {
            CrashStateManager.ensureDumpDir();
        } catch (Throwable th) {
            IoUtils.logError(th);
        }
        try {
            File file = new File(path);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Throwable th2) {
                IoUtils.logError(th2);
            }
            StringBuffer content = readFile(file);
            if (IoUtils.isBlankBuffer(content)) {
                if (content == null) {
                    content = new StringBuffer();
                }
                content.append(decode(261, 262, 9695)).append(tag).append(decode(262, 264, 451));
            }
            boolean changed = false;
            for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                int intValue = entry.getValue().intValue();
                if (intValue > 0) {
                    String name = entry.getKey();
                    setCount(content, name, intValue + getCount(content, name));
                    changed = true;
                }
            }
            if (changed) {
                writeFile(file, content);
            }
        } catch (Throwable th3) {
            IoUtils.logError(th3);
        }
    }

    /**
     * Does nothing while stat reporting is disabled or the uid check matches. Any process may
     * start the crash upload if it has not begun, but only the main process records startup,
     * collects the cache file and schedules the upload check, passing z through to each.
     */
    static void checkAndReport(boolean z) {
        if (!CrashConfigManager.isEnableStatReport() || CrashStateManager.isSpecialUid()) {
            return;
        }
        CrashStateManager.refreshState();
        if (!CrashStatsManager.isUploadStarted()) {
            CrashStatsManager.scheduleCrashUpload(z);
        }
        if (CrashStateManager.isMainProcess()) {
            recordStartup(z);
            collectStats(CrashStateManager.getCacheFilePath(), z);
            CrashStatsManager.scheduleUploadCheck(z);
        }
    }

    public static void scheduleInit() {
        // Posts task code 700 with a 3000 ms delay; handleMessage maps that code to
        // recordStartup(false).
        HandlerDispatcher.postDelayed(1, new TaskRunnable(700), 3000L);
    }

    /**
     * Adds the startup counters once, using double-checked locking on initLock. Type A adds key 2,
     * plus key 42 when the flag file exists; type B adds key 101, plus key 43. Either type adds
     * key 1, and key 100 is added in every case that gets past the skip check. Example: type A
     * with the flag file adds 2, 42, 1 and 100, each by one.
     */
    static void recordStartup(boolean z) {
        if (!initialized) {
            synchronized (initLock) {
                if (!initialized && !CrashStatsManager.skipIfCrashing(z, decode(690, 702, 5815))) {
                    boolean counted = false;
                    if (CrashStateManager.isTypeA()) {
                        addStat(2, 1);
                        counted = true;
                        if (CrashStateManager.hasFlagFile()) {
                            addStat(42, 1);
                        }
                    } else if (CrashStateManager.isTypeB()) {
                        addStat(101, 1);
                        counted = true;
                        if (CrashStateManager.hasFlagFile()) {
                            addStat(43, 1);
                        }
                    }
                    if (counted) {
                        addStat(1, 1);
                    }
                    addStat(100, 1);
                    // Set only after the counters were added; a call skipped by skipIfCrashing
                    // leaves it false, so a later call tries again.
                    initialized = true;
                }
            }
        }
    }

    /**
     * A zero count only logs a warning; every other count is queued as code 751 against the cache
     * file, and the result of the queued task is discarded.
     */
    static void addStat(int key, int count) {
        if (count == 0) {
            StringBuilder sb = new StringBuilder(decode(229, 247, 1142));
            sb.append(key).append(decode(247, 261, 6586));
            Logger.logWarningGated(sb.toString());
            return;
        }
        runLocked(CrashStateManager.getCacheFilePath(), new TaskRunnable(751, new Object[]{Integer.valueOf(key), Integer.valueOf(count)}));
    }

    /**
     * Only code 700 does anything; every other code is ignored.
     */
    public static void handleMessage(int i) {
        switch (i) {
            case 700:
                recordStartup(false);
                return;
            default:
                return;
        }
    }

    static void addStat(int key) {
        addStat(key, 1);
    }

    /**
     * Builds a string of end minus start chars, each being the table entry at start plus i XORed
     * with key. Example: decode(264, 265, key) returns a single char. end must be at least start
     * and within the table, or the array allocation or indexing throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Counts the log files for which collectStats returned true; a null listing gives 0.
     */
    static int collectLogStats() {
        int count = 0;
        File[] listLogFiles = CrashStateManager.listLogFiles();
        if (listLogFiles != null) {
            for (File file : listLogFiles) {
                if (collectStats(file.getAbsolutePath(), false)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts the log files whose delete task returned true; a null listing gives 0.
     */
    static int deleteLogFiles() {
        int count = 0;
        File[] listLogFiles = CrashStateManager.listLogFiles();
        if (listLogFiles != null) {
            for (File file : listLogFiles) {
                if (deleteFile(file.getAbsolutePath())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * With z true, only the cache file is reported, so the result is 0 or 1; otherwise each crash
     * file is reported and the successes are counted.
     */
    public static int reportStatsFiles(boolean z) {
        int count = 0;
        if (z) {
            if (reportStats(CrashStateManager.getCacheFilePath())) {
                count = 1;
            }
        } else {
            File[] listCrashFiles = CrashStateManager.listCrashFiles();
            if (listCrashFiles != null) {
                for (File file : listCrashFiles) {
                    if (reportStats(file.getAbsolutePath())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Follows the same split as reportStatsFiles: only the cache file when z is true, otherwise
     * each listed crash file.
     */
    public static int deleteStatsFiles(boolean z) {
        int count = 0;
        if (z) {
            if (deleteStatsFile(CrashStateManager.getCacheFilePath())) {
                count = 1;
            }
        } else {
            File[] listCrashFiles = CrashStateManager.listCrashFiles();
            if (listCrashFiles != null) {
                for (File file : listCrashFiles) {
                    if (deleteStatsFile(file.getAbsolutePath())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * A blank or missing path returns false before any lock is taken; otherwise code 756 deletes
     * the file under the lock.
     */
    private static boolean deleteStatsFile(String path) {
        return (!IoUtils.isBlank(path) && new File(path).exists()) ? runLocked(path, new TaskRunnable(756, new Object[]{path})) : false;
    }

    /**
     * The skip check short-circuits before the lock, so a skipped call returns false without
     * reading the file; otherwise the result comes from collectStatsLocked through code 752.
     */
    static boolean collectStats(String path, boolean z) {
        return !CrashStatsManager.skipIfCrashing(z, decode(268, 287, 13)) && runLocked(path, new TaskRunnable(752, new Object[]{path}));
    }
}
