package com.efs.sdk.base.core.lock;

/**
 * The class whose monitor guards the reporter's one-time setups across its threads.
 */
public final class GlobalLock {

    /**
     * Never instantiated; only its class object serves as the monitor.
     */
    private GlobalLock() {
    }
}
