/*
 * Collects crash-SDK statistics in small key/value text files and posts them with
 * UploadCrypto.httpPost. Data that could not be sent is kept on disk for a later try. Public
 * schedule methods create numbered TaskRunnable tasks, either posted through HandlerDispatcher or
 * run through CrashStateManager.withFileLock, and these come back into dispatchTask (301 to 303)
 * or dispatchResult (351 to 354). Those read a file into StatsEntry objects, add counters or
 * fields, serialize them with a common header on the first entry, and send through sendLog or
 * sendEncryptedLog; a failed send leaves the entries in the file. The lock objects, the
 * custom-field and per-event maps, the start flags and the cached session id are static state
 * shared by all these paths.
 */
package com.uc.crashsdk.transport;

import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.uc.crashsdk.AppConfig;
import com.uc.crashsdk.CrashConfigManager;
import com.uc.crashsdk.CrashState;
import com.uc.crashsdk.CrashStateManager;
import com.uc.crashsdk.JNIBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CrashStatsManager {
    /**
     * Table that decode reads: each fixed text is a slice of it, XORed char by char with a key
     * given per call.
     */
    private static short[] encodedStrings = {4555, 4559, 4556, 4531, 2952, 3017, 3050, 9309, 9292, 9311, 9293, 9302, 9246, 9292,
            9311, 9290, 9307, 2274, 2291, 2223, 2294, 2272, 1946, 1926, 1944, 708, 722, 8180, 8178, 8100, 8183, 8176,
            8165, 8176, 8100, 8173, 8183, 8100, 8160, 8173, 8183, 8165, 8166, 8168, 8161, 8160, 1640, 1646, 6995, 6981,
            9713, 9716, 9716, 9664, 9702, 9667, 9700, 9713, 9700, 9689, 9725, 9696, 9724, 9660, 9648, 9698, 9717, 9713,
            9716, 9648, 9716, 9713, 9700, 9713, 9642, 9648, 6992, 6982, 6361, 6388, 6374, 6369, 6325, 6368, 6373, 6393,
            6394, 6388, 6385, 6325, 6373, 6396, 6385, 6325, 6396, 6374, 6325, 6320, 6385, 5530, 5532, 1025, 1037, 1041,
            7556, 7570, 2861, 2824, 2836, 2839, 2841, 2844, 2904, 2844, 2845, 2836, 2828, 2841, 2904, 2909, 2844, 2904,
            2827, 2900, 2904, 2837, 2833, 2838, 2904, 2833, 2838, 2828, 2845, 2826, 2830, 2841, 2836, 2882, 2904, 2909,
            2844, 2904, 2827, 9794, 9812, 1893, 1888, 1888, 1876, 1906, 1879, 1904, 1893, 1904, 1869, 1897, 1908, 1896,
            1832, 1828, 1911, 1893, 1906, 1889, 1828, 1888, 1893, 1904, 1893, 1854, 1828, 9718, 9710, 9704, 9352, 9358,
            2505, 2519, 2513, 9475, 9477, 9261, 9275, 3191, 3186, 3186, 3159, 3171, 3170, 3198, 3141, 3170, 3191, 3170,
            3130, 3126, 3172, 3187, 3191, 3186, 3126, 3186, 3191, 3170, 3191, 3116, 3126, 1159, 1171, 1164, 1168, 5683,
            5669, 7678, 7675, 7675, 7646, 7658, 7659, 7671, 7628, 7659, 7678, 7659, 7603, 7615, 7660, 7678, 7657, 7674,
            7615, 7675, 7678, 7659, 7678, 7589, 7615, 7815, 7831, 7824, 857, 853, 836, 788, 863, 849, 845, 788, 861,
            839, 788, 858, 859, 832, 788, 839, 849, 832, 788, 835, 861, 832, 860, 782, 788, 3758, 3775, 3756, 3774,
            3749, 3774, 3753, 3750, 1302, 1300, 1285, 3480, 3486, 1829, 1853, 1851, 4741, 4744, 4744, 191, 184, 185,
            3440, 3443, 3446, 164, 168, 169, 2906, 2898, 2903, 8595, 8603, 8602, 4751, 4739, 4742, 5430, 5433, 5438,
            5439, 6231, 6232, 6235, 6238, 2718, 2712, 2719, 750, 762, 745, 6149, 6172, 6173, 2712, 2694, 2713, 6956,
            6972, 6957, 9391, 9384, 9385, 7883, 7896, 7897, 9867, 9884, 9881, 5850, 5845, 5853, 2624, 2639, 2627, 7092,
            7099, 7094, 7091, 4745, 4742, 4747, 4746, 8455, 8478, 8475, 2590, 2567, 2580, 1201, 1208, 1211, 8948, 8940,
            8958, 7624, 7621, 7618, 2853, 2856, 2858, 5357, 5344, 5364, 1966, 1966, 1956, 1253, 1276, 1253, 5483, 5490,
            5477, 7762, 7755, 7773, 3014, 3039, 3039, 7745, 7767, 7758, 1710, 1703, 1697, 8286, 8256, 8273, 2637, 2642,
            2642, 5522, 5550, 7367, 7362, 7340, 7345, 7333, 7421, 7345, 7398, 7389, 7345, 7366, 7345, 7363, 7361, 2718,
            3871, 3876, 3961, 3865, 6426, 6838, 6823, 6836, 6822, 6845, 6822, 6833, 6846, 9262, 9217, 9236, 9225, 9238,
            9221, 9280, 9225, 9235, 9280, 9219, 9234, 9217, 9235, 9224, 9225, 9230, 9223, 9292, 9280, 9235, 9227, 9225,
            9232, 9280, 9235, 9236, 9217, 9236, 9280, 9222, 9231, 9234, 9280, 7265, 5666, 2812, 4085, 4068, 4087, 4069,
            4094, 4022, 4082, 4083, 4066, 4087, 4095, 4090, 4022, 4067, 4070, 4090, 4089, 4087, 4082, 7263, 7247, 7189,
            7244, 7258, 8053, 8035, 3669, 3672, 3650, 3664, 3667, 3677, 3668, 3601, 3666, 3651, 3649, 3601, 3650, 3653,
            3664, 3653, 3601, 3677, 3678, 3670, 9187, 9202, 9200, 6333, 6316, 6318, 919, 902, 5973, 5956, 5973, 996,
            998, 1015, 2263, 2259, 2254, 6704, 3563, 3578, 3186, 2034, 2019, 2034, 8781, 9967, 9975, 9969, 2235, 9285,
            4571, 4555, 4556, 3495, 3505, 3149, 3194, 3183, 3184, 3181, 3179, 3190, 3185, 3192, 3135, 3195, 3198, 3179,
            3198, 3180, 3109, 3135, 6199, 6150, 6150, 6197, 6174, 6173, 6229, 6212, 6214, 6215, 6210, 7697, 7693, 7693,
            7689, 7690, 7747, 7766, 7766, 7689, 7681, 7764, 7696, 7703, 7693, 7701, 7767, 7692, 7706, 7694, 7708, 7707,
            7767, 7706, 7702, 7700, 4467, 4413, 4396, 4405, 4467, 4394, 4461, 4467, 4415, 4398, 4413, 4399, 4404, 4392,
            4398, 4413, 4415, 4407, 4467, 4393, 4396, 4400, 4403, 4413, 4408, 4451, 4415, 4404, 4407, 4449, 7693, 7773,
            7749, 7748, 7702, 43, 120, 120, 100, 105, 48, 2295, 2224, 2209, 2209, 2284, 2192, 2259, 2264, 2261, 2187,
            2263, 2259, 2245, 1690, 1676, 3690, 3693, 3699, 3621, 3647, 7107, 7125, 2512, 2520, 2432, 2514, 2501, 2515,
            2512, 2511, 2510, 2515, 2501, 2432, 2505, 2515, 2432, 2501, 2509, 2512, 2516, 2521, 2433, 1062, 1082, 1082,
            1086, 1085, 1140, 1121, 1121, 1086, 1078, 1120, 1083, 1069, 1081, 1067, 1068, 1120, 1069, 1057, 1059, 2081,
            2103, 5830, 5838, 5782, 5828, 5843, 5829, 5830, 5849, 5848, 5829, 5843, 5772, 5782, 238, 249, 232, 255, 243,
            248, 249, 161, 172, 8954, 8938, 8941, 2202, 2200, 2185, 9757, 9744, 9753, 9988, 10004, 10003, 7318, 7316,
            7301, 7799, 7802, 7795, 5880, 5877, 5871, 2819, 2822, 2818, 9317, 9327, 9315, 3454, 3564, 7848, 7870, 2685,
            2634, 2655, 2624, 2653, 2651, 2630, 2625, 2632, 2575, 2635, 2638, 2651, 2638, 2652, 2581, 2575, 824, 803,
            806, 803, 802, 826, 803, 478, 468, 393, 394, 477, 475, 477, 479, 479, 472, 475, 392, 6032, 6081, 6085, 6032,
            6081, 6032, 6037, 6085, 6039, 6045, 6045, 6039, 251, 202, 202, 249, 210, 209, 153, 136, 138, 139, 142, 6360,
            6350, 8964, 8963, 8989, 9035, 9041, 7393, 7415, 3860, 3842, 3907, 3857, 3846, 3856, 3859, 3852, 3853, 3856,
            3846, 3929, 3907, 6743, 6720, 6737, 6726, 6730, 6721, 6720, 6680, 6677, 7013, 6969, 6962, 6961, 7015, 4294,
            4246, 4238, 4239, 4317, 636, 559, 559, 563, 574, 615, 893, 826, 811, 811, 870, 5842, 5777, 5786, 5783, 5833,
            5781, 5777, 5767, 4465, 4449, 4454, 7033, 7035, 7018, 4852, 4850, 4778, 4851, 4837, 157, 154, 138, 208, 137,
            159, 3563, 3508, 3510, 3499, 3495, 3563, 3497, 3489, 3497, 3501, 3498, 3490, 3499, 9577, 9537, 9545, 9584,
            9547, 9552, 9541, 9544, 9502, 1341, 1317, 1354, 2626, 2654, 2654, 2650, 2649, 2576, 2565, 2565, 2639, 2648,
            2648, 2630, 2629, 2637, 2564, 2655, 2631, 2639, 2628, 2637, 2564, 2633, 2629, 2631, 2565, 2635, 2650, 2627,
            2565, 2633, 2648, 2635, 2649, 2626, 2649, 2638, 2625, 2565, 2630, 2629, 2637, 2633, 2629, 2630, 2630, 2639,
            2633, 2654, 645, 665, 665, 669, 670, 727, 706, 706, 648, 671, 671, 641, 642, 650, 642, 670, 707, 664, 640,
            648, 643, 650, 707, 654, 642, 640, 706, 652, 669, 644, 706, 654, 671, 652, 670, 645, 670, 649, 646, 706,
            641, 642, 650, 654, 642, 641, 641, 648, 654, 665};
    /**
     * Guards the crash counter file in task 302 and incrementCounter, and is the lock passed to
     * withFileLock for task 351.
     */
    private static final Object fileLock = new Object();
    /**
     * Custom fields from putCustomField, keyed by their prefixed, cleaned names; the map itself is
     * the lock for every read and write.
     */
    private static final Map<String, String> customFields = new HashMap<>();
    /**
     * Distinct custom keys accepted so far; entries are never removed, so it only grows and caps
     * the map at 20 keys.
     */
    private static int customFieldCount = 0;
    /**
     * One entry per event name from recordEvent, plus entries uploadFiles takes from its file;
     * emptied once uploadFiles has sent or saved them.
     */
    private static final Map<String, StatsEntry> statsEntries = new HashMap<>();
    /**
     * Held by recordEvent around statsEntries and passed to withFileLock for task 352.
     */
    private static final Object dumpLock = new Object();
    /**
     * Passed to withFileLock for the stats-file tasks 353 and 354.
     */
    private static final Object uploadLock = new Object();
    /**
     * Event code to field name table for recordEvent, filled on first use.
     */
    private static final SparseArray<String> eventNames = new SparseArray<>();
    /**
     * Set by the first type 0 run of task 302, so later type 0 posts in the same process do
     * nothing.
     */
    private static boolean zeroStarted = false;
    /**
     * Set by the first type 1 run of task 351; later type 1 requests are refused.
     */
    private static boolean uploadStarted = false;
    /**
     * Guards writes of sessionId and the lazy read in getSessionId.
     */
    private static final Object sessionLock = new Object();
    /**
     * Cached value from the status directory; it begins every URL sendLog builds, and null or
     * blank means read it again.
     */
    private static String sessionId = null;

    // Runs the stat tasks posted with ids 301 to 303.
    static void dispatchTask(int i, Object[] objArr) {
        // Task 301 carries a tag-upload type and goes through the crash check; 302 updates and may
        // send the crash counter file; 303 starts the upload check. The type numbers of 301 and
        // 302 are separate: postTaskDelayed feeds 301 and postTask feeds 302.
        switch (i) {
            case 301:
                assert objArr != null;
                dispatchTaskWithCheck(((Integer) objArr[0]).intValue(), false);
                return;
            case 302:
                assert objArr != null;
                // fileLock covers the whole read, change and write of the crash file, so
                // incrementCounter cannot interleave with it.
                synchronized (fileLock) {
                    int intValue = ((Integer) objArr[0]).intValue();
                    // Type 0 passes once per process: the first run sets zeroStarted and any later
                    // type 0 skips everything. Types 1, 2 and 3 always pass.
                    if (intValue != 0 || !zeroStarted) {
                        if (intValue == 0) {
                            zeroStarted = true;
                        }
                        // In one named process with state flag 268435456 set, the file is left
                        // alone and only a log line is written.
                        if (!AppConfig.processName.equals(decode(22, 25, 1960)) || !CrashStateManager.hasFlag(268435456)) {
                            File file = new File(getCrashFilePath());
                            String readFileText = IoUtils.readFileText(file);
                            // trackProcess is true here, so parse also reads the stored send time
                            // and pid.
                            StatsEntry statsEntry = new StatsEntry(decode(46, 48, 1560), true, true);
                            Logger.logInfoGated(decode(48, 50, 6948), new StringBuilder(decode(50, 76, 9616)).append(readFileText).toString());
                            if (!IoUtils.isBlank(readFileText)) {
                                statsEntry.parse(readFileText);
                            }
                            if (intValue == 0) {
                                Logger.logInfoGated(decode(76, 78, 6951), String.format(Locale.US, decode(78, 99, 6293), Integer.valueOf(statsEntry.pid)));
                            }
                            // The startup report is sent only once per process.
                            if (intValue != 0 || statsEntry.pid != Process.myPid()) {
                                // Type 0 adds to two counters, type 1 to one, type 2 to two; type
                                // 3 adds nothing but can still trigger the send below.
                                if (intValue == 0) {
                                    statsEntry.addToCounter(decode(99, 101, 5610), 1);
                                    statsEntry.addToCounter(decode(101, 104, 1127), 1);
                                } else if (intValue == 1) {
                                    statsEntry.addToCounter(decode(171, 174, 9630), 1);
                                } else if (intValue == 2) {
                                    statsEntry.addToCounter(decode(174, 176, 9464), 1);
                                    statsEntry.addToCounter(decode(176, 179, 2471), 1);
                                }
                                String sessionKey = CrashState.getSessionKey();
                                // lastTimestamp is the time of the last successful send. 28800000
                                // ms is 28800 s, or 8 hours: a last send 10 hours ago (36000 s)
                                // sends now, one 3 hours ago only keeps the data in the file.
                                long j = statsEntry.lastTimestamp;
                                boolean z = true;
                                if (j != 0) {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    Logger.logInfoGated(decode(104, 106, 7667), String.format(Locale.US, decode(106, 143, 2936), Long.valueOf((currentTimeMillis - j) / 1000), Long.valueOf(28800)));
                                    if (currentTimeMillis - j < 28800000) {
                                        z = false;
                                    } else {
                                        z = sendLog(sessionKey, statsEntry.serialize(true, true, false));
                                    }
                                } else {
                                    // No stored timestamp means nothing was sent yet, so the data
                                    // goes out at once, with the header and without process info.
                                    z = sendLog(sessionKey, statsEntry.serialize(true, true, false));
                                }
                                // z is true only after a successful send; then counters start over
                                // and the send time and pid are renewed. When the 8-hour window is
                                // still open, z is false and the old timestamp is kept.
                                if (z) {
                                    statsEntry.fields = new HashMap<>();
                                    statsEntry.lastTimestamp = System.currentTimeMillis();
                                    statsEntry.pid = Process.myPid();
                                }
                                // The file copy has no header but keeps the send time and always
                                // the current pid, so the stored pid names the last process that
                                // wrote the file.
                                String serialize = statsEntry.serialize(false, false, true);
                                Logger.logInfoGated(decode(143, 145, 9781), new StringBuilder(decode(145, 171, 1796)).append(serialize).toString());
                                IoUtils.writeString(file, serialize);
                            }
                        } else {
                            Logger.logInfoGated(decode(25, 27, 691), decode(27, 46, 8068));
                        }
                    }
                }
                return;
            case 303:
                // false, so the native crash check applies.
                scheduleUploadCheck(false);
                return;
            default:
                assert false;
                return;
        }
    }

    public static boolean skipIfCrashing(boolean z, String str) {
        if (!CrashStateManager.useNativeBridge || z || !JNIBridge.nativeIsCrashing()) {
            return false;
        }
        Logger.logInfo(decode(418, 426, 6869), new StringBuilder(decode(426, 460, 9312)).append(str).toString());
        return true;
    }

    // Runs the stat tasks posted with ids 351 to 354 and reports their result.
    static boolean dispatchResult(int i, Object[] objArr) {
        // Task 351 adds an entry for the requested type to the tag file and sends it; 352 to 354
        // are handed to their own methods.
        int i2;
        switch (i) {
            case 351:
                assert objArr != null;
                String str = (String) objArr[0];
                i2 = ((Integer) objArr[1]).intValue();
                // uploadStarted is set before the stat switch is checked, so a disabled switch
                // still uses up the one type 1 run.
                if (i2 == 1 && uploadStarted) {
                    return false;
                }
                if (i2 == 1) {
                    uploadStarted = true;
                }
                if (!CrashConfigManager.isEnableCrpStat()) {
                    Logger.logInfoGated(decode(487, 489, 7938), decode(489, 509, 3633));
                    return false;
                }
                File file = new File(str);
                // Up to 100 saved lines of the tag file, as passed to readLines; lines that fail
                // parse are dropped.
                ArrayList<StatsEntry> loadEntries = loadEntries(file, decode(509, 512, 9088), 100);
                // Type 4 adds no entry and only flushes what the file holds.
                if (i2 != 4) {
                    StatsEntry statsEntry = new StatsEntry(decode(512, 515, 6366), false, false);
                    // Type 1 records foreground and state codes, types 3 and 2 add fixed values;
                    // the build tag, the main-process flag and all custom fields go into every new
                    // entry.
                    if (i2 == 1) {
                        statsEntry.put(decode(515, 517, 1010), String.valueOf(CrashStateManager.getForegroundCode()));
                        statsEntry.put(decode(517, 520, 5936), String.valueOf(CrashStateManager.getStateCode()));
                    } else if (i2 == 3) {
                        statsEntry.put(decode(527, 529, 3470), decode(529, 530, 3139));
                        statsEntry.put(decode(530, 533, 1943), decode(533, 534, 8828));
                    } else if (i2 == 2) {
                        statsEntry.put(decode(534, 537, 9863), decode(537, 538, 2186));
                    }
                    statsEntry.put(decode(520, 523, 916), CrashState.getBuildTag());
                    statsEntry.put(decode(523, 526, 2238), CrashStateManager.isMainProcess() ? decode(526, 527, 6657) : decode(538, 539, 9333));
                    applyCustomFields(statsEntry);
                    // Put first because buildEntries gives the header only to the first entry.
                    loadEntries.add(0, statsEntry);
                }
                if (!loadEntries.isEmpty()) {
                    StringBuilder buildEntries = buildEntries(loadEntries, true, false);
                    boolean sendLog = sendLog(CrashState.getSessionKey(), buildEntries.toString());
                    // The file is cleared before the result is checked; on failure every entry,
                    // the new one included, is written back without header so the next run resends
                    // it. The method returns true whether the send worked or not.
                    IoUtils.clearFile(file);
                    if (!sendLog) {
                        IoUtils.writeString(file, buildEntries(loadEntries, false, true).toString());
                    }
                }
                return true;
            case 352:
                assert objArr != null;
                return uploadFiles((String) objArr[0]);
            case 353:
                assert objArr != null;
                return updateStatEntry((String) objArr[0], (String) objArr[1], ((Boolean) objArr[2]).booleanValue(), ((Boolean) objArr[3]).booleanValue());
            case 354:
                assert objArr != null;
                String str2 = (String) objArr[0];
                File file2 = new File(str2);
                // Sends up to 30 stats lines and clears the file only after a successful send, so
                // failed data stays for the next check.
                StringBuilder buildEntries2 = buildEntries(loadEntries(file2, decode(539, 542, 4536), 30), true, false);
                boolean sendLog2 = sendLog(CrashState.getSessionKey(), buildEntries2.toString());
                if (sendLog2) {
                    IoUtils.clearFile(file2);
                }
                return sendLog2;
            default:
                return false;
        }
    }

    // Encrypts the content with a key built from fixed parts and posts it; true when it is empty or accepted.
    private static boolean sendLog(String str, String str2) {
        String sessionKey = str;
        // Blank content counts as sent, so callers clear their files.
        if (IoUtils.isBlank(str2)) {
            return true;
        }
        Logger.logInfoGated(decode(754, 756, 7903), new StringBuilder(decode(756, 773, 2607)).append(str2).toString());
        byte[] bytes = str2.getBytes();
        boolean encrypted = false;
        try {
            // The 16-byte key is four 4-byte parts placed at offsets 0, 4, 8 and 12 by writeInt.
            byte[] key = new byte[16];
            UploadCrypto.writeInt(key, 0, UploadCrypto.getMagicBytes());
            UploadCrypto.writeInt(key, 4, getHeaderBytes());
            UploadCrypto.writeInt(key, 8, AppConfig.getKeySeed());
            UploadCrypto.writeInt(key, 12, ConfigSync.getKeyBytes());
            byte[] encrypt = UploadCrypto.encrypt(bytes, key);
            // If encryption throws or returns null, the plain bytes are posted and the suffix
            // added only for encrypted content is left out of the URL.
            if (encrypt != null) {
                bytes = encrypt;
                encrypted = true;
            }
        } catch (Throwable th) {
            IoUtils.logError(th);
        }
        // A null session key is replaced by a fixed value, so the signature and URL always have
        // one.
        if (str == null) {
            sessionKey = decode(773, 780, 845);
        }
        // The app key has its own value for international builds; it enters both the signature and
        // the URL.
        String appKey = decode(780, 792, 492);
        if (CrashConfigManager.isInternational()) {
            appKey = decode(792, 804, 6052);
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 hex of app key, session key, time in ms and a fixed suffix;
        // only its last 8 hex characters go into the URL, beside the same time value.
        String md5Hex = IoUtils.md5Hex(appKey + sessionKey + timestamp + decode(804, 815, 186));
        String url;
        if (md5Hex == null) {
            url = null;
        } else {
            StringBuilder sb = new StringBuilder();
            // The URL starts with the value from getSessionId.
            sb.append(getSessionId());
            sb.append(decode(846, 851, 7002));
            sb.append(md5Hex.substring(md5Hex.length() - 8, md5Hex.length())).append(decode(851, 856, 4320)).append(timestamp)
                    .append(decode(856, 862, 602)).append(sessionKey).append(decode(862, 867, 859)).append(appKey);
            if (encrypted) {
                sb.append(decode(867, 875, 5876));
            }
            url = sb.toString();
        }
        Logger.logInfoGated(decode(815, 817, 6319), new StringBuilder(decode(817, 822, 9073)).append(url).toString());
        if (url == null) {
            return false;
        }
        byte[] httpPost = UploadCrypto.httpPost(url, bytes, true);
        // No response body counts as failure.
        if (httpPost == null) {
            return false;
        }
        String response = new String(httpPost);
        Logger.logInfoGated(decode(822, 824, 7318), new StringBuilder(decode(824, 837, 3939)).append(response).toString());
        // Success means the reply contains a fixed marker; any other reply is a failure and the
        // caller keeps its data.
        return response.contains(decode(837, 846, 6693));
    }

    /**
     * Posts content like sendLog, but key and signature both come from one MD5 hex of app id,
     * session key, time and a fixed suffix: its last 16 characters as bytes are the key, its last
     * 8 the signature. The base URL depends on the international switch, and a fixed marker in the
     * reply means success; blank content counts as sent.
     */
    private static boolean sendEncryptedLog(String str, String str2) {
        if (IoUtils.isBlank(str2)) {
            return true;
        }
        Logger.logInfoGated(decode(542, 544, 3536), new StringBuilder().append(decode(544, 561, 3103)).append(str2).toString());
        byte[] bytes = str2.getBytes();
        long currentTimeMillis = System.currentTimeMillis();
        String md5Hex = IoUtils.md5Hex(new StringBuilder().append(CrashConfigManager.getAppId()).append(str).append(currentTimeMillis).append(decode(561, 572, 6262)).toString());
        boolean z = false;
        try {
            byte[] encrypt = UploadCrypto.encrypt(bytes, md5Hex.substring(md5Hex.length() - 16, md5Hex.length()).getBytes());
            if (encrypt != null) {
                bytes = encrypt;
                z = true;
            }
        } catch (Throwable th) {
            IoUtils.logError(th);
        }
        String substring = md5Hex.substring(md5Hex.length() - 8, md5Hex.length());
        StringBuilder sb = new StringBuilder();
        sb.append(CrashConfigManager.isInternational() ? decode(572, 597, 7801) : decode(681, 701, 1102));
        sb.append(decode(597, 627, 4444));
        sb.append(substring);
        sb.append(decode(627, 632, 7723));
        sb.append(currentTimeMillis);
        sb.append(decode(632, 638, 13));
        sb.append(str);
        sb.append(decode(638, 643, 2257));
        sb.append(CrashConfigManager.getAppId());
        if (z) {
            sb.append(decode(643, 651, 2230));
        }
        String sb2 = sb.toString();
        Logger.logInfoGated(decode(651, 653, 1773), new StringBuilder().append(decode(653, 658, 3615)).append(sb2).toString());
        if (sb2 == null) {
            return false;
        }
        byte[] httpPost = UploadCrypto.httpPost(sb2, bytes, true);
        // Unlike sendLog, a missing response is logged.
        if (httpPost == null) {
            Logger.logInfoGated(decode(658, 660, 7092), decode(660, 681, 2464));
            return false;
        }
        String str3 = new String(httpPost);
        Logger.logInfoGated(decode(701, 703, 2134), new StringBuilder().append(decode(703, 716, 5814)).append(str3).toString());
        return str3.contains(decode(716, 725, 156));
    }

    /**
     * Adds 1 to the named counter and 1 to a fixed total counter in the crash file under fileLock.
     * It is written back without header, and the stored send time and pid are kept, not replaced
     * by the current ones.
     */
    static void incrementCounter(String str) {
        synchronized (fileLock) {
            File file = new File(getCrashFilePath());
            StatsEntry statsEntry = new StatsEntry(decode(179, 181, 9587), true, true);
            String readFileText = IoUtils.readFileText(file);
            Logger.logInfoGated(decode(181, 183, 9306), new StringBuilder().append(decode(183, 207, 3094)).append(readFileText).toString());
            if (!IoUtils.isBlank(readFileText)) {
                statsEntry.parse(readFileText);
            }
            statsEntry.addToCounter(str, 1);
            statsEntry.addToCounter(decode(207, 211, 1254), 1);
            String serialize = statsEntry.serialize(false, false, false);
            Logger.logInfoGated(decode(211, 213, 5700), new StringBuilder().append(decode(213, 237, 7583)).append(serialize).toString());
            IoUtils.writeString(file, serialize);
        }
    }

    /**
     * Runs task 351 on the tag file through withFileLock with fileLock, unless skipIfCrashing
     * reports a native crash under way and z does not override it.
     */
    private static void dispatchTaskWithCheck(int i, boolean z) {
        if (!skipIfCrashing(z, decode(7, 17, 9278))) {
            String str = CrashConfigManager.getTagFilesPath() + decode(17, 22, 2177);
            CrashStateManager.withFileLock(fileLock, str, new TaskRunnable(351, new Object[]{str, Integer.valueOf(i)}));
        }
    }

    /**
     * Posts a type 0 crash-file update, main process only, after 700000 ms (700 s) when the state
     * is marked and 70000 ms (70 s) otherwise.
     */
    public static void scheduleStartup() {
        postTask(0, CrashStateManager.isMarkedAg() ? 700000 : 70000);
    }

    /**
     * Type 4 tag upload: flushes the tag file without adding an entry.
     */
    public static void scheduleFinalize() {
        postTaskDelayed(4, 0);
    }

    /**
     * Type 3 tag upload: adds an entry with two fixed values.
     */
    public static void scheduleNativeCheck() {
        postTaskDelayed(3, 0);
    }

    /**
     * Runs a type 1 tag upload without posting to a handler; z true bypasses the native crash
     * check.
     */
    public static void scheduleCrashUpload(boolean z) {
        dispatchTaskWithCheck(1, z);
    }

    /**
     * Type 1 tag upload after 2 s, still limited to one run per process.
     */
    public static void scheduleDelayedUpload() {
        postTaskDelayed(1, 2000);
    }

    /**
     * Two different tasks: a type 2 tag upload after 2 s, and a type 1 crash-file update (task
     * 302) after 70 s.
     */
    public static void scheduleRetry() {
        postTaskDelayed(2, 2000);
        postTask(1, 70000);
    }

    /**
     * Type 2 crash-file update (task 302) at once, main process only.
     */
    public static void scheduleUploadNow() {
        postTask(2, 0);
    }

    /**
     * Type 3 crash-file update: adds no counter, but sends the file if 8 hours have passed.
     */
    public static void scheduleLogUpload() {
        postTask(3, 0);
    }

    /**
     * Posts task 303 to handler 1 only when stat reporting is on.
     */
    public static void scheduleFlush() {
        if (CrashConfigManager.isEnableStatReport()) {
            HandlerDispatcher.post(1, new TaskRunnable(303));
        }
    }

    /**
     * Starts the event-stat file upload (352, under dumpLock), then the stats file upload (354,
     * under uploadLock); z true skips the native crash check.
     */
    public static void scheduleUploadCheck(boolean z) {
        if (!skipIfCrashing(z, decode(463, 482, 3990))) {
            String str = CrashConfigManager.getTagFilesPath() + decode(482, 487, 7227);
            CrashStateManager.withFileLock(dumpLock, str, new TaskRunnable(352, new Object[]{str}));
            String statsFilePath = getStatsFilePath();
            CrashStateManager.withFileLock(uploadLock, statsFilePath, new TaskRunnable(354, new Object[]{statsFilePath}));
        }
    }

    // Accepts at most 20 distinct custom keys; known keys can always be updated.
    public static boolean putCustomField(String str, String str2) {
        String sb2;
        String value;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(decode(396, 398, 5617));
            // The key gets a fixed prefix and characters matching a pattern are replaced; the
            // value is cleaned with another pattern and blank becomes "". A null key throws inside
            // the try, so the method returns false.
            sb.append(str.replaceAll(decode(398, 412, 7324), decode(412, 413, 2739)));
            sb2 = sb.toString();
            if (IoUtils.isBlank(str2)) {
                value = "";
            } else {
                value = str2.replaceAll(decode(413, 417, 3908), decode(417, 418, 6455));
            }
        } catch (Throwable th) {
            IoUtils.logError(th);
            return false;
        }
        synchronized (customFields) {
            // customFieldCount rises only when the key is new; an existing key is overwritten
            // without counting.
            if (customFields.get(sb2) == null) {
                if (customFieldCount >= 20) {
                    return false;
                }
                customFieldCount++;
            }
            customFields.put(sb2, value);
            return true;
        }
    }

    /**
     * Copies every custom field into the entry, replacing same-named fields. Callers use it once
     * when an entry is created, so fields added later reach only newer entries.
     */
    private static void applyCustomFields(StatsEntry statsEntry) {
        synchronized (customFields) {
            for (String str : customFields.keySet()) {
                statsEntry.put(str, customFields.get(str));
            }
        }
    }

    /**
     * Works only when stat reporting is on. Each event name keeps one cached entry in
     * statsEntries; i picks the field through eventNames and i2 becomes its value. Example:
     * recordEvent(name, 1, 5) then recordEvent(name, 1, 7) leave that field at "7", as values are
     * replaced, not summed.
     */
    public static void recordEvent(String str, int i, int i2) {
        if (CrashConfigManager.isEnableStatReport()) {
            synchronized (dumpLock) {
                StatsEntry statsEntry = statsEntries.get(str);
                if (statsEntry == null) {
                    statsEntry = new StatsEntry(decode(237, 240, 7908), false, true);
                    statsEntries.put(str, statsEntry);
                    applyCustomFields(statsEntry);
                }
                synchronized (eventNames) {
                    // The table is filled once, on the first call, under its own lock.
                    if (eventNames.size() == 0) {
                        putEventName(100, decode(276, 278, 3560));
                        putEventName(102, decode(278, 281, 1869));
                        putEventName(1, decode(281, 284, 4836));
                        putEventName(2, decode(284, 287, 222));
                        putEventName(101, decode(287, 290, 3345));
                        putEventName(3, decode(290, 293, 206));
                        putEventName(4, decode(293, 296, 2864));
                        putEventName(7, decode(296, 299, 8701));
                        putEventName(8, decode(299, 302, 4833));
                        putEventName(27, decode(302, 306, 5464));
                        putEventName(28, decode(306, 310, 6201));
                        putEventName(9, decode(310, 313, 2800));
                        putEventName(10, decode(313, 316, 667));
                        putEventName(29, decode(316, 319, 6256));
                        putEventName(30, decode(319, 322, 2797));
                        putEventName(31, decode(322, 325, 7001));
                        putEventName(32, decode(325, 328, 9434));
                        putEventName(11, decode(328, 331, 7870));
                        putEventName(12, decode(331, 334, 9982));
                        putEventName(40, decode(334, 337, 5819));
                        putEventName(41, decode(337, 340, 2593));
                        putEventName(42, decode(340, 344, 7125));
                        putEventName(43, decode(344, 348, 4840));
                        putEventName(13, decode(348, 351, 8555));
                        putEventName(14, decode(351, 354, 2674));
                        putEventName(15, decode(354, 357, 1245));
                        putEventName(200, decode(357, 360, 8856));
                        putEventName(16, decode(360, 363, 7588));
                        putEventName(22, decode(363, 366, 2889));
                        putEventName(23, decode(366, 369, 5249));
                        putEventName(17, decode(369, 372, 1986));
                        putEventName(18, decode(372, 375, 1161));
                        putEventName(19, decode(375, 378, 5383));
                        putEventName(20, decode(378, 381, 7742));
                        putEventName(21, decode(381, 384, 2986));
                        putEventName(24, decode(384, 387, 7725));
                        putEventName(201, decode(387, 390, 1730));
                        putEventName(25, decode(390, 393, 8242));
                        putEventName(26, decode(393, 396, 2593));
                    }
                }
                String str2 = eventNames.get(i);
                // An unknown code is logged as an exception; the name field is still set but no
                // value is stored.
                if (str2 == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(decode(240, 265, 820));
                    sb.append(i);
                    String sb2 = sb.toString();
                    Logger.logException(decode(265, 273, 3789), sb2, null);
                }
                statsEntry.put(decode(273, 276, 1382), str);
                if (str2 != null) {
                    statsEntry.put(str2, String.valueOf(i2));
                }
            }
        }
    }

    /**
     * Sets the cached value and writes it, with one fixed character appended, to the status
     * directory through FileCodec, both under sessionLock.
     */
    static void saveSessionId(String str) {
        synchronized (sessionLock) {
            sessionId = str;
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            sb.append(decode(460, 461, 7275));
            FileCodec.writeEncodedFile(CrashStateManager.getStatusDirPath(), sb.toString());
        }
    }

    /**
     * The next getSessionId reads the value from disk again.
     */
    public static void clearSessionId() {
        synchronized (sessionLock) {
            sessionId = null;
        }
    }

    /**
     * Returns the cached value when not blank; otherwise reads it from the status directory under
     * sessionLock, with a fixed default chosen by the international switch, and caches it. The
     * first check is outside the lock, so two threads can both read the file.
     */
    private static String getSessionId() {
        String str = sessionId;
        if (IoUtils.isBlank(str)) {
            synchronized (sessionLock) {
                String str2 = decode(917, 965, 2602);
                if (CrashConfigManager.isInternational()) {
                    str2 = decode(965, 1015, 749);
                }
                str = IoUtils.readValueOrDefault(CrashStateManager.getStatusDirPath(), str2, true);
                sessionId = str;
            }
        }
        return str;
    }

    /**
     * Crash counter file used by task 302 and incrementCounter.
     */
    private static String getCrashFilePath() {
        return CrashConfigManager.getTagFilesPath() + decode(881, 886, 4740);
    }

    /**
     * Stats file used by tasks 353 and 354.
     */
    private static String getStatsFilePath() {
        return CrashConfigManager.getTagFilesPath() + decode(886, 892, 254);
    }

    /**
     * Reads lines of a fixed file with a limit of 2 and parses the first line holding a fixed
     * marker, after removing characters that match a pattern. Returns 0 when no line matches or
     * the number does not parse.
     */
    private static long readTotalMemory() {
        for (String str : IoUtils.readLines(new File(decode(892, 905, 3524)), 2)) {
            if (str.contains(decode(905, 914, 9508))) {
                try {
                    return Long.parseLong(str.replaceAll(decode(914, 917, 1377), ""));
                } catch (NumberFormatException e) {
                    IoUtils.logError(e);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Below 524288 a fixed text is returned. Otherwise the value is divided by 1024 twice, the
     * first time truncated and the second rounded by adding 512: 3000000 gives 2929, then (2929 +
     * 512) / 1024 = 3.
     */
    private static String formatMemorySize(long j) {
        if (j < 524288L) {
            return decode(0, 4, 4606);
        }
        long rounded = (j / 1024L + 512L) / 1024L;
        return String.format(Locale.US, decode(4, 7, 2989), Long.valueOf(rounded));
    }

    /**
     * Splits on one separator, then each part on another into at most 3 pieces; only parts that
     * give exactly 2 pieces are kept, so parts of 0 or 1 characters, with no inner separator or
     * with more than one, are dropped. A later duplicate key wins.
     */
    private static Map<String, String> parseFields(String str) {
        Map<String, String> map = new HashMap<>();
        for (String part : str.split(decode(752, 753, 3358))) {
            if (part.length() > 1) {
                String[] pair = part.split(decode(753, 754, 3537), 3);
                if (pair.length == 2) {
                    map.put(pair[0], pair[1]);
                }
            }
        }
        return map;
    }

    /**
     * Writes key, separator, value and terminator, the form parseFields reads back; a key or value
     * holding either character will not parse back as written.
     */
    private static void appendField(StringBuilder sb, String str, String str2) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str);
        sb2.append(decode(461, 462, 5663));
        sb2.append(str2);
        sb2.append(decode(462, 463, 2716));
        sb.append(sb2.toString());
    }

    private static void appendLongField(StringBuilder sb, String str, long j) {
        appendField(sb, str, String.valueOf(j));
    }

    /**
     * Order follows HashMap iteration, so field order in the output is not fixed.
     */
    private static void appendFields(StringBuilder sb, Map<String, String> map) {
        for (String key : map.keySet()) {
            appendField(sb, key, map.get(key));
        }
    }

    /**
     * Posts task 302 with type i to handler 0 after j ms; does nothing outside the main process.
     */
    private static void postTask(int i, long j) {
        if (CrashStateManager.isMainProcess()) {
            HandlerDispatcher.postDelayed(0, new TaskRunnable(302, new Object[]{Integer.valueOf(i)}), j);
        }
    }

    /**
     * Posts task 301 with type i to handler 1 after j ms, only when stat reporting is on.
     */
    private static void postTaskDelayed(int i, long j) {
        if (CrashConfigManager.isEnableStatReport()) {
            HandlerDispatcher.postDelayed(1, new TaskRunnable(301, new Object[]{Integer.valueOf(i)}), j);
        }
    }

    private static void putEventName(int i, String str) {
        eventNames.put(i, str);
    }

    /**
     * Reads lines with limit i and parses each into a new untracked, unmergeable entry of category
     * str; blank lines and lines of another category are left out.
     */
    private static ArrayList<StatsEntry> loadEntries(File file, String str, int i) {
        ArrayList<String> readLines = IoUtils.readLines(file, i);
        ArrayList<StatsEntry> arrayList = new ArrayList<>();
        for (String str2 : readLines) {
            StatsEntry statsEntry = new StatsEntry(str, false, false);
            if (statsEntry.parse(str2)) {
                arrayList.add(statsEntry);
            }
        }
        return arrayList;
    }

    // Only the first entry may carry the common header.
    private static StringBuilder buildEntries(Iterable<StatsEntry> iterable, boolean z, boolean z2) {
        // z both gives the first entry the header and tells every entry to skip process info; z2
        // is passed on as the current-pid flag. An empty input gives an empty builder, which the
        // send methods treat as sent.
        StringBuilder sb = new StringBuilder();
        boolean z3 = z;
        boolean z4 = true;
        for (StatsEntry statsEntry : iterable) {
            if (z4) {
                sb.append(statsEntry.serialize(z3, z, z2));
                z4 = false;
            } else {
                sb.append(statsEntry.serialize(false, z, z2));
            }
        }
        return sb;
    }

    /**
     * Merges up to 30 lines of the event-stat file into statsEntries, keyed by the value of one
     * fixed field; lines where it is blank are skipped. Entries taken from the file are not
     * mergeable, so a second line with the same key is refused by merge and logged.
     */
    private static boolean uploadFiles(String str) {
        boolean sendLog;
        File file = new File(str);
        ArrayList<StatsEntry> loadEntries = loadEntries(file, decode(875, 878, 4370), 30);
        for (StatsEntry statsEntry : loadEntries) {
            String str2 = statsEntry.get(decode(878, 881, 6921));
            if (!IoUtils.isBlank(str2)) {
                StatsEntry statsEntry2 = statsEntries.get(str2);
                if (statsEntry2 != null) {
                    statsEntry2.merge(statsEntry);
                } else {
                    statsEntries.put(str2, statsEntry);
                }
            }
        }
        StringBuilder buildEntries = buildEntries(statsEntries.values(), true, false);
        // The direct switch picks sendEncryptedLog instead of sendLog.
        if (CrashConfigManager.isEnableStatToWPKDirect()) {
            sendLog = sendEncryptedLog(CrashState.getSessionKey(), buildEntries.toString());
        } else {
            sendLog = sendLog(CrashState.getSessionKey(), buildEntries.toString());
        }
        // The file is always cleared; memory is cleared when the send worked or the unsent entries
        // were written back without header. If both fail, entries stay in memory for the next
        // call. The method returns true in every case.
        IoUtils.clearFile(file);
        if (sendLog || IoUtils.writeString(file, buildEntries(statsEntries.values(), false, true).toString())) {
            statsEntries.clear();
        }
        return true;
    }

    /**
     * Loads up to 30 stats entries and takes the first whose two fixed fields, joined, equal str +
     * str2; if none, a new mergeable entry with those fields and the custom fields is appended.
     * One counter always rises by 1, a second when z and a third when z2, and the whole list is
     * written back without header; the write result is returned.
     */
    private static boolean updateStatEntry(String str, String str2, boolean z, boolean z2) {
        String statsFilePath = getStatsFilePath();
        File file = new File(statsFilePath);
        ArrayList<StatsEntry> loadEntries = loadEntries(file, decode(725, 728, 8857), 30);
        StatsEntry statsEntry = null;
        String str3 = str + str2;
        Iterator<StatsEntry> it = loadEntries.iterator();
        while (true) {
            if (it.hasNext()) {
                StatsEntry next = it.next();
                if (str3.equals(next.getValueOrEmpty(decode(728, 731, 2282)) + next.getValueOrEmpty(decode(731, 734, 9833)))) {
                    statsEntry = next;
                    break;
                }
            } else {
                break;
            }
        }
        if (statsEntry == null) {
            statsEntry = new StatsEntry(decode(734, 737, 10087), false, true);
            statsEntry.put(decode(737, 740, 7398), str);
            statsEntry.put(decode(740, 743, 7683), str2);
            applyCustomFields(statsEntry);
            loadEntries.add(statsEntry);
        }
        statsEntry.addToCounter(decode(743, 746, 5787), 1);
        if (z) {
            statsEntry.addToCounter(decode(746, 749, 2927), 1);
        }
        if (z2) {
            statsEntry.addToCounter(decode(749, 752, 9238), 1);
        }
        return IoUtils.writeString(file, buildEntries(loadEntries, false, false).toString());
    }

    /**
     * Returns false when stat reporting is off; otherwise runs task 353 on the stats file under
     * uploadLock and returns what withFileLock returns.
     */
    public static boolean enqueueLog(String str, String str2, boolean z, boolean z2) {
        if (!CrashConfigManager.isEnableStatReport()) {
            return false;
        }
        String statsFilePath = getStatsFilePath();
        return CrashStateManager.withFileLock(uploadLock, statsFilePath, new TaskRunnable(353, new Object[]{str, str2, Boolean.valueOf(z), Boolean.valueOf(z2)}));
    }

    /**
     * True once the first type 1 tag upload has begun.
     */
    public static boolean isUploadStarted() {
        return uploadStarted;
    }

    // Second 4-byte part of the upload encryption key (placeholder value).
    static byte[] getHeaderBytes() {
        return new byte[]{0, 0, 0, 0};
    }

    /**
     * Returns the chars at positions start up to end minus 1 of the table, each XORed with key;
     * start 4 and end 7 give a 3-character string. end must not be below start or past the table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * One record: a category, a map of text fields, and for tracked entries the last send time and
     * pid. Numeric fields act as counters through addToCounter, and mergeable allows merge.
     */
    private static final class StatsEntry {
        /**
         * Own table for this class's decode.
         */
        private static short[] encodedStrings = {4067, 4091, 2168, 2158, 8253, 8255, 8232, 6374, 6397, 6385, 223, 194, 192, 7269,
                7285, 7267, 7839, 7837, 7830, 7831, 7838, 1537, 1558, 1561, 7339, 7352, 7357, 6571, 6567, 6580, 2246,
                2261, 2265, 4911, 4924, 4911, 4899, 4535, 4514, 4529, 4518, 6424, 6405, 6424, 6405, 6426, 6405, 6426,
                7194, 7178, 7196, 7176, 8969, 8970, 8971, 8962, 8970, 8973, 8970, 8971, 8974, 8963, 8969, 8969, 8436,
                8419, 8438, 8432, 1016, 1007, 998, 1007, 1003, 1017, 1007, 6148, 6163, 6144, 6167, 7720, 7739, 7724,
                696, 701, 686, 697, 6570, 6588, 6568, 1833, 1852, 1834, 663, 662, 6404, 6424, 392, 391, 397, 411, 390,
                384, 397, 4861, 4855, 6468, 6512, 6490, 6470, 6475, 6106, 6126, 6098, 6105, 6096, 6111, 6111, 6100,
                6109, 539, 971, 979, 2453, 2448, 9653, 9644, 9633, 9486, 9551, 2357, 6639, 6634, 3644, 3592, 3618, 3646,
                3635, 4623, 4630, 4635, 2782, 2719, 55, 1, 41, 20, 5, 13, 64, 71, 69, 19, 71, 64, 9, 19, 64, 14, 15, 20,
                64, 13, 5, 18, 7, 1, 2, 12, 5, 65, 5401, 5384, 5403, 5385, 5394, 5385, 5406, 5393, 8507, 8455, 7969,
                7993, 5364, 5361, 5200, 5193, 5188};
        /**
         * Send time in ms, read from or written to the crash file; 0 means none.
         */
        long lastTimestamp = 0L;
        /**
         * pid read from the file; 0 means none.
         */
        int pid = 0;
        private boolean trackProcess = false;
        private boolean mergeable = false;
        /**
         * Package-visible so task 302 can replace it after a send.
         */
        Map<String, String> fields = new HashMap<>();
        private String category;

        StatsEntry(String category, boolean trackProcess, boolean mergeable) {
            this.category = category;
            this.trackProcess = trackProcess;
            this.mergeable = mergeable;
        }

        /**
         * Returns null when category is null. withHeader first adds device, app and SDK fields
         * closed by a separator; category and fields follow. For tracked entries skipProcessInfo
         * leaves out time and pid; otherwise the time is written when nonzero, and the pid is the
         * current one with useCurrentPid, else the stored one when nonzero.
         */
        final String serialize(boolean withHeader, boolean skipProcessInfo, boolean useCurrentPid) {
            if (category == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            if (withHeader) {
                CrashStatsManager.appendField(builder, decode(0, 2, 3983), decode(2, 4, 2061));
                CrashStatsManager.appendField(builder, decode(4, 7, 8269), CrashConfigManager.getAppId());
                CrashStatsManager.appendField(builder, decode(7, 10, 6294), AppConfig.sdkVersion);
                CrashStatsManager.appendField(builder, decode(10, 13, 173), Build.VERSION.RELEASE);
                CrashStatsManager.appendField(builder, decode(13, 16, 7175), Build.BRAND);
                CrashStatsManager.appendField(builder, decode(16, 21, 7922), Build.MODEL);
                CrashStatsManager.appendLongField(builder, decode(21, 24, 1650), Build.VERSION.SDK_INT);
                CrashStatsManager.appendField(builder, decode(24, 27, 7368), CrashState.getDeviceInfo());
                CrashStatsManager.appendField(builder, decode(27, 30, 6595), CrashState.getDeviceDetail());
                // Total memory is written twice: raw and through formatMemorySize.
                long totalMemory = CrashStatsManager.readTotalMemory();
                CrashStatsManager.appendLongField(builder, decode(30, 33, 2228), totalMemory);
                CrashStatsManager.appendField(builder, decode(33, 37, 4942), CrashStatsManager.formatMemorySize(totalMemory));
                CrashStatsManager.appendField(builder, decode(37, 41, 4564), decode(41, 48, 6443));
                CrashStatsManager.appendField(builder, decode(48, 52, 7289), decode(52, 64, 9019));
                CrashStatsManager.appendField(builder, decode(64, 68, 8343), decode(68, 75, 906));
                CrashStatsManager.appendField(builder, decode(75, 79, 6245), AppConfig.getSdkBuild());
                CrashStatsManager.appendField(builder, decode(79, 82, 7774), CrashConfigManager.getVersion());
                CrashStatsManager.appendField(builder, decode(82, 86, 715), CrashConfigManager.getSubVersion());
                CrashStatsManager.appendField(builder, decode(86, 89, 6617), CrashConfigManager.getBuildId());
                CrashStatsManager.appendField(builder, decode(89, 92, 1870),
                        CrashStateManager.isInitialized() ? decode(92, 94, 753) : decode(130, 132, 6541));
                CrashStatsManager.appendField(builder, decode(94, 96, 6507), decode(96, 103, 489));
                CrashStatsManager.appendField(builder, decode(103, 105, 4761), CrashState.getSessionKey());
                String customId = CrashConfigManager.getUserId();
                // Without a user id, the session key goes in under another field name.
                if (TextUtils.isEmpty(customId)) {
                    CrashStatsManager.appendField(builder, decode(105, 110, 6447), CrashState.getSessionKey());
                } else {
                    CrashStatsManager.appendField(builder, decode(132, 137, 3671), customId);
                }
                String extraId = AppConfig.extraInfo;
                if (!TextUtils.isEmpty(extraId)) {
                    CrashStatsManager.appendField(builder, decode(110, 119, 6065), extraId);
                }
                builder.append(decode(119, 120, 529));
            }
            CrashStatsManager.appendField(builder, decode(120, 122, 935), category);
            CrashStatsManager.appendFields(builder, fields);
            if (trackProcess && !skipProcessInfo) {
                if (lastTimestamp != 0L) {
                    CrashStatsManager.appendField(builder, decode(122, 124, 2528), String.valueOf(lastTimestamp));
                }
                if (useCurrentPid) {
                    CrashStatsManager.appendField(builder, decode(124, 127, 9669),
                            String.format(Locale.US, decode(127, 129, 9515), Integer.valueOf(Process.myPid())));
                } else if (pid != 0) {
                    CrashStatsManager.appendField(builder, decode(137, 140, 4735),
                            String.format(Locale.US, decode(140, 142, 2811), Integer.valueOf(pid)));
                }
            }
            // Every entry ends with a fixed terminator, so several entries can be joined in one
            // text.
            return builder.append(decode(129, 130, 2367)).toString();
        }

        // Loads the entry from text; fails when the text belongs to another category.
        final boolean parse(String text) {
            if (IoUtils.isBlank(text)) {
                return false;
            }
            String parsedCategory = null;
            Map<String, String> parsedFields = new HashMap<>();
            Map<String, String> values = CrashStatsManager.parseFields(text);
            int parsedPid = 0;
            long timestamp = 0L;
            // The category, and for tracked entries the time and pid, are taken out; any other key
            // goes to fields, so untracked entries keep time and pid keys as ordinary fields.
            for (String key : values.keySet()) {
                String value = values.get(key);
                if (key.equals(decode(180, 182, 8013))) {
                    parsedCategory = value;
                    continue;
                }
                if (trackProcess && key.equals(decode(182, 184, 5249))) {
                    timestamp = IoUtils.parseLongOrZero(value, true);
                    continue;
                }
                if (trackProcess && key.equals(decode(184, 187, 5152))) {
                    parsedPid = (int) IoUtils.parseLongOrZero(value, true);
                    continue;
                }
                parsedFields.put(key, value);
            }
            // Nothing changes unless the category matches, or this entry has none; then all four
            // values are replaced, not merged. An entry of one category given a line of another
            // returns false and keeps its fields.
            if (category == null || category.equals(parsedCategory)) {
                lastTimestamp = timestamp;
                pid = parsedPid;
                category = parsedCategory;
                fields = parsedFields;
                return true;
            }
            return false;
        }

        /**
         * Refused with a logged exception when this entry is not mergeable. Keys with a fixed
         * prefix are copied. Other keys with a nonzero count below 100, negatives included, are
         * added as counters; counts of 100 or more are skipped; a count of 0 copies the raw value
         * over ours.
         */
        final boolean merge(StatsEntry other) {
            if (!mergeable) {
                String message = String.format(Locale.US, decode(142, 170, 96), category);
                Logger.logException(decode(170, 178, 5498), message, null);
                return false;
            }
            for (String key : other.fields.keySet()) {
                if (key.startsWith(decode(178, 180, 8536))) {
                    put(key, other.get(key));
                    continue;
                }
                long count = other.getCounter(key);
                if (count != 0L) {
                    if (count < 100L) {
                        addToCounter(key, count);
                    }
                    continue;
                }
                put(key, other.get(key));
            }
            return true;
        }

        /**
         * Empty for a missing key, so joining in updateStatEntry never yields the text "null".
         */
        final String getValueOrEmpty(String key) {
            String value = get(key);
            return value == null ? "" : value;
        }

        final String get(String key) {
            return fields.get(key);
        }

        // Counters above 100 restart from the added amount; negative sums become 0.
        final void addToCounter(String key, long delta) {
            // Examples: 40 + 5 stores 45; 100 + 1 = 101 stores 1; 3 + (-5) stores 0.
            long sum = getCounter(key) + delta;
            put(key, String.valueOf(sum <= 100L ? sum < 0L ? 0L : sum : delta));
        }

        /**
         * Value parsed by parseLongOrZero from the stored text.
         */
        private long getCounter(String key) {
            return IoUtils.parseLongOrZero(get(key), true);
        }

        final void put(String key, String value) {
            fields.put(key, value);
        }

        /**
         * Same XOR scheme as the outer decode, over this class's table.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}
