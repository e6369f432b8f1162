/*
 * Sends errors, debug notes and plain messages as analytics events through AdDownloadGlobals'
 * default event callback. Each report is a JSON object holding a message and a stack trace, and
 * each kind has its own event name and level: 1 for errors, 2 for messages and 3 for debug. Every
 * report is skipped unless a flag in the global extra JSON equals 1, which is also the value when
 * the flag is absent. If the caller asks for it, a debuggable device throws ReportedException
 * before anything is sent. All callers share one lazily created instance.
 */
package com.ss.android.downloadlib.error;

import android.text.TextUtils;
import android.util.Log;

import com.ss.android.download.api.error.ErrorReporter;
import com.ss.android.download.api.handler.ExceptionHandler;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.appdownloader.environment.DeviceSafetyChecker;

import org.json.JSONObject;

public class AdErrorLogger implements ErrorReporter, ExceptionHandler {
    /**
     * Packed character codes that decode reads in slices, each call giving its own start, end and
     * XOR key.
     */
    private static short[] ENCODED = {2931, 2936, 2935, 2932, 2938, 2931, 2889, 2939, 2937, 2936, 2943, 2914, 2937, 2916, 5202, 5196, 5208, 1216, 1223, 1234, 1232, 1240, 7821, 7835, 7820, 7816, 7831, 7837, 7835, 7841, 7818, 7818, 7834, 7825, 7817, 7824, 7826, 7825, 7839, 7834, 7835, 7820, 2868, 2858, 2878, 3994, 3997, 3976, 3978, 3970, 1981, 1963, 1980, 1976, 1959, 1965, 1963, 1937, 1978, 1978, 1962, 1953, 1977, 1952, 1954, 1953, 1967, 1962, 1963, 1980, 944, 942, 954, 6784, 6791, 6802, 6800, 6808, 2063, 2073, 2062, 2058, 2069, 2079, 2073, 2083, 2056, 2056, 2072, 2067, 2059, 2066, 2064, 2067, 2077, 2072, 2073, 2062};
    /**
     * 上报异常
     *
     * @param shouldReport 为 true 时，若 DeviceSafetyChecker.isDebuggable 成立则抛出 ReportedException
     * @param throwable    异常
     * @param msg          错误信息
     */
    public void reportError(boolean shouldReport, Throwable throwable, String msg) {
        if (!isReportingDisabled()) {
            if (throwable == null) {
                // A missing throwable becomes a fresh Throwable, so the stack trace still shows
                // where the report came from.
                throwable = new Throwable();
            }
            if (shouldReport) {
                // This runs before the JSON is built, so on a debuggable device the throw takes
                // the place of the event.
                rethrowIfDebug(throwable);
            }
            JSONObject jSONObject = new JSONObject();
            String decode = decode(42, 45, 2905);
            if (TextUtils.isEmpty(msg)) {
                // This fallback can still be null, for example when the Throwable was created just
                // above.
                msg = throwable.getMessage();
            }
            AppUtils.putJsonSafely(jSONObject, decode, msg);
            AppUtils.putJsonSafely(jSONObject, decode(45, 50, 4073), Log.getStackTraceString(throwable));
            // Level 1 marks this as an error report, as opposed to 2 for reportMessage and 3 for
            // reportDebug.
            AdDownloadGlobals.getDefaultEventCallback().onEvent(decode(50, 70, 1998), 1, jSONObject);
        }
    }

    /**
     * 上报调试信息
     *
     * @param shouldReport 为 true 时，若 DeviceSafetyChecker.isDebuggable 成立则抛出 ReportedException
     * @param msg          错误信息
     */
    public void reportDebug(boolean shouldReport, String msg) {
        if (!isReportingDisabled()) {
            if (shouldReport) {
                // The text is wrapped in a RuntimeException only so that it can be thrown on a
                // debuggable device.
                rethrowIfDebug(new RuntimeException(msg));
            }
            JSONObject jSONObject = new JSONObject();
            AppUtils.putJsonSafely(jSONObject, decode(70, 73, 989), msg);
            // The trace of a new Throwable records the caller's path to this point, not the path
            // of any failure.
            AppUtils.putJsonSafely(jSONObject, decode(73, 78, 6899), getStackTrace(new Throwable()));
            AdDownloadGlobals.getDefaultEventCallback().onEvent(decode(78, 98, 2172), 3, jSONObject);
        }
    }

    @Override
    public void reportException(Throwable th, String str) {
        // This always passes true, so on a debuggable device every reportException and
        // handleException call throws ReportedException.
        reportError(true, th, str);
    }

    /** The library's exception handler (set at init): the same report as reportException. */
    @Override
    public void handleException(Throwable th, String str) {
        reportException(th, str);
    }

    private boolean isReportingDisabled() {
        // The default of 1 means an absent key leaves reporting on, while any other value turns
        // all three report methods off.
        return AdDownloadGlobals.getExtraJson().optInt(decode(0, 14, 2838), 1) != 1;
    }

    public static String getStackTrace(Throwable th) {
        String str = null;
        try {
            // Any failure here is swallowed, and null is then returned as the trace.
            str = Log.getStackTraceString(th);
        } catch (Exception e) {
        }
        return str;
    }

    public void reportMessage(boolean z, String str) {
        if (!isReportingDisabled()) {
            if (z) {
                rethrowIfDebug(new RuntimeException(str));
            }
            JSONObject jSONObject = new JSONObject();
            AppUtils.putJsonSafely(jSONObject, decode(14, 17, 5183), str);
            AppUtils.putJsonSafely(jSONObject, decode(17, 22, 1203), getStackTrace(new Throwable()));
            AdDownloadGlobals.getDefaultEventCallback().onEvent(decode(22, 42, 7934), 2, jSONObject);
        }
    }

    private void rethrowIfDebug(Throwable th) {
        if (DeviceSafetyChecker.isDebuggable(AdDownloadGlobals.getContext())) {
            throw new ReportedException(th);
        }
    }

    public void reportError(String str) {
        // Despite its name, this goes through the message path (level 2), not through
        // reportError(boolean, Throwable, String).
        reportMessage(true, str);
    }

    public void reportWarning(String str) {
        reportDebug(true, str);
    }

    /**
     * The JVM creates instance on the first getInstance call, when it initializes this class, and
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static AdErrorLogger instance = new AdErrorLogger();
    }

    public static AdErrorLogger getInstance() {
        return Holder.instance;
    }

    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            // XORs each element of ENCODED[i, i2) with i3 and keeps the low 16 bits as a char, so
            // decode(14, 17, k) returns three characters.
            cArr[i4] = (char) (ENCODED[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
