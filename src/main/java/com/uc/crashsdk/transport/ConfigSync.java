/*
 * Fetches, stores and applies a remote on/off setting plus server-sent values for crash reporting.
 * schedule posts task 500, which reaches dispatch and then loadState. loadState reads a stored
 * record of state, time and pid, and may call buildEncryptedInfo, which encrypts a field list and
 * posts it. The decrypted reply sets the static enabled flag, rewrites the record and applies
 * key/value lines. loadState and getCachedKey share cachedKey and the record file under fileLock.
 */
package com.uc.crashsdk.transport;

import android.os.Process;

import com.uc.crashsdk.AppConfig;
import com.uc.crashsdk.CrashConfigManager;
import com.uc.crashsdk.CrashState;
import com.uc.crashsdk.CrashStateManager;

import java.util.Locale;

public class ConfigSync {
    /**
     * Every text value is a slice of this array, chosen by start and end indices and unmasked per
     * call, so inserting or removing entries shifts every later slice.
     */
    private static short[] encoded = {3777, 3802, 3789, 3778, 5778, 5791, 5786, 5783, 5843, 8607, 6280, 5765, 5785, 5767, 314,
            4934, 6966, 2897, 2705, 2692, 2707, 9694, 9673, 9688, 9679, 9667, 9672, 9673, 9617, 5966, 5977, 5960, 5983,
            5971, 5976, 5977, 5889, 5900, 7090, 3527, 3539, 3541, 8152, 8078, 8157, 8152, 8089, 8157, 8152, 8089, 2208,
            5286, 7854, 7858, 7858, 7862, 639, 636, 628, 614, 609, 639, 7697, 1777, 3109, 3121, 3106, 3190, 2837, 5039,
            5051, 5032, 5119, 5052, 5051, 5038, 5051, 5050, 5053, 5027, 5733, 5754, 5753, 5756, 5750, 5740, 5728, 5735,
            5753, 3089, 3859, 3856, 3864, 3855, 3856, 3859, 3862, 3868, 3846, 5358, 5349, 5362, 9862, 9872, 9863, 4289,
            4294, 4318, 5942, 5927, 5940, 5926, 1601, 1629, 1629, 1625, 1626, 1555, 1542, 1542, 1612, 1627, 1627, 1605,
            1606, 1614, 1543, 1628, 1604, 1612, 1607, 1614, 1543, 1610, 1606, 1604, 6297, 6277, 6277, 6273, 6274, 6347,
            6366, 6366, 6292, 6275, 6275, 6301, 6302, 6294, 6302, 6274, 6367, 6276, 6300, 6292, 6303, 6294, 6367, 6290,
            6302, 6300, 9844, 9786, 9771, 9778, 9844, 9784, 9769, 9786, 9768, 9779, 9768, 9791, 9776, 9844, 9773, 9786,
            9783, 9778, 9791, 9786, 9775, 9790, 7135, 7107, 7118, 7131, 7113, 7104, 7133, 7106, 4858, 4833, 4845, 4836,
            4843, 4839, 4847, 3853, 3855, 3858, 3870, 3864, 3854, 3854, 787, 768, 791, 790, 780, 778, 779, 5496, 5485,
            5502, 5481, 5467, 5446, 5467, 5446, 5465, 5446, 5465, 1374, 1353, 1372, 1370, 2824, 2847, 2838, 2847, 2843,
            2825, 2847, 8842, 8845, 8855, 8838, 8849, 285, 283, 284, 268, 9873, 9869, 4198, 4201, 4195, 4213, 4200,
            4206, 4195, 2638, 2633, 2628, 2651, 2637};
    /**
     * Read by isEnabled; loadState resets it to true once it gets past its early checks, then
     * lowers it from the stored or fetched state.
     */
    private static boolean enabled = true;
    private static final Object configLock = new Object();
    /**
     * Only non-forced loadState calls set this, and after that every call returns false at once;
     * forced calls leave it false.
     */
    private static boolean initialized = false;
    /**
     * Outcome label set along loadState's paths; dispatch clears it before a load and counts it
     * afterwards.
     */
    private static String statusMessage = null;
    private static final Object fileLock = new Object();
    /**
     * Written only under fileLock; getCachedKey reads it first without the lock.
     */
    private static String cachedKey = null;

    /**
     * Returns true when a usable state was found or applied and false when skipped or failed; a
     * forced call stops after reading the stored record and never makes a request.
     */
    private static boolean loadState(boolean force) {
        if (initialized) {
            return false;
        }
        // With force true this stays false, so a later non-forced call can still run a full load.
        initialized = !force;
        if (AppConfig.channel.equals(decode(11, 14, 5815)) && CrashStateManager.hasFlag(536870912)) {
            return false;
        }
        if (!CrashStateManager.shouldReportNow()) {
            return false;
        }
        String recordFilePath = CrashStateManager.getLogDirPath();
        String recordContent = FileCodec.readDecodedFile(recordFilePath);
        String state = null;
        long timestamp = 0;
        int pid = 0;
        if (IoUtils.notBlank(recordContent)) {
            // The limit of 4 makes a record with extra separators yield four parts, which the
            // length check rejects, leaving state null and timestamp 0.
            String[] parts = recordContent.split(decode(14, 15, 282), 4);
            if (parts.length == 3) {
                state = parts[0];
                timestamp = IoUtils.parseLongOrZero(parts[1], false);
                pid = (int) IoUtils.parseLongOrZero(parts[2], false);
            }
        }
        enabled = true;
        // A stored state younger than three days may make a new request unnecessary
        boolean failed = true;
        // 86400000 * 3 = 259200000 ms, within int range; with no record the timestamp is 0, the
        // age equals the current epoch time, and failed stays true.
        if (System.currentTimeMillis() - timestamp < 86400000 * 3) {
            if (decode(15, 16, 4905).equals(state)) {
                failed = false;
            } else if (decode(16, 17, 6916).equals(state)) {
                enabled = false;
                failed = false;
            } else if (decode(17, 18, 2912).equals(state)) {
                enabled = false;
            }
        }
        // Forced calls return here whatever the stored state, so only non-forced calls reach the
        // request below.
        if (!failed || force) {
            return true;
        }
        // A record carrying this process's own pid means this process already wrote it, so no
        // second request is made.
        if (pid == Process.myPid()) {
            return false;
        }
        statusMessage = decode(18, 21, 2785);
        String configData = buildEncryptedInfo();
        // The reply must contain a marker; a null reply and a reply lacking it take the two
        // failure branches with different status labels.
        if (configData != null && configData.contains(decode(21, 29, 9644))) {
            String state2;
            if (configData.contains(decode(29, 38, 5948))) {
                enabled = true;
                state2 = decode(38, 39, 7133);
                statusMessage = decode(39, 42, 3494);
            } else {
                enabled = false;
                // When the reply disables reporting, which state is stored depends on the
                // previously stored state.
                if (decode(62, 63, 7712).equals(state)) {
                    state2 = decode(63, 64, 1731);
                    statusMessage = decode(64, 68, 3140);
                } else {
                    state2 = decode(68, 69, 2852);
                    statusMessage = decode(69, 73, 5070);
                }
            }
            // The record is written before the reply lines are applied, so the new state, time and
            // pid persist even if a handler below throws.
            FileCodec.writeEncodedFile(recordFilePath, String.format(Locale.US, decode(42, 50, 8189), state2, Long.valueOf(System.currentTimeMillis()), Integer.valueOf(Process.myPid())));
            if (IoUtils.notBlank(configData)) {
                // At most 30 pieces, so any lines past the 29th separator end up inside the last
                // piece.
                for (String line : configData.split(decode(50, 51, 2240), 30)) {
                    // A limit of 2 keeps further separators inside the value.
                    String[] kv = line.split(decode(51, 52, 5275), 2);
                    if (kv.length == 2) {
                        String key = kv[0].trim();
                        String value = kv[1].trim();
                        // A value must be non-blank and start with a fixed prefix; the last key
                        // below is passed on without this check.
                        boolean hasValue = IoUtils.notBlank(value) && value.startsWith(decode(52, 56, 7878));
                        if (decode(56, 62, 531).equals(key)) {
                            if (hasValue) {
                                CrashState.processCommand(value);
                            }
                        } else if (decode(73, 80, 5071).equals(key)) {
                            if (hasValue) {
                                CrashStatsManager.saveSessionId(value);
                            }
                        } else if (decode(80, 89, 5653).equals(key)) {
                            if (hasValue) {
                                // The cached value and its file copy change together under the
                                // lock, so getCachedKey's locked reload cannot interleave with
                                // this write.
                                synchronized (fileLock) {
                                    cachedKey = value;
                                    FileCodec.writeEncodedFile(CrashStateManager.getRecordFilePath(), value + decode(89, 90, 3099));
                                }
                            }
                        } else if (decode(90, 99, 3967).equals(key)) {
                            CrashState.processCommandAlt(value);
                        }
                    }
                }
            }
            return true;
        } else if (configData == null) {
            statusMessage = decode(99, 102, 5248);
            return false;
        } else {
            statusMessage = decode(102, 105, 9973);
            return false;
        }
    }

    /**
     * Returns the cached value when it is non-blank; otherwise it reads a name from the record
     * file, choosing the name by isInternational, and caches whatever comes back, even null.
     */
    private static String getCachedKey() {
        String key = cachedKey;
        if (!IoUtils.isBlank(key)) {
            return key;
        }
        synchronized (fileLock) {
            String envName = decode(112, 136, 1577);
            if (CrashConfigManager.isInternational()) {
                envName = decode(136, 162, 6385);
            }
            String recordFilePath = CrashStateManager.getRecordFilePath();
            String str = envName + decode(162, 184, 9819);
            String readValueOrDefault = IoUtils.readValueOrDefault(recordFilePath, str, true);
            cachedKey = readValueOrDefault;
            key = readValueOrDefault;
        }
        return key;
    }

    /**
     * Blocked or special-uid states report true without loading; otherwise a forced load applies
     * only the stored record, and any exception is swallowed so the last enabled value is
     * returned.
     */
    public static boolean isEnabled() {
        try {
            if (CrashState.isBlocked()) {
                return true;
            }
            if (CrashStateManager.isSpecialUid()) {
                return true;
            }
            loadState(true);
        } catch (Throwable th) {
        }
        return enabled;
    }

    public static void dispatch(int command) {
        switch (command) {
            case 500:
                synchronized (configLock) {
                    statusMessage = null;
                    // force is true outside the main process, so only the main process can reach
                    // the network request.
                    loadState(!CrashStateManager.isMainProcess());
                    if (IoUtils.notBlank(statusMessage)) {
                        CrashStatsManager.incrementCounter(statusMessage);
                    }
                }
                return;
            default:
                assert false;
                return;
        }
    }

    /**
     * Joins four table slices; on any throwable it logs and returns an empty string.
     */
    public static String getStatus() {
        try {
            String str = decode(105, 108, 4264) + decode(4, 9, 5875) + decode(108, 112, 5973) + decode(0, 4, 3753);
            return str;
        } catch (Throwable th) {
            IoUtils.logErrorAlways(th);
            return "";
        }
    }

    /**
     * Sends the field list as ciphertext to the cached key via httpPost and returns the decrypted
     * reply. Failed encryption, a missing key, a null reply or failed decryption each return null.
     */
    private static String buildEncryptedInfo() {
        StringBuilder sb = new StringBuilder();
        appendField(sb, decode(184, 192, 7087), CrashConfigManager.getAppId());
        appendField(sb, decode(192, 199, 4746), AppConfig.productId);
        appendField(sb, decode(199, 206, 3965), CrashState.getSessionId());
        appendField(sb, decode(206, 213, 869), AppConfig.getAppKey());
        appendField(sb, decode(213, 217, 5403), decode(217, 224, 5480));
        appendField(sb, decode(224, 228, 1341), decode(228, 235, 2938));
        appendField(sb, decode(235, 240, 8931), CrashConfigManager.isInternational() ? decode(240, 244, 361) : decode(253, 258, 2600));
        appendField(sb, decode(244, 246, 9982), decode(246, 253, 4103));
        String dataStr = sb.toString();
        // The 16-byte IV is four 4-byte pieces at offsets 0, 4, 8 and 12, and the same IV is used
        // again to decrypt the reply.
        byte[] iv = new byte[16];
        UploadCrypto.writeInt(iv, 0, CrashStatsManager.getHeaderBytes());
        UploadCrypto.writeInt(iv, 4, UploadCrypto.getMagicBytes());
        UploadCrypto.writeInt(iv, 8, getKeyBytes());
        UploadCrypto.writeInt(iv, 12, AppConfig.getKeySeed());
        byte[] encrypted = null;
        try {
            // getBytes and new String below both use the platform default charset.
            encrypted = UploadCrypto.cipher(dataStr.getBytes(), iv, true);
        } catch (Throwable th) {
            IoUtils.logError(th);
        }
        if (encrypted == null) {
            return null;
        }
        String key = getCachedKey();
        if (key == null) {
            return null;
        }
        byte[] response = UploadCrypto.httpPost(key, encrypted, false);
        if (response == null) {
            return null;
        }
        byte[] decrypted = null;
        try {
            decrypted = UploadCrypto.cipher(response, iv, false);
        } catch (Throwable th2) {
            IoUtils.logError(th2);
        }
        if (decrypted != null) {
            return new String(decrypted);
        }
        return null;
    }

    /**
     * The separator goes only between fields, so two calls produce k1=v1 joined to k2=v2 with one
     * separator and no leading one.
     */
    private static StringBuilder appendField(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append(decode(9, 10, 8703));
        }
        sb.append(key).append(decode(10, 11, 6325)).append(value);
        return sb;
    }

    /**
     * Clearing forces the next getCachedKey call to reload from the record file.
     */
    public static void clearCachedKey() {
        synchronized (fileLock) {
            cachedKey = null;
        }
    }

    // Third 4-byte segment of the cipher key
    static byte[] getKeyBytes() {
        return new byte[]{0, 0, 0, 0};
    }

    public static void schedule() {
        long delay;
        // Delay is 900000 ms (15 minutes) when marked, else 90000 ms (90 seconds).
        if (CrashStateManager.isMarkedAg()) {
            delay = 900000;
        } else {
            delay = 90000;
        }
        // The posted code 500 is routed by TaskRunnable.run to dispatch.
        HandlerDispatcher.postDelayed(0, new TaskRunnable(500), delay);
    }

    // Rebuilds a string from the XOR-masked table
    private static String decode(int start, int end, int mask) {
        // start is inclusive and end exclusive, so decode(9, 10, m) yields the single char
        // encoded[9] ^ m.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ mask);
        }
        return new String(chars);
    }
}
