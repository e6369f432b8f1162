/*
 * Holds the process-wide crash-reporting settings as two static objects, a CustomInfo and a
 * VersionInfo. setConfig installs them once, and setVersionInfo, updateCustomInfo and the Bundle
 * helpers change them later. Most getters read the stored CustomInfo without locking and
 * dereference it directly, so setConfig must run before they are called; only isDebug and
 * isPrintStackInfos tolerate a null config. Settings that native code needs are forwarded through
 * JNIBridge calls keyed by integer ids, and most such calls are guarded by
 * CrashStateManager.useNativeBridge. pushCommandLine, pushNativeSettings and initNativeConfig send
 * whole groups of settings at once, and built-in strings are recovered from ENCODED by decode.
 */
package com.uc.crashsdk;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.VersionInfo;
import com.uc.crashsdk.transport.ConfigSync;
import com.uc.crashsdk.transport.CrashStatsManager;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CrashConfigManager {
    /**
     * Built-in strings packed back to back. Each decode call names a [start, end) slice and an XOR
     * key, and the slices used in this class sit next to each other (0-7, 7-14, 14-20, …).
     * Changing one value alters only its own string, but inserting or removing a value shifts
     * every later offset, so every later decode call would then read the wrong characters.
     */
    private static short[] ENCODED = {3957, 3938, 3947, 3938, 3942, 3956, 3938, 1388, 1328, 1319, 1312, 1314, 1329, 1319, 16,
            63, 51, 58, 50, 118, 22, 91, 67, 69, 66, 22, 84, 83, 22, 87, 22, 8146, 8158, 8092, 8075, 8074, 8158, 8089,
            8087, 8072, 8091, 8158, 8095, 8158, 6572, 6634, 6641, 6632, 6632, 6573, 9390, 9365, 9382, 9393, 9392, 9386,
            9388, 9389, 9205, 9163, 9197, 9210, 9166, 9213, 9194, 9195, 9201, 9207, 9206, 7185, 7230, 7177, 7189, 7184,
            7192, 7221, 7192, 5960, 5977, 5981, 5966, 5977, 4728, 5787, 6726, 442, 387, 438, 432, 401, 446, 443, 434,
            420, 401, 440, 443, 435, 434, 421, 409, 438, 442, 434, 503, 438, 441, 435, 503, 442, 404, 421, 438, 420,
            447, 411, 440, 432, 420, 401, 440, 443, 435, 434, 421, 409, 438, 442, 434, 503, 436, 438, 441, 503, 441,
            440, 419, 503, 437, 434, 503, 420, 434, 419, 503, 419, 440, 503, 419, 447, 434, 503, 420, 438, 442, 434,
            502, 9668, 9667, 9668, 9689, 9668, 9676, 9665, 9668, 9687, 9672, 9613, 9694, 9672, 9689, 9613, 9664, 9719,
            9668, 9693, 9697, 9666, 9674, 9613, 9689, 9666, 9613, 9675, 9676, 9665, 9694, 9672, 9601, 9613, 9668, 9667,
            9675, 9666, 9603, 9664, 9719, 9668, 9693, 9697, 9666, 9674, 9623, 9613, 6561, 6566, 6561, 6588, 6561, 6569,
            6564, 6561, 6578, 6573, 6632, 6587, 6573, 6588, 6632, 6565, 6541, 6566, 6571, 6586, 6577, 6584, 6588, 6532,
            6567, 6575, 6632, 6588, 6567, 6632, 6588, 6586, 6589, 6573, 6628, 6632, 6561, 6566, 6574, 6567, 6630, 6565,
            6541, 6566, 6571, 6586, 6577, 6584, 6588, 6532, 6567, 6575, 6642, 6632, 7657, 7658, 7659, 7650, 7658, 7661,
            7658, 7659, 7662, 7651, 7657, 7657, 10859, 10852, 10857, 10875, 10875, 10861, 10875, 10790, 10860, 10861,
            10864, 4416, 4435, 4420, 4421, 4447, 4441, 4440, 4374, 4419, 4440, 4447, 4423, 4419, 4435, 4374, 4436, 4419,
            4447, 4442, 4434, 4374, 4447, 4434, 4364, 4374, 4929, 4944, 4931, 4945, 4938, 4945, 4934, 4937, 10019,
            10018, 10021, 10034, 10016, 5347, 5350, 5362, 5367, 5346, 5363, 5333, 5347, 5349, 5346, 5369, 5371, 5343,
            5368, 5360, 5369, 5343, 5371, 5350, 5370, 5302, 5349, 5363, 5346, 5302, 5371, 5324, 5375, 5350, 5338, 5369,
            5361, 5302, 5346, 5369, 5302, 5360, 5367, 5370, 5349, 5363, 5731, 5734, 5746, 5751, 5730, 5747, 5717, 5731,
            5733, 5730, 5753, 5755, 5727, 5752, 5744, 5753, 5727, 5755, 5734, 5754, 5686, 5733, 5747, 5730, 5686, 5755,
            5708, 5759, 5734, 5722, 5753, 5745, 5686, 5730, 5753, 5686, 5744, 5751, 5754, 5733, 5747, 4255, 4254, 4249,
            4238, 4252, 8802, 8807, 8819, 8822, 8803, 8818, 8788, 8802, 8804, 8803, 8824, 8826, 8798, 8825, 8817, 8824,
            8798, 8826, 8807, 8827, 8759, 8804, 8818, 8803, 8759, 8826, 8786, 8825, 8820, 8805, 8814, 8807, 8803, 8795,
            8824, 8816, 8759, 8803, 8824, 8759, 8803, 8805, 8802, 8818, 4532, 4529, 4517, 4512, 4533, 4516, 4482, 4532,
            4530, 4533, 4526, 4524, 4488, 4527, 4519, 4526, 4488, 4524, 4529, 4525, 4577, 4530, 4516, 4533, 4577, 4524,
            4484, 4527, 4514, 4531, 4536, 4529, 4533, 4493, 4526, 4518, 4577, 4533, 4526, 4577, 4533, 4531, 4532, 4516,
            3613, 3614, 3615, 3606, 3614, 3609, 3614, 3615, 3610, 3607, 3613, 3613, 5891, 5977, 5952, 5981, 3180, 3163,
            3176, 3185, 3185, 3172, 3173, 3149, 3182, 3174, 3140, 3193, 3189, 3172, 3183, 3186, 3176, 3182, 3183, 3105,
            3170, 3168, 3183, 3105, 3183, 3182, 3189, 3105, 3171, 3172, 3105, 3110, 3119, 3189, 3180, 3185, 3110, 3104};

    // Cached config from App

    private static CustomInfo customInfo = null;
    /**
     * Only ever replaced by a newly constructed object, in setConfig and setVersionInfo, and never
     * mutated in place here. Readers such as getVersion read this field without taking
     * versionLock.
     */
    private static VersionInfo versionInfo = null;

    /**
     * Set when zip logging is off at setConfig or is switched off in updateCustomInfo. Because a
     * RuntimeException records the stack trace at construction, it captures the call path that
     * turned zipping off.
     */
    public static RuntimeException zipLogException = null;
    /**
     * Counterpart of zipLogException. It is created when log encryption is on at setConfig or is
     * switched on in updateCustomInfo.
     */
    public static RuntimeException encryptLogException = null;

    /**
     * Taken only by setVersionInfo. setConfig writes versionInfo without it, and the version
     * getters read without it.
     */
    private static final Object versionLock = new Object(); // 关于 VersionInfo 读写锁
    /**
     * Cache for getApkCrc. null means it has not been computed yet; an empty string means the
     * lookup failed, and that result is also cached, so the failure is not retried.
     */
    private static String apkCrc = null;
    /**
     * Cached path strings that are built on first use from the folder names in customInfo.
     * updateCustomInfo never copies the folder names or mLogsBackupPathName, so these caches stay
     * consistent with the stored config.
     */
    private static String tagFilesPath = null;
    private static String crashLogsPath = null;
    private static String logsBackupPath = null;

    /**
     * Serializes updateCustomInfo. Getters don't take it, so a reader can see some fields already
     * updated and others not yet updated.
     */
    private static final Object infoLock = new Object(); // 关于 CustomInfo 读写锁

    /**
     * Stores new CustomInfo and VersionInfo objects built from the arguments. checkToAdjustConfig
     * runs on the stored object, not on the caller's argument, so its forced values land only in
     * this class's copy. It then records the zip and encryption exceptions and, except for the
     * special uid, prepares directories.
     */
    public static void setConfig(CustomInfo customInfo, VersionInfo versionInfo) {
        // 加固某些参数
        checkToAdjustConfig(CrashConfigManager.customInfo = new CustomInfo(customInfo));

        if (!CrashConfigManager.customInfo.mZipLog) {
            // The message text is a decoded prefix followed by the flag value read from the
            // argument object.
            zipLogException = new RuntimeException(decode(157, 204, 9645) + customInfo.mZipLog);
        }
        if (CrashConfigManager.customInfo.mEncryptLog) {
            encryptLogException = new RuntimeException(decode(204, 258, 6600) + customInfo.mEncryptLog);
        }

        CrashConfigManager.versionInfo = new VersionInfo(versionInfo);

        // 准备一些关键目录
        if (!CrashStateManager.isSpecialUid()) {
            // Directory setup failures are logged and swallowed so that setConfig still finishes
            // with both objects installed.
            try {
                initCachedPath();
            } catch (Throwable e) {
                IoUtils.logError(e);
            }
        }
    }

    /**
     * Makes sure the dump and secondary directories exist, then creates the backup directory only
     * when backup logs are enabled. Calling getLogsBackupPath here fills its cache, so the path is
     * fixed from this point on.
     */
    static void initCachedPath() {
        // 准备好这些目录
        CrashStateManager.ensureDumpDir();
        CrashStateManager.ensureSecondaryDir();

        // 生成目录
        if (CrashConfigManager.isBackupLogs()) {
            File file = new File(getLogsBackupPath());
            // The result of mkdirs is ignored. If creation fails, the directory is simply absent
            // and later writes into it will fail on their own.
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Replaces the version object under versionLock and notifies CrashState. When the bridge is in
     * use, it pushes version, sub-version, build id and one fixed decoded string to ids 109-112,
     * then calls cmd(2). The values are set before cmd(2), the same order updateCustomInfo uses
     * after app id or log file names change.
     */
    public static void setVersionInfo(VersionInfo versionInfo) {
        synchronized (versionLock) {
            CrashConfigManager.versionInfo = new VersionInfo(versionInfo);

            // 更新 Native 中的版本信息
            CrashState.onLogConfigChanged();
            if (CrashStateManager.useNativeBridge) {
                // These getters apply their fallbacks, so native code receives the resolved value,
                // not a blank field.
                JNIBridge.set(109, CrashConfigManager.getVersion());
                JNIBridge.set(110, CrashConfigManager.getSubVersion());
                JNIBridge.set(111, CrashConfigManager.getBuildId());
                JNIBridge.set(112, decode(258, 270, 7643));
                JNIBridge.cmd(2);
            }
        }
    }

    // 不加锁，调用这些函数需要小心
    public static String getAppId() {
        // Throws NullPointerException if called before setConfig or updateCustomInfo has created
        // customInfo.
        return (customInfo.mAppId);
    }
    public static String getUserId() {
        return (customInfo.mUserId);
    }
    public static boolean isDebug() {
        // Reports debug as on while no config exists yet, so output before setConfig behaves as in
        // debug mode.
        return (customInfo == null || customInfo.mDebug);
    }
    static boolean isPrintStackInfos() {
        return (customInfo == null || customInfo.mPrintStackInfos);
    }
    public static boolean isAddPvForNewDay() {
        return (customInfo.mAddPvForNewDay);
    }
    public static boolean isSyncUploadSetupCrashLogs() {
        return (customInfo.mSyncUploadSetupCrashLogs);
    }

    /**
     * The assert statements run only when assertions are enabled. Otherwise a null tag folder name
     * fails at equals with NullPointerException, while a null crash-logs name just compares
     * unequal.
     */
    public static void checkFolderNames(CustomInfo customInfo) {
        assert (customInfo.mTagFilesFolderName != null);
        assert (customInfo.mCrashLogsFolderName != null);

        // Rejected because getTagFilesPath and getCrashLogsPath would then resolve to the same
        // directory under the data dir.
        if (customInfo.mTagFilesFolderName.equals(customInfo.mCrashLogsFolderName)) {
            // 指定目录名相同
            throw new IllegalArgumentException(decode(85, 157, 471));
        }
    }

    public static String getTagFilesPath() {
        // Built once. For example, data dir "/data/app" with folder name "tags" gives
        // "/data/app/tags/" with a trailing separator.
        if (tagFilesPath == null) {
            tagFilesPath = IoUtils.getDataDir() + File.separatorChar + customInfo.mTagFilesFolderName + File.separatorChar;
        }
        return tagFilesPath;
    }

    static String getCrashLogsPath() {
        if (crashLogsPath == null) {
            crashLogsPath = IoUtils.getDataDir() + File.separatorChar + customInfo.mCrashLogsFolderName + File.separatorChar;
        }
        return crashLogsPath;
    }

    /**
     * A custom backup path is trimmed and given a trailing separator, so " /sdcard/bak " becomes
     * "/sdcard/bak/". Without one, the path is the external storage root plus the crash-logs
     * folder name plus a separator.
     */
    static String getLogsBackupPath() {
        if (logsBackupPath == null) {
            if (!IoUtils.isBlank(customInfo.mLogsBackupPathName)) {
                logsBackupPath = customInfo.mLogsBackupPathName.trim();
                if (!logsBackupPath.endsWith(File.separator)) {
                    logsBackupPath += File.separator;
                }
            } else {
                // Decoded default root, kept when the uid is special or when the external storage
                // lookup throws.
                String sdPath = decode(7, 14, 1347);

                if (CrashStateManager.isSpecialUid() == false) {
                    try {
                        sdPath = Environment.getExternalStorageDirectory().getPath();
                    } catch (Throwable e) {
                        IoUtils.logError(e);
                    }
                }

                logsBackupPath = sdPath + File.separatorChar + customInfo.mCrashLogsFolderName + File.separatorChar;
            }
        }
        return logsBackupPath;
    }

    public static boolean isEnableStatReport() {
        return (customInfo.mEnableStatReport);
    }

    public static boolean isEnableCrpStat() {
        return (customInfo.mEnableCrpStat);
    }

    public static boolean isEnableStatToWPKDirect() {
        return (customInfo.mEnableStatToWPKDirect);
    }

    public static boolean isInternational() {
        return (customInfo.mIsInternational);
    }

    /**
     * Mutates the object it is given. A null zipped-log extension becomes empty, one reserved
     * extension is rejected, each omit flag forces its default-handler flag off, and the debug
     * level then raises limits. The level checks are cumulative: level 3 applies all three blocks,
     * level 2 the first two, and level 0 none.
     */
    private static void checkToAdjustConfig(CustomInfo customInfo) {
        // 不允许容纳这个字符串
        if (customInfo.mZippedLogExtension == null) {
            customInfo.mZippedLogExtension = "";
        }
        // This runs after the null replacement, so a null extension never reaches equals.
        if (customInfo.mZippedLogExtension.equals(decode(506, 510, 5933))) {
            throw new IllegalArgumentException(decode(510, 548, 3073));
        }

        // 与 Java 回调互斥
        if (customInfo.mOmitJavaCrash) {
            // A crash type that is omitted cannot also be handed to the default handler.
            // updateCustomInfo re-applies this through checkToAdjustConfig before it copies the
            // flags.
            customInfo.mCallJavaDefaultHandler = false;
        }

        // 与 Native 回调互斥
        if (customInfo.mOmitNativeCrash) {
            customInfo.mCallNativeDefaultHandler = false;
        }

        long level = CrashState.getDebugLevel();

        // For example, level 2 gets these raised limits and also synchronous uploads, but not the
        // forced backup, printing and debug flags.
        if (level >= 1) {
            // 输出 Logs 的 zip 文件限制加大
            customInfo.mMaxBuiltinLogFilesCount = 200;
            customInfo.mMaxCustomLogFilesCount = 100;
            // 256 * 1024 * 1024 = 268,435,456 bytes (256 MiB). That still fits in an int, so the
            // multiplication does not overflow before assignment.
            customInfo.mMaxUploadBytesPerDay = 256 * 1024 * 1024;
            customInfo.mMaxUploadBuiltinLogCountPerDay = 2000;
            customInfo.mMaxUploadCustomLogCountPerDay = 2000;
            customInfo.mMaxCustomLogCountPerTypePerDay = 100;

            // ANR Trace 统计加大
            customInfo.mMaxAnrLogCountPerProcess = 100;
            customInfo.mAnrTraceStrategy = 2;
        }

        if (level >= 2) {
            // 同步上传 log
            customInfo.mSyncUploadSetupCrashLogs = true;
            customInfo.mSyncUploadLogs = true;
        }

        if (level >= 3) {
            // 调试模式下默认保留 zip 文件和打印
            customInfo.mBackupLogs = true;
            customInfo.mPrintStackInfos = true;
            customInfo.mDebug = true;
        }
    }

    static long getMaxUploadBytesPerDay() {
        return (customInfo.mMaxUploadBytesPerDay);
    }
    static int getMaxUploadBuiltinLogCountPerDay() {
        return (customInfo.mMaxUploadBuiltinLogCountPerDay);
    }
    static int getMaxUploadCustomLogCountPerDay() {
        return (customInfo.mMaxUploadCustomLogCountPerDay);
    }
    static int getMaxCustomLogCountPerTypePerDay() {
        return (customInfo.mMaxCustomLogCountPerTypePerDay);
    }
    static int getInfoUpdateInterval() {
        return (customInfo.mInfoUpdateInterval);
    }
    static int getInfoSaveFrequency() {
        return (customInfo.mInfoSaveFrequency);
    }
    static int getReservedJavaFileHandleCount() {
        return (customInfo.mReservedJavaFileHandleCount);
    }
    static int getFdDumpMinLimit() {
        return (customInfo.mFdDumpMinLimit);
    }
    static int getThreadsDumpMinLimit() {
        return (customInfo.mThreadsDumpMinLimit);
    }
    static int getAnrTraceStrategy() {
        return (customInfo.mAnrTraceStrategy);
    }
    static boolean isAutoDetectLifeCycle() {
        return (customInfo.mAutoDetectLifeCycle);
    }
    static boolean isMonitorBattery() {
        return (customInfo.mMonitorBattery);
    }
    static int getCrashRestartInterval() {
        return (customInfo.mCrashRestartInterval);
    }
    static int getMaxBuiltinLogFilesCount() {
        return (customInfo.mMaxBuiltinLogFilesCount);
    }
    static int getMaxCustomLogFilesCount() {
        return (customInfo.mMaxCustomLogFilesCount);
    }
    static int getMaxJavaLogcatLineCount() {
        return (customInfo.mMaxJavaLogcatLineCount);
    }
    static int getUnexpDelayMillSeconds() {
        return (customInfo.mUnexpDelayMillSeconds);
    }
    static int getUnexpSubTypes() {
        return (customInfo.mUnexpSubTypes);
    }
    static int getLogMaxBytesLimit() {
        return (customInfo.mLogMaxBytesLimit);
    }
    static int getLogMaxUploadBytesLimit() {
        return (customInfo.mLogMaxUploadBytesLimit);
    }

    static boolean isBackupLogs() {
        return (customInfo.mBackupLogs);
    }
    static boolean isCallJavaDefaultHandler() {
        return (customInfo.mCallJavaDefaultHandler);
    }
    static boolean isDumpHprofDataForJavaOOM() {
        return (customInfo.mDumpHprofDataForJavaOOM);
    }
    static boolean isRenameFileToDefaultName() {
        return (customInfo.mRenameFileToDefaultName);
    }
    static boolean isAutoDeleteOldVersionStats() {
        return (customInfo.mAutoDeleteOldVersionStats);
    }
    static boolean isOmitJavaCrash() {
        return (customInfo.mOmitJavaCrash);
    }
    /**
     * True when at least one of the Java, native or unexpected crash log file names is non-blank.
     */
    static boolean hasCrashLogFileName() {
        return (IoUtils.notBlank(customInfo.mJavaCrashLogFileName) ||
                IoUtils.notBlank(customInfo.mNativeCrashLogFileName) ||
                IoUtils.notBlank(customInfo.mUnexpCrashLogFileName));
    }

    /**
     * Starts from an object built from the stored VersionInfo, or from defaults if none is stored.
     * Each of three bundle keys overrides its field only when the value is not blank. The result
     * is returned but not stored; setVersionInfo is what installs one.
     */
    public static VersionInfo buildVersionInfo(Bundle bundle) {
        // 复制
        VersionInfo versionInfo;
        if (CrashConfigManager.versionInfo == null) {
            versionInfo = new VersionInfo();
        } else {
            versionInfo = new VersionInfo(CrashConfigManager.versionInfo);
        }

        String newVersionValue = bundle.getString(decode(50, 58, 9411));
        if (!IoUtils.isBlank(newVersionValue)) {
            versionInfo.mVersion = newVersionValue;
        }

        newVersionValue = bundle.getString(decode(58, 69, 9112));
        if (!IoUtils.isBlank(newVersionValue)) {
            versionInfo.mSubVersion = newVersionValue;
        }

        newVersionValue = bundle.getString(decode(69, 77, 7292));
        if (!IoUtils.isBlank(newVersionValue)) {
            versionInfo.mBuildId = newVersionValue;
        }

        // The fourth key does not touch the returned object. It updates AppConfig.extraInfo and
        // pushes it to native right away, so calling this method already has an effect even if the
        // result is discarded.
        newVersionValue = bundle.getString(decode(77, 82, 5931));
        if (!IoUtils.isBlank(newVersionValue)) {
            AppConfig.extraInfo = newVersionValue;
            pushExtraInfo();
        }

        return versionInfo;
    }

    /**
     * Writes bundle values into the public fields of info whose names exactly match bundle keys. A
     * non-null info is changed in place. A null info is replaced by an object built from the
     * stored config, or by defaults. Keys with no matching field are ignored; for example, key
     * "mDebug" with a Boolean value sets mDebug.
     */
    public static CustomInfo applyBundleToInfo(CustomInfo info, Bundle bundle) {
        // 复制
        if (info == null) {
            if (customInfo == null) {
                info = new CustomInfo();
            } else {
                info = new CustomInfo(customInfo);
            }
        }

        // 取 Field 数组
        Field[] fields = info.getClass().getFields();

        for (String key : bundle.keySet()) {
            for (Field f : fields) {
                if (f.getName().equals(key)) {

                    Object objectValue = bundle.get(key);

                    try {
                        // Reflection unboxes wrapper values into primitive fields. It throws for a
                        // type mismatch, for null on a primitive field, and for a final field, and
                        // each of these is turned into one IllegalArgumentException.
                        f.set(info, objectValue);
                    } catch (Exception e) {
                        IoUtils.logError(e);
                        throw new IllegalArgumentException(decode(14, 20, 86) + key
                                + decode(20, 31, 54) + f.getType().getName()
                                + decode(31, 44, 8190)
                                + (objectValue != null ? objectValue.getClass().getName() : decode(44, 50, 6532)));
                    }
                }
            }
        }

        return info;
    }

    /**
     * Null-tolerant equality: two nulls are equal, one null is unequal, and otherwise
     * String.equals decides.
     */
    private static boolean isSameString(String old, String nnoow) {
        if (old == nnoow) {
            return true;
        }
        if (old == null || nnoow == null) {
            return false;
        }
        return old.equals(nnoow);
    }

    /**
     * Copies each differing field from the argument into the stored config under infoLock and
     * returns how many fields changed. It returns 0 for a null argument or when nothing differs.
     * The argument is first adjusted in place by checkToAdjustConfig. Changes that native code
     * needs are pushed immediately when the bridge is in use, and some changes start side effects
     * such as a restart intent, info updates or lifecycle setup.
     */
    public static int updateCustomInfo(CustomInfo customInfo) {
        int changeCount = 0;

        synchronized (infoLock) {
            if (customInfo == null) {
                return changeCount;
            }

            // 强制校正某些参数
            checkToAdjustConfig(customInfo);

            if (CrashConfigManager.customInfo == null) {
                CrashConfigManager.customInfo = new CustomInfo();
            }
            // Same object as CrashConfigManager.customInfo, so later code that reads through the
            // class field sees these writes.
            CustomInfo currentSettings = CrashConfigManager.customInfo;

            // Set by a change to the app id, the native crash log file name or the unexpected
            // crash log file name. It leads to a single onLogConfigChanged and cmd(2) after all
            // three checks, even when several of them changed. A change to the Java crash log file
            // name does not set it.
            boolean needJNIReloadLibrary = false;
            // 压缩配置有变化时需要同步到 Native
            boolean needZipUpdate = false;

            if (!isSameString(customInfo.mAppId, currentSettings.mAppId)) {
                currentSettings.mAppId = customInfo.mAppId;
                needJNIReloadLibrary = true;
                changeCount++;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(102, currentSettings.mAppId);
                }
            }
            if (!isSameString(customInfo.mJavaCrashLogFileName, currentSettings.mJavaCrashLogFileName)) {
                currentSettings.mJavaCrashLogFileName = customInfo.mJavaCrashLogFileName;
                changeCount++;
            }
            if (!isSameString(customInfo.mNativeCrashLogFileName, currentSettings.mNativeCrashLogFileName)) {
                currentSettings.mNativeCrashLogFileName = customInfo.mNativeCrashLogFileName;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(100, currentSettings.mNativeCrashLogFileName);
                }

                changeCount++;
                needJNIReloadLibrary = true;
            }
            if (!isSameString(customInfo.mUnexpCrashLogFileName, currentSettings.mUnexpCrashLogFileName)) {
                currentSettings.mUnexpCrashLogFileName = customInfo.mUnexpCrashLogFileName;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(101, currentSettings.mUnexpCrashLogFileName);
                }

                changeCount++;
                needJNIReloadLibrary = true;
            }
            if (needJNIReloadLibrary) {
                CrashState.onLogConfigChanged();

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.cmd(2);
                }
            }
            if (currentSettings.mPrintStackInfos != customInfo.mPrintStackInfos) {
                currentSettings.mPrintStackInfos = customInfo.mPrintStackInfos;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(11, currentSettings.mPrintStackInfos);
                }

                changeCount++;
            }
            if (currentSettings.mDebug != customInfo.mDebug) {
                currentSettings.mDebug = customInfo.mDebug;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(18, currentSettings.mDebug);
                }

                changeCount++;
            }

            if (currentSettings.mBackupLogs != customInfo.mBackupLogs) {
                currentSettings.mBackupLogs = customInfo.mBackupLogs;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(12, currentSettings.mBackupLogs);
                }

                changeCount++;
            }

            if (currentSettings.mOmitNativeCrash != customInfo.mOmitNativeCrash) {
                currentSettings.mOmitNativeCrash = customInfo.mOmitNativeCrash;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(21, currentSettings.mOmitNativeCrash);
                }

                changeCount++;
            }
            if (currentSettings.mCrashRestartInterval != customInfo.mCrashRestartInterval) {
                currentSettings.mCrashRestartInterval = customInfo.mCrashRestartInterval;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(13, currentSettings.mCrashRestartInterval);
                }

                // A restart intent is prepared only when the new interval is zero or positive. A
                // negative value is stored and pushed but nothing is prepared.
                if (currentSettings.mCrashRestartInterval >= 0) {
                    CrashStateManager.prepareRestartIntent();
                }

                changeCount++;
            }
            if (currentSettings.mMaxBuiltinLogFilesCount != customInfo.mMaxBuiltinLogFilesCount) {
                currentSettings.mMaxBuiltinLogFilesCount = customInfo.mMaxBuiltinLogFilesCount;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(14, currentSettings.mMaxBuiltinLogFilesCount);
                }

                changeCount++;
            }
            if (currentSettings.mMaxNativeLogcatLineCount != customInfo.mMaxNativeLogcatLineCount) {
                currentSettings.mMaxNativeLogcatLineCount = customInfo.mMaxNativeLogcatLineCount;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(15, currentSettings.mMaxNativeLogcatLineCount);
                }

                changeCount++;
            }
            if (currentSettings.mMaxJavaLogcatLineCount != customInfo.mMaxJavaLogcatLineCount) {
                currentSettings.mMaxJavaLogcatLineCount = customInfo.mMaxJavaLogcatLineCount;
                changeCount++;
            }
            if (currentSettings.mMaxUnexpLogcatLineCount != customInfo.mMaxUnexpLogcatLineCount) {
                currentSettings.mMaxUnexpLogcatLineCount = customInfo.mMaxUnexpLogcatLineCount;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(16, currentSettings.mMaxUnexpLogcatLineCount);
                }

                changeCount++;
            }
            if (currentSettings.mMaxAnrLogcatLineCount != customInfo.mMaxAnrLogcatLineCount) {
                currentSettings.mMaxAnrLogcatLineCount = customInfo.mMaxAnrLogcatLineCount;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(31, currentSettings.mMaxAnrLogcatLineCount);
                }

                changeCount++;
            }
            if (currentSettings.mZipLog != customInfo.mZipLog) {
                currentSettings.mZipLog = customInfo.mZipLog;

                // Only switching zipping off logs an error and records zipLogException; switching
                // it on just counts the change.
                if (!currentSettings.mZipLog) {
                    Logger.logError(decode(314, 319, 10087),
                            decode(319, 360, 5270));
                    zipLogException = new RuntimeException(decode(360, 401, 5654));
                }
                changeCount++;
                needZipUpdate = true;
            }

            if (!isSameString(customInfo.mZippedLogExtension, currentSettings.mZippedLogExtension)) {
                currentSettings.mZippedLogExtension = customInfo.mZippedLogExtension;
                changeCount++;
                needZipUpdate = true;
            }

            // The zip flag and the extension go to native together in one nativeSet after both
            // have been compared, so a change to either one resends both current values.
            if (needZipUpdate && CrashStateManager.useNativeBridge) {
                JNIBridge.nativeSet(3, currentSettings.mZipLog ? 1 : 0, currentSettings.mZippedLogExtension, null);
            }

            if (currentSettings.mLogMaxBytesLimit != customInfo.mLogMaxBytesLimit) {
                currentSettings.mLogMaxBytesLimit = customInfo.mLogMaxBytesLimit;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(4, currentSettings.mLogMaxBytesLimit);
                }

                changeCount++;
            }

            if (currentSettings.mEncryptLog != customInfo.mEncryptLog) {
                currentSettings.mEncryptLog = customInfo.mEncryptLog;

                // Only switching encryption on logs an error and records encryptLogException.
                if (currentSettings.mEncryptLog) {
                    Logger.logError(decode(401, 406, 4315),
                            decode(406, 450, 8727));
                    encryptLogException = new RuntimeException(decode(450, 494, 4545));
                }
                changeCount++;
            }

            if (currentSettings.mSyncUploadSetupCrashLogs != customInfo.mSyncUploadSetupCrashLogs) {
                currentSettings.mSyncUploadSetupCrashLogs = customInfo.mSyncUploadSetupCrashLogs;
                changeCount++;
            }
            if (currentSettings.mSyncUploadLogs != customInfo.mSyncUploadLogs) {
                currentSettings.mSyncUploadLogs = customInfo.mSyncUploadLogs;
                changeCount++;
            }
            if (currentSettings.mMaxCustomLogFilesCount != customInfo.mMaxCustomLogFilesCount) {
                currentSettings.mMaxCustomLogFilesCount = customInfo.mMaxCustomLogFilesCount;
                changeCount++;
            }

            // 关闭 Java 崩溃
            if (currentSettings.mOmitJavaCrash != customInfo.mOmitJavaCrash) {
                currentSettings.mOmitJavaCrash = customInfo.mOmitJavaCrash;
                changeCount++;
            }

            if (currentSettings.mLogMaxUploadBytesLimit != customInfo.mLogMaxUploadBytesLimit) {
                currentSettings.mLogMaxUploadBytesLimit = customInfo.mLogMaxUploadBytesLimit;
                changeCount++;
            }

            if (currentSettings.mMaxUploadBytesPerDay != customInfo.mMaxUploadBytesPerDay) {
                currentSettings.mMaxUploadBytesPerDay = customInfo.mMaxUploadBytesPerDay;
                changeCount++;
            }
            if (currentSettings.mMaxUploadBuiltinLogCountPerDay != customInfo.mMaxUploadBuiltinLogCountPerDay) {
                currentSettings.mMaxUploadBuiltinLogCountPerDay = customInfo.mMaxUploadBuiltinLogCountPerDay;
                changeCount++;
            }
            if (currentSettings.mMaxUploadCustomLogCountPerDay != customInfo.mMaxUploadCustomLogCountPerDay) {
                currentSettings.mMaxUploadCustomLogCountPerDay = customInfo.mMaxUploadCustomLogCountPerDay;
                changeCount++;
            }
            if (currentSettings.mMaxCustomLogCountPerTypePerDay != customInfo.mMaxCustomLogCountPerTypePerDay) {
                currentSettings.mMaxCustomLogCountPerTypePerDay = customInfo.mMaxCustomLogCountPerTypePerDay;
                changeCount++;
            }

            if (currentSettings.mMaxAnrLogCountPerProcess != customInfo.mMaxAnrLogCountPerProcess) {
                currentSettings.mMaxAnrLogCountPerProcess = customInfo.mMaxAnrLogCountPerProcess;
                if (CrashStateManager.useNativeBridge) {
                    // Reads through the class field, which is the same object as currentSettings,
                    // so the value just assigned is the one pushed.
                    JNIBridge.set(32, CrashConfigManager.customInfo.mMaxAnrLogCountPerProcess);
                }
                changeCount++;
            }

            if (currentSettings.mCallJavaDefaultHandler != customInfo.mCallJavaDefaultHandler) {
                currentSettings.mCallJavaDefaultHandler = customInfo.mCallJavaDefaultHandler;
                changeCount++;
            }
            if (currentSettings.mCallNativeDefaultHandler != customInfo.mCallNativeDefaultHandler) {
                currentSettings.mCallNativeDefaultHandler = customInfo.mCallNativeDefaultHandler;
                changeCount++;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(5, CrashConfigManager.customInfo.mCallNativeDefaultHandler);
                }
            }
            if (currentSettings.mDumpUserSolibBuildId != customInfo.mDumpUserSolibBuildId) {
                currentSettings.mDumpUserSolibBuildId = customInfo.mDumpUserSolibBuildId;
                changeCount++;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(6, CrashConfigManager.customInfo.mDumpUserSolibBuildId);
                }
            }

            if (currentSettings.mDumpHprofDataForJavaOOM != customInfo.mDumpHprofDataForJavaOOM) {
                currentSettings.mDumpHprofDataForJavaOOM = customInfo.mDumpHprofDataForJavaOOM;
                changeCount++;
            }

            if (currentSettings.mRenameFileToDefaultName != customInfo.mRenameFileToDefaultName) {
                currentSettings.mRenameFileToDefaultName = customInfo.mRenameFileToDefaultName;
                changeCount++;
            }

            if (currentSettings.mAutoDeleteOldVersionStats != customInfo.mAutoDeleteOldVersionStats) {
                currentSettings.mAutoDeleteOldVersionStats = customInfo.mAutoDeleteOldVersionStats;
                changeCount++;
            }

            if (currentSettings.mFdDumpMinLimit != customInfo.mFdDumpMinLimit) {
                currentSettings.mFdDumpMinLimit = customInfo.mFdDumpMinLimit;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(10, currentSettings.mFdDumpMinLimit);
                }

                changeCount++;
            }
            if (currentSettings.mThreadsDumpMinLimit != customInfo.mThreadsDumpMinLimit) {
                currentSettings.mThreadsDumpMinLimit = customInfo.mThreadsDumpMinLimit;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(22, currentSettings.mThreadsDumpMinLimit);
                }

                changeCount++;
            }

            if (currentSettings.mInfoUpdateInterval != customInfo.mInfoUpdateInterval) {
                // Info updates start only when the interval goes from non-positive to positive;
                // for example 0 to 30 starts them, 30 to 60 or 30 to 0 just stores the value.
                // startInfoUpdate is called before the new interval is assigned.
                if (currentSettings.mInfoUpdateInterval <= 0 && customInfo.mInfoUpdateInterval > 0) {
                    AppConfig.startInfoUpdate(false);
                }
                currentSettings.mInfoUpdateInterval = customInfo.mInfoUpdateInterval;
                changeCount++;
            }

            if (currentSettings.mInfoSaveFrequency != customInfo.mInfoSaveFrequency) {
                currentSettings.mInfoSaveFrequency = customInfo.mInfoSaveFrequency;
                changeCount++;
            }

            if (currentSettings.mDisableBackgroundSignals != customInfo.mDisableBackgroundSignals) {
                currentSettings.mDisableBackgroundSignals = customInfo.mDisableBackgroundSignals;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(9, currentSettings.mDisableBackgroundSignals);
                }

                changeCount++;
            }

            if (currentSettings.mEnableStatReport != customInfo.mEnableStatReport) {
                currentSettings.mEnableStatReport = customInfo.mEnableStatReport;

                // Only enabling stat reports notifies CrashState; disabling just stores the flag.
                if (currentSettings.mEnableStatReport) {
                    CrashState.onStatReportEnabled();
                }

                changeCount++;
            }
            if (currentSettings.mEnableCrpStat != customInfo.mEnableCrpStat) {
                currentSettings.mEnableCrpStat = customInfo.mEnableCrpStat;
                changeCount++;
            }
            if (currentSettings.mEnableStatToWPKDirect != customInfo.mEnableStatToWPKDirect) {
                currentSettings.mEnableStatToWPKDirect = customInfo.mEnableStatToWPKDirect;
                changeCount++;
            }

            // A region change is pushed to native, announced to CrashState, and then clears the
            // cached sync key and the stats session id.
            if (currentSettings.mIsInternational != customInfo.mIsInternational) {
                currentSettings.mIsInternational = customInfo.mIsInternational;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(23, currentSettings.mIsInternational);
                }

                CrashState.onRegionChanged();
                ConfigSync.clearCachedKey();
                CrashStatsManager.clearSessionId();

                changeCount++;
            }

            if (currentSettings.mAutoDetectLifeCycle != customInfo.mAutoDetectLifeCycle) {
                currentSettings.mAutoDetectLifeCycle = customInfo.mAutoDetectLifeCycle;
                // postInitialize runs only when lifecycle detection is turned on; turning it off
                // only stores the flag.
                if (currentSettings.mAutoDetectLifeCycle) {
                    CrashStateManager.postInitialize();
                }
                changeCount++;
            }

            if (currentSettings.mMonitorBattery != customInfo.mMonitorBattery) {
                currentSettings.mMonitorBattery = customInfo.mMonitorBattery;
                // Runs for a change in either direction and passes the current foreground state,
                // so the monitor is re-evaluated with the new flag.
                CrashState.updateBatteryMonitor(CrashStateManager.isForegroundActive());
                changeCount++;
            }

            if (currentSettings.mUnexpSubTypes != customInfo.mUnexpSubTypes) {
                currentSettings.mUnexpSubTypes = customInfo.mUnexpSubTypes;
                changeCount++;
            }

            if (currentSettings.mEnableMemoryGroup != customInfo.mEnableMemoryGroup) {
                currentSettings.mEnableMemoryGroup = customInfo.mEnableMemoryGroup;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(35, currentSettings.mEnableMemoryGroup);
                }

                changeCount++;
            }
            if (currentSettings.mEnableLibcMallocDetail != customInfo.mEnableLibcMallocDetail) {
                currentSettings.mEnableLibcMallocDetail = customInfo.mEnableLibcMallocDetail;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(36, currentSettings.mEnableLibcMallocDetail);
                }

                changeCount++;
            }
            if (currentSettings.mLibcMallocDetailConfig != customInfo.mLibcMallocDetailConfig) {
                currentSettings.mLibcMallocDetailConfig = customInfo.mLibcMallocDetailConfig;

                if (CrashStateManager.useNativeBridge) {
                    JNIBridge.set(131, currentSettings.mLibcMallocDetailConfig);
                }

                changeCount++;
            }

            if (!isSameString(customInfo.mUserId, currentSettings.mUserId)) {
                currentSettings.mUserId = customInfo.mUserId;
                changeCount++;
            }

            if (!isSameString(customInfo.mChannel, currentSettings.mChannel)) {
                currentSettings.mChannel = customInfo.mChannel;
                changeCount++;
            }
        }

        // Number of fields that differed. Fields that changed together, such as zip flag and
        // extension, each count once.
        return changeCount;
    }

    /**
     * Sends paths, folder names, log tag, process key, resolved version values, device model, OS
     * release and settings to native ids. Unlike updateCustomInfo, it does not check
     * useNativeBridge. It also fills the getLogsBackupPath cache if that is still empty.
     */
    public static void pushCommandLine()  {
        JNIBridge.set(103, IoUtils.getDataDir());
        JNIBridge.set(104, customInfo.mTagFilesFolderName);
        JNIBridge.set(105, customInfo.mCrashLogsFolderName);
        JNIBridge.set(106, CrashConfigManager.getLogsBackupPath());
        JNIBridge.set(107, CrashState.getLogNameTag());
        JNIBridge.set(108, CrashStateManager.getProcessKey());
        JNIBridge.set(109, CrashConfigManager.getVersion());
        JNIBridge.set(110, CrashConfigManager.getSubVersion());
        JNIBridge.set(111, CrashConfigManager.getBuildId());
        // Same id 112 that setVersionInfo fills, here from a different slice and key of ENCODED.
        JNIBridge.set(112, decode(494, 506, 3631));
        JNIBridge.set(116, Build.MODEL);
        JNIBridge.set(117, Build.VERSION.RELEASE);
        JNIBridge.set(118, CrashState.getDeviceTag());

        JNIBridge.set(5, CrashConfigManager.customInfo.mCallNativeDefaultHandler);
        JNIBridge.set(6, CrashConfigManager.customInfo.mDumpUserSolibBuildId);
        JNIBridge.set(7, CrashConfigManager.customInfo.mReservedNativeMemoryBytes);
        JNIBridge.set(100, CrashConfigManager.customInfo.mNativeCrashLogFileName);
        JNIBridge.set(101, CrashConfigManager.customInfo.mUnexpCrashLogFileName);

        JNIBridge.set(35, CrashConfigManager.customInfo.mEnableMemoryGroup);
        JNIBridge.set(36, CrashConfigManager.customInfo.mEnableLibcMallocDetail);
        JNIBridge.set(131, CrashConfigManager.customInfo.mLibcMallocDetailConfig);

        // The app id is pushed last in this sequence.
        JNIBridge.set(102, CrashConfigManager.customInfo.mAppId);
    }

    static boolean isZipLog() {
        return (customInfo.mZipLog);
    }
    static String getZippedLogExtension() {
        return (customInfo.mZippedLogExtension);
    }
    static boolean isEncryptLog() {
        return (customInfo.mEncryptLog);
    }
    static boolean isSyncUploadLogs() {
        return (customInfo.mSyncUploadLogs);
    }
    static String getJavaCrashLogFileName() {
        return (customInfo.mJavaCrashLogFileName);
    }

    /**
     * Rewrites a version only when it contains a decoded one-character string. contains matches
     * that text literally, while replaceAll treats it as a regular expression.
     */
    private static String normalizeVersion(String version) {
        if (version != null && version.contains(decode(82, 83, 4647))) {
            version = version.replaceAll(decode(83, 84, 5828), decode(84, 85, 6763));
        }
        return version;
    }

    /**
     * A blank version falls back to AppConfig.getAppVersion; otherwise the stored value is
     * normalized. The fallback is not normalized.
     */
    public static String getVersion() {
        return IoUtils.isBlank(versionInfo.mVersion) ? AppConfig.getAppVersion() :
                normalizeVersion(versionInfo.mVersion);
    }

    public static String getSubVersion() {
        // A blank sub-version returns a decoded default string.
        return IoUtils.isBlank(versionInfo.mSubVersion) ? decode(0, 7, 3847) :
                versionInfo.mSubVersion;
    }

    public static String getBuildId() {
        // A blank build id falls back to the APK CRC; otherwise the stored value is normalized.
        return IoUtils.isBlank(versionInfo.mBuildId) ? getApkCrc() :
                normalizeVersion(versionInfo.mBuildId);
    }

    /**
     * Opens the installed APK as a zip and reads the CRC-32 of one fixed entry as lowercase hex
     * without leading zeros; for example, a CRC of 0x0000ABCD gives "abcd". If the entry is
     * missing, getEntry returns null and the resulting exception makes the cached value empty.
     */
    private static String getApkCrc() {
        if (apkCrc != null) {
            return apkCrc;
        }

        ZipFile apkFile = null;
        try {
            apkFile = new ZipFile(IoUtils.getSourceDir());
            ZipEntry entry = apkFile.getEntry(decode(270, 281, 10760));
            apkCrc = Long.toHexString(entry.getCrc());

            Logger.logInfoGated(decode(306, 314, 4898), decode(281, 306, 4406) + apkCrc);
        } catch (Throwable e) {
            apkCrc = "";
            IoUtils.logError(e);
        } finally {
            // The zip is closed on every path, and exceptions from close are ignored so that they
            // cannot replace the computed result.
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (Throwable e) {
                }
            }
        }
        return apkCrc;
    }

    public static String getChannel() {
        return (customInfo.mChannel);
    }

    /**
     * Pushes the startup native configuration in a fixed order. The app, process, device and
     * runtime info are collected before infoSummary is sent, and the summary is set before cmd(1).
     * Thread limit, app version, startup info and extra info follow, and then the managers are
     * notified and dispatch is scheduled. It does not check useNativeBridge.
     */
    public static void initNativeConfig() {
        JNIBridge.set(23, CrashConfigManager.customInfo.mIsInternational);

        // These flags are pushed only when set, so false is never sent here.
        if (CrashStateManager.isMarkedAg()) {
            JNIBridge.set(34, true);
        }
        if (CrashState.isNativeSwitchOn()) {
            JNIBridge.set(1, true);
        }

        JNIBridge.set(10, CrashConfigManager.customInfo.mFdDumpMinLimit);

        JNIBridge.nativeCmd(3, CrashConfigManager.customInfo.mReservedNativeFileHandleCount, null, null);
        JNIBridge.nativeSetForeground(CrashStateManager.isForegroundActive());

        JNIBridge.set(2, CrashStateManager.isMainProcess());

        AppConfig.collectAppInfo();
        AppConfig.collectProcessInfo();
        AppConfig.collectDeviceInfo();
        AppConfig.collectRuntimeInfo();
        JNIBridge.set(113, AppConfig.infoSummary);

        JNIBridge.cmd(1);

        JNIBridge.set(22, CrashConfigManager.customInfo.mThreadsDumpMinLimit);

        JNIBridge.set(122, AppConfig.getAppVersion());
        JNIBridge.set(33, AppConfig.getStartupInfo());

        pushExtraInfo();

        CrashStateManager.onNativeInitialized();
        CrashStateManager.onNativeReady();
        IoUtils.scheduleDispatch();
    }

    /**
     * Guarded, unlike initNativeConfig, because buildVersionInfo can call this whether or not the
     * native bridge is in use.
     */
    private static void pushExtraInfo() {
        if (CrashStateManager.useNativeBridge) {
            JNIBridge.nativeSet(24, 1L, AppConfig.extraInfo, null);
        }
    }

    /**
     * Sends the full set of native settings using the same ids that updateCustomInfo uses for
     * incremental changes (11-16, 18, 21, 31, 32, 9, 3, 4), plus SDK level, disabled signals and
     * build fingerprint, which are sent only here. Any new id must match on both paths.
     */
    public static void pushNativeSettings() {
        JNIBridge.set(11, CrashConfigManager.isPrintStackInfos());
        JNIBridge.set(12, CrashConfigManager.isBackupLogs());
        JNIBridge.set(13, CrashConfigManager.getCrashRestartInterval());
        JNIBridge.set(14, CrashConfigManager.getMaxBuiltinLogFilesCount());
        JNIBridge.set(15, CrashConfigManager.customInfo.mMaxNativeLogcatLineCount);
        JNIBridge.set(16, CrashConfigManager.customInfo.mMaxUnexpLogcatLineCount);
        JNIBridge.set(31, CrashConfigManager.customInfo.mMaxAnrLogcatLineCount);
        JNIBridge.set(18, CrashConfigManager.isDebug());
        JNIBridge.set(20, Build.VERSION.SDK_INT);
        JNIBridge.set(21, CrashConfigManager.customInfo.mOmitNativeCrash);
        JNIBridge.set(32, CrashConfigManager.customInfo.mMaxAnrLogCountPerProcess);

        JNIBridge.set(8, CrashConfigManager.customInfo.mDisableSignals);
        JNIBridge.set(9, CrashConfigManager.customInfo.mDisableBackgroundSignals);

        JNIBridge.nativeSet(3, CrashConfigManager.customInfo.mZipLog ? 1 : 0, CrashConfigManager.customInfo.mZippedLogExtension, null);
        JNIBridge.set(4, CrashConfigManager.customInfo.mLogMaxBytesLimit);

        JNIBridge.set(119, Build.FINGERPRINT);
    }

    // 解码内置字符串
    private static String decode(int start, int end, int key) {
        // Builds a string of end - start characters by XOR-ing each element of ENCODED[start, end)
        // with key and keeping the low 16 bits as a char. start == end gives an empty string, and
        // a range outside the array throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
