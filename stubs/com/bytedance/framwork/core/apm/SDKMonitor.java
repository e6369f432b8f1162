/*
 * Stand-in for the APM SDK monitor (an outside monitoring service that is not rebuilt): it holds
 * no events, so a flush sends nothing and calls no callback.
 */
package com.bytedance.framwork.core.apm;

import java.util.Map;

public class SDKMonitor {
    public interface ICallback {
        void callback(boolean isSameProcess);
    }

    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    public void flushBuffer(ICallback callback) {
    }

    public void flushReport(ICallback callback) {
    }
}
