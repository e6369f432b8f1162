/*
 * Stand-in for the APM crash monitor SDK's user-data callback (an outside monitoring service).
 */
package com.apm.insight;

import java.util.Map;

public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType crashType);
}
