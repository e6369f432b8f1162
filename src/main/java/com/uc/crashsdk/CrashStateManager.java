/*
 * Tracks this process's lifecycle phase for crash handling and keeps it on disk as a short state
 * record in a per-process file under the tag directory. The phases are paused (set by onAppStarted
 * and cleared by the first foreground event), foreground and background. On first query,
 * refreshState reads whatever record and marker files exist before this process overwrites them,
 * and classifies them into the flags behind getForegroundCode and getStateCode. Lifecycle events
 * and handler messages 100 to 104 drive flushState into writeState, with scheduleStateCheck
 * reposting message 101 to retry or re-create the file. Once onNativeInitialized has run, writes,
 * locks and flags go through JNIBridge instead of Java file APIs.
 */
package com.uc.crashsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.uc.crashsdk.transport.CrashStatsManager;
import com.uc.crashsdk.transport.HandlerDispatcher;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.Logger;
import com.uc.crashsdk.transport.TaskRunnable;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class CrashStateManager {
    private static String crashDirPath;
    public static boolean debugMode;
    private static boolean hasBeenForeground;
    private static boolean isForeground;
    private static boolean safeModeChecked = false;
    private static boolean safeMode = false;
    public static boolean isUploading;
    private static String logFilePath;
    private static String recordFilePath;
    private static String reportDirPath;
    private static String cacheFilePath;
    private static String tmpFilePath;
    private static String sessionFilePath;
    private static String statusDirPath;
    private static String stateDirPath;
    private static String lockFilePath;
    private static String mainStatePath;
    public static final Object stateLock = new Object();
    public static boolean enabled = true;
    public static boolean sessionOpen = false;
    public static boolean hasPendingReport = false;
    public static boolean nativeReady = false;
    private static String runFilePath;
    private static boolean isMainProcess = false;
    private static boolean specialChecked = false;
    private static boolean markedAg = false;
    public static boolean useNativeBridge = false;
    private static String statusFilePath;
    private static boolean paused = false;
    private static boolean initialized = false;
    private static String stateFilePath;
    private static boolean launchEnabled = true;
    private static final Object refreshLock = new Object();
    private static String processKey;
    private static int flagBits = 0;
    private static final Object uidLock = new Object();
    private static boolean specialUidChecked = false;
    private static boolean specialUid = false;
    /**
     * Volatile so the unsynchronized first check in refreshState sees a completed classification
     * from another thread before it skips the locked block.
     */
    private static volatile boolean stateReady = false;
    private static boolean typeAFlag = false;
    private static boolean typeBFlag = false;
    private static boolean hasStateFiles = false;
    private static boolean fileDExists = false;
    private static boolean fileEExists = false;
    private static boolean hasRecoveryFlag = false;
    /**
     * Kept open between writes so each state change costs one positioned write; reopened when
     * stateChanged is set, and closed when the native bridge takes over the writes.
     */
    private static RandomAccessFile stateRandomFile = null;
    private static boolean stateChanged = false;
    /**
     * Last state string passed to writeState, compared by flushState to skip writing a record that
     * would not change the file.
     */
    private static String lastState = null;
    private static final Object writeLock = new Object();
    /**
     * Set by flushState when it defers a write; makes message 101 write even though the state file
     * still exists.
     */
    private static boolean pendingRetry = false;
    /**
     * Non-null while writeState is running, so flushState and scheduleStateCheck can see a write
     * in flight and defer rather than race it.
     */
    private static volatile Object[] pendingState = null;
    /**
     * Posted task for message 101; only one instance exists, so HandlerDispatcher.isPending can
     * tell whether a check is already queued.
     */
    private static Runnable checkTask = new TaskRunnable(101);
    private static boolean cleaned = false;
    /**
     * Highest sequence number written so far; writeState drops any record whose sequence is lower.
     */
    private static long lastTimestamp = 0L;
    private static final Object counterLock = new Object();
    /**
     * Sequence stamped on each record by buildStateRecord, incremented under counterLock, so
     * records are ordered even when built on different threads.
     */
    private static long counter = 0L;
    private static PendingIntent restartIntent;
    private static boolean restartScheduled = false;
    private static long lastForegroundTime = 0L;
    /**
     * Activity to phase map filled by message 100: 1 for an activity neither paused nor stopped, 2
     * otherwise. Weak keys let destroyed activities drop out without explicit removal.
     */
    static final WeakHashMap<Activity, Integer> activityStates = new WeakHashMap<>();
    static boolean foregroundAccessed = false;
    static String userTag = null;

    static void refreshState() {
        // Double-checked: the outer test avoids the lock once ready. Once cleanupOldFiles has set
        // initialized, the reset flags are kept and no classification runs.
        if (!stateReady && !initialized) {
            synchronized (refreshLock) {
                if (!stateReady) {
                    ensureDirectory(CrashConfigManager.getTagFilesPath());

                    // Must be read before flushState below, which overwrites the state file with
                    // this process's own record; reading afterwards would classify the current run
                    // instead of what was left on disk.
                    String actualData = readStateValue();
                    File file = new File(getSessionFilePath());
                    File file2 = new File(getLockFilePath());
                    // Each flag is true only if the stored value equals one specific constant, so
                    // at most one of the two can be set.
                    typeAFlag = decodeString(60, 61, 2655).equals(actualData);
                    typeBFlag = decodeString(61, 62, 5609).equals(actualData);
                    fileDExists = file.exists();
                    fileEExists = file2.exists();
                    hasStateFiles = (fileDExists || fileEExists);

                    // With neither session nor lock file present, a matching record falls back to
                    // the run marker; hasRecoveryFlag then records that the state files were found
                    // only through that fallback.
                    if (!hasStateFiles && (typeAFlag || typeBFlag)) {
                        hasStateFiles = hasFlagFile();
                        hasRecoveryFlag = hasStateFiles;
                    }

                    // Failures are logged and swallowed so stateReady is still set and the
                    // classification is not repeated on every query.
                    try {
                        if (shouldReport()) {
                            flushState();
                        }
                    } catch (Throwable th) {
                        IoUtils.logError(th);
                    }

                    stateReady = true;
                }
            }
        }
    }

    // Gets the cached process key. (Used for state file path naming.)
    static String getProcessKey() {
        // Computed once per process; every per-process path built by buildFilePath depends on this
        // value staying fixed.
        if (processKey != null) {
            return processKey;
        }

        String processName = CrashState.getProcessName();
        if (IoUtils.isBlank(processName)) {
            processKey = decodeString(62, 66, 2237);
        } else {
            int trimmed = 0;
            // Names longer than 48 characters keep their first 48 characters, and the count
            // removed is appended at the end; a 60-character name yields 48 mapped characters
            // followed by 12.
            if (processName.length() > 48) {
                // Truncate to 48 characters
                trimmed = processName.length() - 48;
                processName = processName.substring(0, 48);
            }

            StringBuilder sb = new StringBuilder();
            byte[] bytes = processName.getBytes();
            // Walks the bytes from last to first: '.' becomes 0, ':' becomes 1, lowercase is
            // uppercased, uppercase letters and digits stay, and anything else becomes 2. For
            // "com.app:svc" this gives "CVS1PPA0MOC". Non-ASCII characters contribute one 2 for
            // each byte in the default charset.
            for (int i = bytes.length - 1; i >= 0; --i) {
                char c = (char) bytes[i];
                if (c == '.') {
                    sb.append('0');
                } else if (c == ':') {
                    sb.append('1');
                } else if (c >= 'a' && c <= 'z') {
                    sb.append((char) (c - 'a' + 'A'));
                } else if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else {
                    sb.append('2');
                }
            }

            if (trimmed > 0) {
                sb.append(String.valueOf(trimmed));
            }
            processKey = sb.toString();
        }
        return processKey;
    }

    // Looks up the object that holds the activity records, first through fields, then through a static method.
    private static Object findActivityRecords() {

        // The cast requires the stored context to be the Application instance. The first route
        // reads a named field declared on Application, then a named field of that value.
        Application app = (Application) IoUtils.getContext();
        Object fieldOwner = getFieldValue(app, Application.class, decodeString(210, 220, 1631));

        Object result;
        if (fieldOwner != null) {
            result = getFieldValue(fieldOwner, null, decodeString(220, 235, 10668));
            if (result != null) {
                return result;
            }
        }

        // Second route: invokes a named static no-argument method of a named class, made
        // accessible first. Any reflective failure is logged and null is returned.
        try {
            Class<?> holderClass = Class.forName(decodeString(235, 261, 5703));
            if (holderClass != null) {
                Method method = holderClass.getDeclaredMethod(decodeString(261, 282, 1793));
                if (method != null) {
                    method.setAccessible(true);
                    return method.invoke(null);
                }
            }
        } catch (Throwable th) {
            IoUtils.logError(th);
        }
        return null;
    }

    // Builds a per-process file path in the tag directory.
    private static String buildFilePath(String name) {
        return CrashConfigManager.getTagFilesPath() + getProcessKey() + decodeString(455, 456, 1847) + name;
    }

    private static String getLockFilePath() {
        if (lockFilePath == null) {
            // Each per-process path is built once and cached; the processKey embedded in it
            // therefore must not change after the first call.
            lockFilePath = buildFilePath(decodeString(54, 57, 4773));
        }
        return lockFilePath;
    }

    static String getSessionFilePath() {
        if (sessionFilePath == null) {
            sessionFilePath = buildFilePath(decodeString(339, 342, 4209));
        }
        return sessionFilePath;
    }

    private static String getStateFilePath() {
        if (stateFilePath == null) {
            stateFilePath = buildFilePath(decodeString(52, 54, 388));
        }
        return stateFilePath;
    }

    private static String getRunFilePath() {
        if (runFilePath == null) {
            runFilePath = buildFilePath(decodeString(57, 60, 7790));
        }
        return runFilePath;
    }

    // Checks whether the flag file exists (asked once, natively or on disk).
    static boolean hasFlagFile() {
        // Asked only once per process, so a run file created or deleted later is not reflected
        // here. With the native bridge, command 15 returning 1 means set.
        if (!safeModeChecked) {
            if (useNativeBridge) {
                safeMode = JNIBridge.cmd(15) == 1L;
            } else {
                safeMode = new File(getRunFilePath()).exists();
            }
            safeModeChecked = true;
        }
        return safeMode;
    }

    public static void prepareRestartIntent() {
        // Skipped for blocked processes, special UIDs, or when the restart interval is negative,
        // and built only once. If the package has no launch intent, the exception is logged and
        // restartIntent stays null, so scheduleRestart later returns false.
        if (!CrashState.isBlocked() && !isSpecialUid()
                && (restartIntent == null) && (CrashConfigManager.getCrashRestartInterval() >= 0)) {
            try {

                Context ctx = IoUtils.getContext();

                Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                intent.addFlags(0x14000000);

                restartIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } catch (Throwable th) {
                IoUtils.logError(th);
            }
        }
    }

    /**
     * Returns false only when the path exists as something other than a directory and cannot be
     * deleted; a stale file at the path is deleted and replaced by a directory.
     */
    private static boolean ensureDirectory(String dirPath) {
        boolean result = true;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.isDirectory()) {
            String logText = decodeString(463, 504, 5785);
            Logger.logException(decodeString(504, 512, 2664), logText, null);
            if (dir.delete()) {
                dir.mkdirs();
            } else {
                result = false;
            }
        }
        return result;
    }

    public static void setLaunchEnabled(boolean isEnabled) {
        // Stored locally and pushed to native slot 30; syncFlags pushes it again, so a value set
        // before the bridge is ready still reaches native code.
        launchEnabled = isEnabled;
        if (useNativeBridge) {
            JNIBridge.set(30, launchEnabled);
        }
    }

    @SuppressWarnings("unused")
    public static String prefixWithDir(String fileName) {
        return new StringBuilder(decodeString(342, 352, 8638)).append(fileName).toString();
    }

    public static boolean isMainProcess() {
        // Main process means the process name equals the configured package name; a blank package
        // name never counts. Native slot 2 is set only when the answer is true, and the result is
        // cached.
        if (!specialChecked) {
            boolean isMain = false;
            if (!IoUtils.isBlank(AppConfig.packageName)) {
                String procName = CrashState.getProcessName();
                if (AppConfig.packageName.equals(procName)) {
                    isMain = true;
                }
            }
            if (isMain) {
                isMainProcess = true;
                if (useNativeBridge) {
                    JNIBridge.set(2, true);
                }
            }
            specialChecked = true;
        }
        return isMainProcess;
    }

    public static boolean isSpecialUid() {
        // Double-checked under uidLock so the reflective probe in checkSpecialUid runs at most
        // once.
        if (!specialUidChecked) {
            synchronized (uidLock) {
                if (!specialUidChecked) {
                    specialUid = checkSpecialUid();
                    specialUidChecked = true;
                }
            }
        }
        return specialUid;
    }

    // Checks whether the current process runs under a special UID, asking Process first and falling back to the UID range.
    private static boolean checkSpecialUid() {
        try {
            // First asks a named no-argument static method on android.os.Process; its Boolean
            // result is used directly if the call succeeds.
            Method method = android.os.Process.class.getDeclaredMethod(decodeString(329, 339, 7987));
            if (method != null) {
                method.setAccessible(true);
                Object result = method.invoke(null);
                if ((result != null) && (result instanceof Boolean)) {
                    return ((Boolean) result);
                }
            }
        } catch (Throwable th) {
            IoUtils.logError(th);
        }

        // Fallback: the modulo drops the Android user part of the UID, leaving the app id, which
        // must lie in 99000 to 99999. For example, UID 1099005 gives 99005 and counts, while 10123
        // does not.
        int uid = android.os.Process.myUid() % 100000;
        return (uid >= 99000) && (uid <= 99999);
    }

    public static void cleanupOldFiles() {
        // Sets initialized and clears every classification flag, so later isTypeA, getStateCode
        // and similar queries report nothing found and refreshState never reads the old files.
        ensureDirectory(CrashConfigManager.getTagFilesPath());
        initialized = true;
        typeAFlag = false;
        typeBFlag = false;
        hasStateFiles = false;
        fileDExists = false;
        fileEExists = false;
        hasRecoveryFlag = false;

        String[] suffixes = {
                decodeString(549, 552, 9579), decodeString(552, 555, 802),
                decodeString(555, 564, 4671), decodeString(564, 568, 7079), decodeString(568, 572, 8412),
                decodeString(572, 576, 6367), decodeString(576, 583, 3855)
        };
        String[] legacyNames = {
                decodeString(583, 585, 1845), decodeString(585, 590, 1789),
                decodeString(590, 595, 8667), decodeString(595, 599, 5169)
        };

        // Delete files with one of the listed suffixes or names
        File tagDir = new File(CrashConfigManager.getTagFilesPath());
        File[] files = tagDir.listFiles();
        if (files != null) {
            // A file is removed if its name ends with any of the suffixes or equals any legacy
            // name exactly; everything else in the tag directory stays. deleteRecursive also
            // handles directories.
            for (File file : files) {
                String fileName = file.getName();
                boolean match = false;

                for (String suffix : suffixes) {
                    if (fileName.endsWith(suffix)) {
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    for (String legacyName : legacyNames) {
                        if (fileName.equals(legacyName)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) continue;
                }

                String logMsg = new StringBuilder(decodeString(599, 612, 5823))
                        .append(file.getPath()).toString();
                Logger.logInfoGated(decodeString(612, 620, 9911), logMsg);
                IoUtils.deleteRecursive(file);
            }
        }
        // Writes the current state straight away, so the tag directory is not left without a state
        // file after the sweep.
        flushState();
    }

    // Gets the state record. (State + sequence number.)
    private static Object[] buildStateRecord() {
        // Every call consumes a sequence number, including calls made only for comparison, so
        // written sequences can have gaps. Paused takes precedence over foreground when choosing
        // the state character.
        synchronized (counterLock) {
            ++counter;
            if (paused) {
                return new Object[]{decodeString(207, 208, 2485), counter};
            } else if (isForegroundActive()) {
                return new Object[]{decodeString(208, 209, 4850), counter};
            } else {
                return new Object[]{decodeString(209, 210, 7513), counter};
            }
        }
    }

    // Writes the state record unless a newer one has already been written.
    private static void writeState(Object[] args) {
        // Published before taking writeLock so a concurrent flushState sees the write in flight
        // even while this thread is waiting for the lock.
        pendingState = args;
        synchronized (writeLock) {
            String stateStr = (String) args[0];
            long timestamp = (Long) args[1];
            // Drops stale records: if record 7 is built before record 8 but 8 is written first, 7
            // is logged and skipped. An equal sequence is still written.
            if (timestamp < lastTimestamp) {
                String warning = String.format(Locale.US, decodeString(117, 156, 1935), timestamp, lastTimestamp);
                Logger.logWarning(decodeString(109, 117, 4571), warning);
                return;
            }
            lastTimestamp = timestamp;

            String filePath = getStateFilePath();
            if (useNativeBridge) {
                // The Java handle is closed before the native write so the state file is not held
                // open by both sides; stateChanged tells native code the file must be re-created.
                if (stateRandomFile != null) {
                    IoUtils.closeQuietly(stateRandomFile);
                    stateRandomFile = null;
                }
                boolean ok = JNIBridge.nativeChangeState(filePath, stateStr, stateChanged);
                stateChanged = false;
                if (!ok) {
                    Logger.logWarningGated(new StringBuilder(decodeString(156, 176, 9934))
                            .append(stateStr).toString());
                }
            } else {
                // Reopens when there is no handle or when message 101 found the file missing,
                // since the old handle would keep writing to a deleted file.
                if ((stateRandomFile == null) || stateChanged) {
                    if (stateRandomFile != null) {
                        IoUtils.closeQuietly(stateRandomFile);
                        stateRandomFile = null;
                    }
                    try {
                        stateRandomFile = new RandomAccessFile(filePath, decodeString(176, 178, 3691));
                        stateRandomFile.seek(0L);
                        stateChanged = false;
                    } catch (Exception th) {
                        IoUtils.logError(th);
                    }
                }
                try {
                    // Writes at offset 0 and seeks back, so each record overwrites the previous
                    // one in place rather than appending.
                    stateRandomFile.write(stateStr.getBytes());
                    stateRandomFile.seek(0L);
                } catch (Exception th) {
                    IoUtils.logError(th);
                }
            }
            // Updated even when the write failed, so flushState compares against the last
            // attempted state.
            lastState = stateStr;
        }
        pendingState = null;
    }

    static boolean isForegroundPaused() {
        return paused;
    }

    private static void scheduleStateCheck() {
        // If no check is queued, queue one. If one is queued but the in-flight write already
        // carries the current state, the queued check suffices; otherwise it is cancelled and
        // reposted to run after the newer change.
        if (!HandlerDispatcher.isPending(checkTask)) {
            HandlerDispatcher.post(1, checkTask);
        } else {
            Object[] currentState = pendingState;
            if ((currentState != null) && buildStateRecord()[0].equals(currentState[0])) {
                return;
            }
            HandlerDispatcher.cancel(checkTask);
            HandlerDispatcher.post(1, checkTask);
        }
    }

    static String getDumpDirPath() {
        if (stateDirPath == null) {
            stateDirPath = CrashConfigManager.getTagFilesPath() + decodeString(540, 543, 7333);
        }
        return stateDirPath;
    }

    static String getMainStatePath() {
        if (mainStatePath == null) {
            mainStatePath = buildFilePath(decodeString(521, 524, 2033));
        }
        return mainStatePath;
    }

    // Records the current time and schedules a restart if the configured interval has passed since the last record.
    static void checkPendingState(Context ctx) {
        Logger.logDebug(decodeString(352, 363, 8372));
        if (ctx == null) {
            return;
        }

        // The status file holds the time of the last restart decision in epoch seconds; a missing
        // or unparseable file leaves lastTimestamp at -1, which always triggers.
        if (statusFilePath == null) {
            statusFilePath = buildFilePath(decodeString(363, 365, 9955));
        }
        String filePath1 = statusFilePath;

        File file = new File(filePath1);
        long lastTimestamp = -1L;

        try {
            // Reads the last timestamp
            String content = IoUtils.readFileHead(file);
            lastTimestamp = Long.parseLong(content);
        } catch (Throwable th) {
            IoUtils.logError(th);
        }

        boolean triggered = false;
        long currentTime = System.currentTimeMillis() / 1000L;

        // If the current time - last time exceeds the interval, trigger
        if ((CrashConfigManager.getCrashRestartInterval() >= 0)
                && ((lastTimestamp <= 0) || ((currentTime - lastTimestamp) > (long) (CrashConfigManager.getCrashRestartInterval())))) {
            ensureDirectory(CrashConfigManager.getTagFilesPath());
            // The new time is written before restarting, so a crash soon after the restart, within
            // the interval, does not restart the app again.
            IoUtils.writeString(file, String.valueOf(currentTime));
            triggered = true;
        }

        String debugMsg = new StringBuilder(decodeString(365, 375, 8053))
                .append(lastTimestamp).append(decodeString(375, 390, 7791))
                .append(currentTime).append(decodeString(390, 405, 6441))
                .append(triggered).toString();
        Logger.logDebug(debugMsg);

        // Listeners are told first; their failures are logged and do not stop scheduleRestart.
        if (triggered) {
            try {
                ReportConfig.notifyCrashRestarting(true);
            } catch (Throwable th) {
                IoUtils.logError(th);
            }
            CrashStateManager.scheduleRestart();
        }
    }

    // Runs the task while holding a lock on the given file.
    public static boolean withFileLock(Object lockObj, String path, TaskRunnable task) {
        // The monitor serializes threads in this process; the file lock adds exclusion across
        // processes sharing the same path.
        synchronized (lockObj) {
            if (!useNativeBridge) {
                File file = new File(path);

                // Creates the file so it can be opened for locking. If opening or locking fails,
                // the error is logged and the task still runs without the file lock.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception th) {
                        IoUtils.logError(th);
                    }
                }

                FileChannel channel = null;
                try {
                    channel = new RandomAccessFile(file, decodeString(205, 207, 3781)).getChannel();
                } catch (Exception th) {
                    IoUtils.logError(th);
                }

                boolean result = false;
                FileLock fileLock = null;
                try {
                    if (channel != null) {
                        try {
                            fileLock = channel.lock();
                        } catch (Exception th) {
                            IoUtils.logError(th);
                        }
                    }

                    // The lock is released even when the task throws. In this branch task
                    // exceptions are caught and logged, and the method returns false.
                    try {
                        result = task.execute();
                    } finally {
                        if (fileLock != null) {
                            try {
                                fileLock.release();
                            } catch (Exception th) {
                                IoUtils.logError(th);
                            }
                        }
                    }
                } catch (Exception th) {
                    IoUtils.logError(th);
                } finally {
                    IoUtils.closeQuietly(channel);
                }
                return result;
            } else {
                // Native branch: an open failure returns false without running the task. Task
                // exceptions propagate to the caller after the unlock, which happens only if
                // locking succeeded, and the close.
                int fd = JNIBridge.nativeOpenFile(path);
                if (fd >= 0) {
                    boolean locked = false;
                    try {
                        locked = JNIBridge.nativeLockFile(fd, true);
                        return task.execute();
                    } finally {
                        try {
                            if (locked) {
                                JNIBridge.nativeLockFile(fd, false);
                            }
                        } finally {
                            JNIBridge.nativeCloseFile(fd);
                        }
                    }
                } else {
                    String errMsg = new StringBuilder(decodeString(178, 197, 1355)).append(path).toString();
                    Logger.logException(decodeString(197, 205, 8115), errMsg, null);
                    return false;
                }
            }
        }
    }

    static String getStatsPathFor(String filePath) {
        String result = null;
        // Null, empty or non-matching paths return null. Otherwise everything from the last
        // occurrence of the marker onward is replaced by the stats suffix; an empty base also
        // gives null.
        if ((filePath != null) && (filePath.length() > 0) && filePath.endsWith(decodeString(66, 69, 3406))) {
            int dotIndex = filePath.lastIndexOf(decodeString(69, 72, 7844));
            if (!assertionsDisabled && dotIndex < 0) {
                throw new AssertionError();
            }
            String baseName = filePath.substring(0, dotIndex);
            if (baseName.length() > 0) {
                result = new StringBuilder(baseName).append(decodeString(72, 77, 8743)).toString();
            }
        }
        return result;
    }

    static String getCrashDirPath() {
        if (crashDirPath == null) {
            crashDirPath = buildFilePath(decodeString(517, 521, 5224));
        }
        return crashDirPath;
    }

    // Lists all files that end with a certain suffix in the tag directory.
    private static File[] listFilesEndingWith(String suffix) {
        // Returns null when the tag directory cannot be listed, and an empty array when nothing
        // matches. Matching is done on the full path, not only the name.
        if (!assertionsDisabled && suffix.length() <= 0) {
            throw new AssertionError();
        }
        File dir = new File(CrashConfigManager.getTagFilesPath());
        File[] files = dir.listFiles();
        File[] matched = null;
        if (files != null) {
            ArrayList<File> list = new ArrayList<>();
            for (File file : files) {
                if (file.getPath().endsWith(suffix)) {
                    list.add(file);
                }
            }
            matched = list.toArray(new File[list.size()]);
        }
        return matched;
    }

    static File[] listCrashFiles() {
        return listFilesEndingWith(decodeString(456, 459, 6962));
    }

    static File[] listLogFiles() {
        return listFilesEndingWith(decodeString(512, 517, 827));
    }

    static String getTmpFilePath() {
        if (tmpFilePath == null) {
            tmpFilePath = buildFilePath(decodeString(459, 463, 5576));
        }
        return tmpFilePath;
    }

    static String getCacheFilePath() {
        if (cacheFilePath == null) {
            cacheFilePath = buildFilePath(decodeString(453, 455, 5696));
        }
        return cacheFilePath;
    }

    static String getLogFilePath() {
        if (logFilePath == null) {
            logFilePath = CrashConfigManager.getTagFilesPath() + decodeString(524, 526, 9149);
        }
        return logFilePath;
    }

    public static String getRecordFilePath() {
        if (recordFilePath == null) {
            recordFilePath = CrashConfigManager.getTagFilesPath() + decodeString(526, 531, 4795);
        }
        return recordFilePath;
    }

    static String getReportDirPath() {
        if (reportDirPath == null) {
            reportDirPath = CrashConfigManager.getTagFilesPath() + decodeString(536, 540, 3057);
        }
        return reportDirPath;
    }

    public static String getStatusDirPath() {
        if (statusDirPath == null) {
            statusDirPath = CrashConfigManager.getTagFilesPath() + decodeString(531, 536, 1904);
        }
        return statusDirPath;
    }

    // Gets the log directory path.
    public static String getLogDirPath() {
        return CrashConfigManager.getTagFilesPath() + decodeString(543, 546, 2728);
    }

    static String getSafeRootPath() {
        return CrashConfigManager.getTagFilesPath() + decodeString(546, 549, 1294);
    }

    // Gets the user tag.
    static String getUserTag() {
        // Returns an empty string rather than null, so callers can append it directly.
        return CrashStateManager.userTag == null ? "" : CrashStateManager.userTag;
    }

    static void syncAdditionalData() {
        if (useNativeBridge && (userTag != null)) {
            JNIBridge.set(129, userTag);
        }
    }

    public static boolean isMarkedAg() {
        return markedAg;
    }

    // Sets business flags.
    public static void setFlags(int flags) {
        // Replaces all bits rather than merging. With flags 5 (binary 101), hasFlag(4) is true and
        // hasFlag(2) is false.
        flagBits = flags;
        syncFlags();
    }

    // Synchronizes business flags to the native side.
    static void syncFlags() {
        if (useNativeBridge) {
            // Pushes the flag bits to native slot 27 and repeats the launch setting for slot 30,
            // so values set before the bridge started reach native code once this runs.
            JNIBridge.nativeSet(27, flagBits, decodeString(0, 2, 8822), null);
            JNIBridge.set(30, launchEnabled);
        }
    }

    // Checks if a business flag is set.
    public static boolean hasFlag(int flag) {
        return (flagBits & flag) != 0;
    }

    // Computes a code from the state type and whether state files were found.
    public static int getForegroundCode() {
        // Type B is checked before type A. State files found give 3 for B, 2 for A or 4 for
        // neither; none found gives 6, 5 or 1. Any of these calls triggers refreshState.
        boolean secondFlag = isFileCSet();
        if (isTypeB()) {
            return secondFlag ? 3 : 6;
        }
        if (isTypeA()) {
            return secondFlag ? 2 : 5;
        }
        return secondFlag ? 4 : 1;
    }

    // Computes a code from the state type and which state files or flags were found.
    public static int getStateCode() {
        // Precedence is session file, then lock file, then recovery flag. For type B these give
        // 12, 14 or 16; for type A 11, 13 or 15. 98 or 97 means a matching type with nothing
        // found, and 1 means neither type.
        boolean fileDExists = isFileDSet();
        boolean fileEExists = isFileESet();
        boolean hasRecoveryFlag = isRecoveryFlagSet();
        if (isTypeB()) {
            return fileDExists ? 12 : (fileEExists ? 14 : (hasRecoveryFlag ? 16 : 98));
        }
        if (isTypeA()) {
            return fileDExists ? 11 : (fileEExists ? 13 : (hasRecoveryFlag ? 15 : 97));
        }
        return 1;
    }

    static void postInitialize() {
        // Queues message 100, which scans the existing activity records to seed the foreground
        // state.
        HandlerDispatcher.post(2, new TaskRunnable(100));
    }

    // Creates and registers the application-level lifecycle listener.
    public static boolean registerLifecycle(Context ctx) {
        // The cast requires an Application; on any failure the error is logged, false is returned
        // and no scan is queued.
        Application app = (Application) ctx;
        try {
            app.registerActivityLifecycleCallbacks(new ActivityStateTracker());
        } catch (Throwable th) {
            IoUtils.logError(th);
            return false;
        }
        // Callbacks only report later events, so the scan catches activities that were already
        // running at registration.
        if (CrashConfigManager.isAutoDetectLifeCycle()) {
            postInitialize();
        }
        return true;
    }

    static boolean isTypeB() {
        refreshState();
        return typeBFlag;
    }

    static boolean isTypeA() {
        refreshState();
        return typeAFlag;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    static boolean ensureDumpDir() {
        return ensureDirectory(CrashConfigManager.getTagFilesPath());
    }

    static boolean ensureSecondaryDir() {
        return ensureDirectory(CrashConfigManager.getCrashLogsPath());
    }

    public static boolean shouldReportNow() {
        // True when the process is in the foreground now, or when checkMarkerFile finds neither
        // marker. shouldReport differs only in accepting any past foreground.
        return isForeground || !checkMarkerFile();
    }

    static boolean shouldReport() {
        return hasBeenForeground || !checkMarkerFile();
    }

    // Checks whether the head of a file contains one of two markers.
    private static boolean checkMarkerFile() {
        // Reads at most 512 characters from a fixed file; blank content or content lacking both
        // markers gives false.
        boolean result = true;
        File file = new File(decodeString(282, 299, 11301));
        String content = IoUtils.readHead(file, 512, false);
        if (IoUtils.isBlank(content) || (!content.contains(decodeString(299, 318, 5279))
                && !content.contains(decodeString(318, 329, 7930)))) {
            result = false;
        }
        return result;
    }

    static boolean isForegroundActive() {
        // Paused overrides foreground, matching buildStateRecord's precedence.
        return isForeground && !paused;
    }

    public static void onForegroundChanged(boolean foreground) {
        // A disabled SDK ignores lifecycle changes entirely, leaving every flag untouched.
        if (CrashState.isDisabled()) {
            return;
        }

        // Coming to the foreground ends the paused state.
        if (foreground && paused) {
            String logMessage = decodeString(405, 445, 7654);
            String tag = decodeString(445, 453, 1636);
            if (CrashConfigManager.isDebug()) {
                Log.v(tag, logMessage);
            }
            paused = false;
            syncPaused();
        }

        boolean filtered = CrashState.isBlocked() || isSpecialUid();

        long now = System.currentTimeMillis();
        // Returning to the foreground after more than 30 minutes in the background.
        if (hasBeenForeground && !isForeground && foreground && lastForegroundTime != 0L
                && !filtered && (now - lastForegroundTime) > 1800000) {
            HandlerDispatcher.postDelayed(1, new TaskRunnable(104), 1000L);
        }
        // Updated on every call, so on a return to foreground the gap measures the time since the
        // process went to the background.
        lastForegroundTime = now;

        isForeground = foreground;
        if (foreground) {
            hasBeenForeground = true;
        }

        if (useNativeBridge) {
            JNIBridge.nativeSetForeground(foreground);
        }

        // Not paused and not filtered.
        if (!paused && !filtered) {
            refreshState();
            flushState();
            if (foreground) {
                AppConfig.setEnabled(false);
                if (!restartScheduled) {
                    CrashState.onFirstForeground();
                    restartScheduled = true;
                }
            }
            // When stateChanged is set, the state file is being re-created and a check is already
            // underway, so no extra check is queued.
            if (!stateChanged) {
                scheduleStateCheck();
            }
            CrashState.notifyForeground(foreground);
        }
    }

    private static void syncPaused() {
        if (useNativeBridge) {
            JNIBridge.set(26, paused);
        }
    }

    public static void onAppStarted() {
        // Idempotent: only the first call acts. The paused flag is set even for special UIDs or a
        // disabled SDK, but only other processes persist it.
        if (!paused) {
            paused = true;
            if (!isSpecialUid() && !CrashState.isDisabled()) {
                ensureDirectory(CrashConfigManager.getTagFilesPath());
                syncPaused();
                flushState();
            }
        }
    }

    static void onNativeInitialized() {
        useNativeBridge = true;
    }

    static void onNativeReady() {
        nativeReady = true;
    }

    static void markAg() {
        // Stored locally and mirrored to native slot 34 when the bridge is active.
        markedAg = true;
        if (useNativeBridge) {
            JNIBridge.set(34, true);
        }
    }

    private static boolean isFileCSet() {
        refreshState();
        return hasStateFiles;
    }

    private static boolean isFileDSet() {
        refreshState();
        return fileDExists;
    }

    private static boolean isFileESet() {
        refreshState();
        return fileEExists;
    }

    private static boolean isRecoveryFlagSet() {
        refreshState();
        return hasRecoveryFlag;
    }

    static String readStateValue() {
        // Only the first 8 characters are read, enough for the short state values compared in
        // refreshState.
        return IoUtils.readHead(new File(getStateFilePath()), 8, false);
    }

    // Schedules an app restart through the alarm service.
    static boolean scheduleRestart() {
        // Without a prepared intent, which prepareRestartIntent may decline to build, no restart
        // is scheduled and false is returned.
        if (restartIntent == null) {
            Logger.logWarningGated(decodeString(2, 25, 3297));
            return false;
        }
        try {
            String msg = decodeString(25, 39, 2730);
            Logger.logInfoGated(decodeString(39, 47, 4170), msg);

            AlarmManager alarmManager = (AlarmManager)(IoUtils.getContext().getSystemService(decodeString(47, 52, 2063)));
            // The launch intent fires 200 ms from now, after the current process has had time to
            // finish.
            alarmManager.set(1, System.currentTimeMillis() + 200L, restartIntent);
            return true;
        } catch (Throwable th) {
            IoUtils.logError(th);
            return false;
        }
    }

    // Removes the session, lock and run files once, then writes the current state if it changed and no write is pending; otherwise schedules a retry.
    private static void flushState() {
        // Runs once per process. These files are examined by refreshState before they are removed,
        // so its classification reflects what was on disk before this run's cleanup.
        if (!cleaned) {
            cleaned = true;
            try {
                (new File(getSessionFilePath())).delete();
            } catch (Throwable th) {
                IoUtils.logError(th);
            }
            try {
                (new File(getLockFilePath())).delete();
            } catch (Throwable th) {
                IoUtils.logError(th);
            }
            try {
                // The run marker is cleared through native command 16 when the bridge is active,
                // otherwise by deleting the file.
                if (useNativeBridge) {
                    JNIBridge.cmd(16);
                } else {
                    (new File(getRunFilePath())).delete();
                }
            } catch (Throwable th) {
                IoUtils.logError(th);
            }
        }

        Object[] state = buildStateRecord();
        // Writes only when the state differs from the last write and no write is in flight.
        // Otherwise pendingRetry makes the queued message 101 write the latest state anyway. For
        // example, going from paused to foreground changes the character and writes at once.
        if (!state[0].equals(lastState) && (pendingState == null)) {
            writeState(state);
        } else {
            pendingRetry = true;
            scheduleStateCheck();
        }
    }

    /**
     * A null clazz means the owner's runtime class. Only fields declared on that exact class are
     * found, not inherited ones; any failure is logged and null returned.
     */
    private static Object getFieldValue(Object owner, Class<?> clazz, String fieldName) {
        Object result = null;
        if (owner != null) {
            Class<?> target = clazz;
            if (clazz == null) {
                target = owner.getClass();
            }
            try {
                Field field = target.getDeclaredField(fieldName);
                field.setAccessible(true);
                result = field.get(owner);
            } catch (Throwable th) {
                IoUtils.logError(th);
            }
        }
        return result;
    }

    public static void handleMessage(int msgType) {
        switch (msgType) {
            case 100:
                // Message 100 seeds activityStates from existing activity records: each activity
                // that is neither paused nor stopped is marked 1 and makes the process foreground.
                Object acts = findActivityRecords();
                if (acts != null) {
                    Object map = getFieldValue(acts, null, decodeString(77, 88, 9054));
                    if (map != null) {
                        try {
                            boolean changed = false;
                            boolean foreground = false;

                            Map mapObj = (Map) map;
                            for (Object entry : mapObj.entrySet()) {
                                Object record = ((Map.Entry) entry).getValue();
                                if (record != null) {
                                    Activity activity = (Activity) getFieldValue(record, null, decodeString(88, 96, 714));
                                    if (activity != null) {
                                        boolean paused = (Boolean) getFieldValue(record, null, decodeString(96, 102, 9883));
                                        boolean stopped = (Boolean) getFieldValue(record, null, decodeString(102, 109, 4710));
                                        synchronized (activityStates) {
                                            int state = 2;
                                            if (!paused && !stopped) {
                                                state = 1;
                                                foreground = true;
                                            }
                                            activityStates.put(activity, state);
                                        }
                                    }
                                }
                                // Set for every map entry, even a null record, so any non-empty
                                // map reports a foreground change and an empty map reports
                                // nothing.
                                changed = true;
                            }
                            if (changed) {
                                onForegroundChanged(foreground);
                            }
                        } catch (Throwable th) {
                            IoUtils.logError(th);
                        }
                    }
                }
                break;

            case 101:
                try {
                    File stateFile = new File(getStateFilePath());
                    // A missing state file sets stateChanged, which makes writeState reopen or
                    // re-create it.
                    stateChanged = !stateFile.exists();

                    // With the file present and no deferred write, there is nothing to do.
                    if (!stateChanged && !pendingRetry) {
                        break;
                    }

                    writeState(buildStateRecord());
                    pendingRetry = false;
                } catch (Throwable th) {
                    IoUtils.logError(th);
                }
                break;

            case 102:
                // Message 102 defers deleting the run file to queue 1 as message 103.
                HandlerDispatcher.post(1, new TaskRunnable(103));
                break;

            case 103:
                try {
                    File runFile = new File(getRunFilePath());
                    IoUtils.deleteRecursive(runFile);
                } catch (Throwable th) {
                    IoUtils.logError(th);
                }
                break;

            case 104:
                // Message 104 follows a long stay in the background: it retries stats, clears the
                // run file through 102, and only the main process handles the restart.
                CrashStatsManager.scheduleRetry();
                handleMessage(102);
                if (isMainProcess()) {
                    CrashState.handleRestart();
                }
                break;

            default:
                // Unknown message types fail only when assertions are enabled; otherwise they are
                // ignored.
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                break;
        }
    }

    /**
     * Takes the table slice [start, end) and XORs each entry with the key, truncated to a char;
     * the result has end minus start characters, and an empty range gives an empty string.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) (stringTable[(start + i)] ^ key);
        }
        return new String(chars);
    }

    /**
     * Shared table for decodeString; each caller names its own slice and key, so entries must not
     * be reordered or resized.
     */
    private static short[] stringTable = {
            8775, 8772, 3251, 3204, 3218, 3221, 3200, 3219, 3221, 3265, 3208, 3215, 3221, 3204,
            3215, 3221, 3265, 3208, 3218, 3265, 3215, 3220, 3213, 3213, 3264, 2776, 2767, 2777, 2782, 2763, 2776, 2782,
            2755, 2756, 2765, 2698, 2692, 2692, 2692, 4137, 4152, 4139, 4153, 4130, 4153, 4142, 4129, 2158, 2147, 2158,
            2173, 2146, 503, 503, 4806, 4817, 4811, 7693, 7706, 7695, 2617, 5515, 2289, 2289, 2280, 2291, 3424, 3389,
            3386, 7818, 7895, 7888, 8713, 8788, 8787, 8772, 8773, 9011, 8991, 9021, 9002, 9015, 9000, 9015, 9002, 9015,
            9019, 9005, 683, 681, 702, 675, 700, 675, 702, 691, 9963, 9978, 9966, 9960, 9982, 9983, 4629, 4626, 4617,
            4630, 4630, 4611, 4610, 4536, 4521, 4538, 4520, 4531, 4520, 4543, 4528, 2010, 2047, 2027, 2030, 2043, 2026,
            1967, 2044, 2043, 2030, 2043, 2026, 1967, 2024, 2026, 2017, 2026, 2045, 2030, 2043, 2022, 2016, 2017, 1967,
            1962, 2027, 1955, 1967, 2019, 2030, 2044, 2043, 1967, 2022, 2044, 1973, 1967, 1962, 2027, 9913, 9916, 9895,
            9914, 9899, 9966, 9917, 9914, 9903, 9914, 9899, 9966, 9896, 9903, 9895, 9890, 9899, 9898, 9972, 9966, 3609,
            3612, 1288, 1322, 1317, 1387, 1317, 1316, 1343, 1387, 1316, 1339, 1326, 1317, 1387, 1325, 1314, 1319, 1326,
            1393, 1387, 8144, 8129, 8146, 8128, 8155, 8128, 8151, 8152, 3767, 3762, 2512, 4756, 7483, 1586, 1555, 1584,
            1598, 1595, 1594, 1595, 1566, 1583, 1588, 10689, 10733, 10703, 10712, 10693, 10714, 10693, 10712, 10709,
            10744, 10692, 10718, 10697, 10701, 10696, 5670, 5673, 5667, 5685, 5672, 5678, 5667, 5737, 5670, 5687, 5687,
            5737, 5638, 5668, 5683, 5678, 5681, 5678, 5683, 5694, 5651, 5679, 5685, 5666, 5670, 5667, 1890, 1908, 1907,
            1907, 1892, 1903, 1909, 1856, 1890, 1909, 1896, 1911, 1896, 1909, 1912, 1877, 1897, 1907, 1892, 1888, 1893,
            11274, 11349, 11351, 11338, 11334, 11274, 11350, 11328, 11337, 11331, 11274, 11334, 11330, 11351, 11338,
            11344, 11349, 5296, 5373, 5368, 5312, 5361, 5360, 5361, 5312, 5366, 5361, 5355, 5370, 5357, 5374, 5372,
            5355, 5366, 5353, 5370, 7893, 7832, 7835, 7833, 7825, 7837, 7816, 7829, 7823, 7828, 7838, 8026, 8000, 8058,
            8000, 8028, 8031, 8018, 8007, 8022, 8023, 4114, 4101, 4123, 8666, 8667, 8668, 8651, 8665, 8592, 8669, 8652,
            8653, 8592, 8422, 8401, 8391, 8384, 8405, 8390, 8384, 8340, 8437, 8420, 8420, 9873, 9879, 7961, 7956, 7942,
            7937, 7969, 7964, 7960, 7952, 8015, 8021, 7747, 7759, 7692, 7706, 7709, 7709, 7690, 7681, 7707, 7739, 7686,
            7682, 7690, 7765, 7759, 6405, 6409, 6471, 6476, 6476, 6477, 6523, 6476, 6490, 6493, 6472, 6491, 6493, 6419,
            6409, 7573, 7555, 7570, 7584, 7561, 7572, 7555, 7553, 7572, 7561, 7571, 7560, 7554, 7626, 7622, 7572, 7555,
            7573, 7555, 7570, 7622, 7573, 7587, 7582, 7567, 7570, 7555, 7554, 7622, 7570, 7561, 7622, 7552, 7559, 7562,
            7573, 7555, 7623, 7623, 7623, 1543, 1558, 1541, 1559, 1548, 1559, 1536, 1551, 5683, 5684, 1817, 6940, 6977,
            6982, 5563, 5564, 5547, 5546, 5850, 5867, 5880, 5866, 5873, 5817, 5877, 5878, 5886, 5817, 5885, 5872, 5867,
            5884, 5882, 5869, 5878, 5867, 5856, 5817, 5870, 5880, 5866, 5817, 5865, 5877, 5880, 5882, 5884, 5885, 5817,
            5883, 5856, 5817, 5880, 5817, 5887, 5872, 5877, 5884, 5816, 2571, 2586, 2569, 2587, 2560, 2587, 2572, 2563,
            789, 840, 847, 856, 857, 5130, 5129, 5148, 5121, 1945, 1941, 1923, 9160, 9165, 4826, 4814, 4815, 4819, 4814,
            1795, 1796, 1809, 1796, 1797, 2945, 2974, 2973, 2968, 7379, 7360, 7383, 2762, 2782, 2781, 1384, 1386, 1405,
            9541, 9496, 9503, 780, 853, 835, 4625, 4700, 4702, 4691, 4691, 4701, 4702, 4700, 4692, 7049, 7108, 7123,
            7113, 8434, 8383, 8360, 8374, 6385, 6332, 6315, 6334, 3873, 3964, 3942, 3944, 3937, 3950, 3939, 1856, 1861,
            1692, 1672, 1673, 1685, 1672, 8616, 8623, 8634, 8623, 8622, 5185, 5214, 5213, 5208, 5851, 5850, 5843, 5850,
            5835, 5850, 5791, 5849, 5846, 5843, 5850, 5765, 5791, 9940, 9925, 9942, 9924, 9951, 9924, 9939, 9948};
    private static final boolean assertionsDisabled;
    static {
        // True when the JVM runs without assertions; the guarded checks then never throw.
        assertionsDisabled = !CrashStateManager.class.desiredAssertionStatus();
    }
}
