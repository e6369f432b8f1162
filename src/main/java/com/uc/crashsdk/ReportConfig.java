/*
 * Fans crash events out to one optional ICrashClient, set through setCrashClient, and to small
 * per-event lists of ValueCallback<Bundle> listeners registered through the add methods. Each
 * notify method first calls the matching client hook. It then walks that event's listener list
 * under the list's own monitor, building a fresh Bundle per listener whose keys come from decrypt
 * over slices of encryptedStrings. The four lists are created on first registration with
 * double-checked locking on callbackLock; until then they stay null and notifications skip them.
 */
package com.uc.crashsdk;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.crashsdk.export.ICrashClient;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ReportConfig {
    /**
     * Each Bundle key and log text used here is a run of these values, and decrypt rebuilds a run
     * from its start index, end index and XOR key. For example, decrypt(0, 11, 563) yields an
     * 11-character key.
     */
    private static short[] encryptedStrings = {579, 577, 604, 592, 598, 576, 576, 637, 594, 606, 598, 287, 273, 269, 242, 254, 228,
            255, 229, 2455, 2454, 2484, 2455, 2463, 2495, 2461, 2454, 2461, 2442, 2457, 2444, 2461, 2460, 2520, 2462,
            2449, 2452, 2461, 2520, 2454, 2457, 2453, 2461, 2520, 2449, 2443, 2520, 2454, 2445, 2452, 2452, 2521, 7435,
            7450, 7433, 7451, 7424, 7451, 7436, 7427, 9598, 9585, 9588, 9597, 9544, 9593, 9580, 9584, 9558, 9593, 9589,
            9597, 1613, 1615, 1618, 1630, 1624, 1614, 1614, 1651, 1628, 1616, 1624, 5057, 5058, 5066, 5113, 5076, 5085,
            5064, 5120, 5146, 5155, 5128, 5151, 5128};
    private static ICrashClient crashClient;
    /**
     * Caps each listener list: with 3, the fourth registration of one kind returns false and is
     * not stored.
     */
    private static int maxCallbacks;
    /**
     * Volatile so that a thread reading the field outside callbackLock, in the double-checked
     * creation, sees a fully built list; the same holds for the three lists below.
     */
    private static volatile List<ValueCallback<Bundle>> logCallbacks;
    private static volatile List<ValueCallback<Bundle>> clientLogCallbacks;
    private static volatile List<ValueCallback<Bundle>> restartCallbacks;
    private static volatile List<ValueCallback<Bundle>> statsCallbacks;
    /**
     * Guards only the creation of the four lists; additions and iteration lock on the list object
     * itself.
     */
    final private static Object callbackLock;
    
    static {
        ReportConfig.crashClient = null;
        ReportConfig.maxCallbacks = 3;
        ReportConfig.logCallbacks = null;
        ReportConfig.clientLogCallbacks = null;
        ReportConfig.restartCallbacks = null;
        ReportConfig.statsCallbacks = null;
        callbackLock = new Object();
    }
    
    /**
     * A throw from the client or from any listener is logged and does not stop the listeners after
     * it.
     */
    public static void notifyCrashRestarting(final boolean b2) {
        if (ReportConfig.crashClient != null) {
            try {
                ReportConfig.crashClient.onCrashRestarting(b2);
            }
            catch (Throwable t2) {
                IoUtils.logError(t2);
            }
        }
        if (ReportConfig.restartCallbacks != null) {
            // Holding the list's monitor keeps addRestartCallback from changing the list mid-loop,
            // which would end the iteration with ConcurrentModificationException.
            synchronized (ReportConfig.restartCallbacks) {
                for (final ValueCallback<Bundle> valueCallback : ReportConfig.restartCallbacks) {
                    try {
                        // A new Bundle per listener means a listener that edits its Bundle cannot
                        // change what the next one receives.
                        final Bundle bundle = new Bundle();
                        bundle.putBoolean(decrypt(90, 96, 5225), b2);
                        valueCallback.onReceiveValue(bundle);
                    }
                    catch (Throwable t) {
                        IoUtils.logError(t);
                    }
                }
            }
        }
    }
    
    /**
     * Registers a listener for logs made by a process other than the current one. Duplicates are
     * not checked, so a callback added twice is called twice per event.
     */
    public static boolean addClientLogCallback(final ValueCallback<Bundle> valueCallback) {
        // The unlocked null test skips the lock once the list exists. The second test inside the
        // lock stops two first callers from each creating a list, which would make one of them
        // lose its registration.
        if (ReportConfig.clientLogCallbacks == null) {
            synchronized (ReportConfig.callbackLock) {
                if (ReportConfig.clientLogCallbacks == null) {
                    ReportConfig.clientLogCallbacks = (List<ValueCallback<Bundle>>)new ArrayList();
                }
            }
        }
        // Size check and add share one monitor, so two concurrent callers cannot both pass the
        // check and push the list past maxCallbacks.
        synchronized (ReportConfig.clientLogCallbacks) {
            if (ReportConfig.clientLogCallbacks.size() >= ReportConfig.maxCallbacks) {
                return false;
            }
            ReportConfig.clientLogCallbacks.add(valueCallback);
            return true;
        }
    }
    
    /**
     * Same create-then-add pattern as addClientLogCallback, for listeners fed by notifyCrashStats.
     */
    public static boolean addStatsCallback(final ValueCallback<Bundle> valueCallback) {
        if (ReportConfig.statsCallbacks == null) {
            synchronized (ReportConfig.callbackLock) {
                if (ReportConfig.statsCallbacks == null) {
                    ReportConfig.statsCallbacks = (List<ValueCallback<Bundle>>)new ArrayList();
                }
            }
        }
        synchronized (ReportConfig.statsCallbacks) {
            if (ReportConfig.statsCallbacks.size() >= ReportConfig.maxCallbacks) {
                return false;
            }
            ReportConfig.statsCallbacks.add(valueCallback);
            return true;
        }
    }
    
    /**
     * The client call here sits outside any try, so a throw from onAddCrashStats reaches the
     * caller and no listener is notified; listener throws are logged one by one.
     */
    public static void notifyCrashStats(final String s, final int n, final int n2) {
        if (ReportConfig.crashClient != null) {
            ReportConfig.crashClient.onAddCrashStats(s, n, n2);
        }
        if (ReportConfig.statsCallbacks != null) {
            synchronized (ReportConfig.statsCallbacks) {
                for (final ValueCallback<Bundle> valueCallback : ReportConfig.statsCallbacks) {
                    try {
                        final Bundle bundle = new Bundle();
                        bundle.putString(decrypt(0, 11, 563), s);
                        bundle.putInt(decrypt(11, 14, 372), n);
                        bundle.putInt(decrypt(14, 19, 145), n2);
                        valueCallback.onReceiveValue(bundle);
                    }
                    catch (Throwable t) {
                        IoUtils.logError(t);
                    }
                }
            }
        }
    }
    
    /**
     * Same pattern; these listeners are read by notifyCrashRestarting.
     */
    public static boolean addRestartCallback(final ValueCallback<Bundle> valueCallback) {
        if (ReportConfig.restartCallbacks == null) {
            synchronized (ReportConfig.callbackLock) {
                if (ReportConfig.restartCallbacks == null) {
                    ReportConfig.restartCallbacks = (List<ValueCallback<Bundle>>)new ArrayList();
                }
            }
        }
        synchronized (ReportConfig.restartCallbacks) {
            if (ReportConfig.restartCallbacks.size() >= ReportConfig.maxCallbacks) {
                return false;
            }
            ReportConfig.restartCallbacks.add(valueCallback);
            return true;
        }
    }
    
    /**
     * Same pattern; these listeners hear of logs generated in the current process.
     */
    public static boolean addLogCallback(final ValueCallback<Bundle> valueCallback) {
        if (ReportConfig.logCallbacks == null) {
            synchronized (ReportConfig.callbackLock) {
                if (ReportConfig.logCallbacks == null) {
                    ReportConfig.logCallbacks = (List<ValueCallback<Bundle>>)new ArrayList();
                }
            }
        }
        synchronized (ReportConfig.logCallbacks) {
            if (ReportConfig.logCallbacks.size() >= ReportConfig.maxCallbacks) {
                return false;
            }
            ReportConfig.logCallbacks.add(valueCallback);
            return true;
        }
    }
    
    /**
     * Gives the client's answer as is, or an empty string when no client is set.
     */
    public static String getCallbackInfo(final String s, final boolean b2) {
        if (ReportConfig.crashClient != null) {
            return ReportConfig.crashClient.onGetCallbackInfo(s, b2);
        }
        return "";
    }
    
    /**
     * Routing depends on whether s2 equals the current process name. On a match it calls
     * onLogGenerated and uses logCallbacks; otherwise it calls onClientProcessLogGenerated and
     * uses clientLogCallbacks. A null s2 never matches, so it takes the other-process path.
     */
    public static void notifyLogGenerated(final String s, final String s2, final String s3) {
        // A blank path ends the call after a debug-only log, so neither the client nor any
        // listener hears of it.
        if (IoUtils.isBlank(s)) {
            Logger.logException(decrypt(52, 60, 7528), decrypt(19, 52, 2552), null);
            return;
        }
        final boolean equals = CrashState.getProcessName().equals(s2);
        if (ReportConfig.crashClient != null) {
            final File file = new File(s);
            try {
                if (equals) {
                    ReportConfig.crashClient.onLogGenerated(file, s3);
                }
                else {
                    ReportConfig.crashClient.onClientProcessLogGenerated(s2, file, s3);
                }
            }
            catch (Throwable t) {
                IoUtils.logError(t);
            }
        }
        List<ValueCallback<Bundle>> list;
        if (equals) {
            list = ReportConfig.logCallbacks;
        }
        else {
            list = ReportConfig.clientLogCallbacks;
        }
        if (list != null) {
            synchronized (list) {
                for (final ValueCallback<Bundle> valueCallback : list) {
                    try {
                        final Bundle bundle = new Bundle();
                        bundle.putString(decrypt(60, 72, 9496), s);
                        // Only other-process listeners get the process name; for the current
                        // process it follows from which list is being walked.
                        if (!equals) {
                            bundle.putString(decrypt(72, 83, 1597), s2);
                        }
                        bundle.putString(decrypt(83, 90, 5037), s3);
                        valueCallback.onReceiveValue(bundle);
                    }
                    catch (Throwable t2) {
                        IoUtils.logError(t2);
                    }
                }
            }
        }
    }
    
    /**
     * The client's return value, even null, becomes the result; with no client, or if the client
     * throws, the argument comes back unchanged.
     */
    public static File beforeUploadLog(File onBeforeUploadLog) {
        if (ReportConfig.crashClient != null) {
            try {
                onBeforeUploadLog = ReportConfig.crashClient.onBeforeUploadLog(onBeforeUploadLog);
            }
            catch (Throwable t) {
                IoUtils.logError(t);
            }
        }
        return onBeforeUploadLog;
    }
    
    /**
     * Replaces the client used by every notify method; null turns the client hooks off while
     * listeners keep working.
     */
    public static void setCrashClient(final ICrashClient crashClient) {
        ReportConfig.crashClient = crashClient;
    }
    
    // Decodes an XOR-obfuscated string stored in encryptedStrings[n, n2).
    private static String decrypt(final int n, final int n2, final int n3)
    {
        // The range is half-open, so decrypt(11, 14, k) gives three characters, each a stored
        // short XORed with k and cast to char.
        final char[] rawChars = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            rawChars[i] = (char)(ReportConfig.encryptedStrings[n + i] ^ n3);
        }
        return new String(rawChars);
    }
    
}
