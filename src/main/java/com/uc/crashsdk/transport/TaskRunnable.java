/*
 * A task object carrying an integer code and optional arguments, used to route work to the
 * handlers the code selects. run handles fire-and-forget codes, and execute handles codes whose
 * handlers return a boolean. Both log unknown codes and end at an assert, which throws only when
 * assertions are enabled. toString adds the code so that such log lines identify the task.
 */
package com.uc.crashsdk.transport;

import com.uc.crashsdk.AppConfig;
import com.uc.crashsdk.CrashFileManager;
import com.uc.crashsdk.CrashState;
import com.uc.crashsdk.CrashStateManager;

public class TaskRunnable implements Runnable {
    /**
     * Strings are slices of this table unmasked per call, as in ConfigSync; negative entries still
     * yield valid chars after the XOR and the char cast.
     */
    private static short[] encoded = {9838, 9855, 9836, 9854, 9829, 9854, 9833, 9830, 1717, 1678, 1675, 1678, 1679, 1687,
            1678, 1728, 1683, 1689, 1678, 1667, 1728, 1682, 1685, 1678, 1678, 1665, 1666, 1676, 1669, 1754, 1728,
            -26045, -26030, -26047, -26029, -26040, -26029, -26044, -26037, -25461, -25424, -25419, -25424, -25423,
            -25431, -25424, -25346, -25409, -25427, -25433, -25424, -25411, -25346, -25428, -25429, -25424, -25424,
            -25409, -25412, -25422, -25413, -25372, -25346, 21501, 21468, 21470, 21449, 21460, 21458, 21459, 21474};
    private final int code;
    /**
     * Null when the one-argument constructor is used; handlers receive it unchanged.
     */
    private final Object[] args;

    /**
     * Accepts only the 351-354, 451-452 and 751-756 ranges and returns the handler's result; any
     * other code logs and returns false once the assert is passed.
     */
    public final boolean execute() {
        switch (this.code) {
            case 351:
            case 352:
            case 353:
            case 354:
                return CrashStatsManager.dispatchResult(this.code, this.args);
            case 451:
            case 452:
                return CrashState.dispatchEventResult(this.code, this.args);
            case 751:
            case 752:
            case 753:
            case 754:
            case 755:
            case 756:
                return CrashFileManager.dispatchMessage(this.code, this.args);
            default:
                Logger.logError(decode(0, 8, 9741), decode(8, 31, 1760) + toString());
                assert false;
                return false;
        }
    }

    @Override
    public String toString() {
        // The code is appended so that the error logs in run and execute show which task was
        // rejected.
        return super.toString() + decode(63, 71, 21437) + this.code;
    }

    @Override
    public void run() {
        // Each code range maps to one handler; codes that match no case, such as 404, fall to the
        // logging default.
        switch (this.code) {
            case 10:
                HandlerDispatcher.runTask(this.code, this.args);
                return;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                CrashStateManager.handleMessage(this.code);
                return;
            case 201:
            case 202:
                AppConfig.dispatch(this.code);
                return;
            case 301:
            case 302:
            case 303:
                CrashStatsManager.dispatchTask(this.code, this.args);
                return;
            case 401:
            case 402:
            case 403:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
                CrashState.dispatchEvent(this.code, this.args);
                return;
            case 500:
                // This is the task ConfigSync.schedule posts after its delay.
                ConfigSync.dispatch(this.code);
                return;
            case 700:
                CrashFileManager.handleMessage(this.code);
                return;
            case 800:
                IoUtils.dispatch(this.code);
                return;
            default:
                Logger.logError(decode(31, 39, -26080), decode(39, 63, -25378) + toString());
                assert false;
                return;
        }
    }

    public TaskRunnable(int taskCode) {
        this.code = taskCode;
        this.args = null;
    }

    public TaskRunnable(int taskCode, Object[] taskArgs) {
        this.code = taskCode;
        this.args = taskArgs;
    }

    // Rebuilds a string from the XOR-masked table
    private static String decode(int start, int end, int mask) {
        // start is inclusive and end exclusive, so the result has end - start chars.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ mask);
        }
        return new String(chars);
    }
}
