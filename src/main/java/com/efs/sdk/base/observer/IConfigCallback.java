package com.efs.sdk.base.observer;

import java.util.Map;

/**
 * Told once, on the main thread, the values of the keys it was registered for after a config
 * change.
 */
public interface IConfigCallback {

    /**
     * The map holds only the registered keys. It runs on the main thread, so slow work here stalls
     * the UI.
     */
    void onChange(Map<String, String> config);
}
