package com.efs.sdk.base.core.config;

import com.efs.sdk.base.core.controller.receiver.NetworkChangeReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the reporter learns about the device while it runs; NetworkChangeReceiver keeps the
 * network type here.
 */
public final class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    /**
     * Written from the connectivity receiver and read from other threads; ConcurrentHashMap
     * rejects null keys and values.
     */
    public final Map<String, String> storage = new ConcurrentHashMap<>();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    /**
     * The network type last stored (wifi, mobile, unknown, disconnected, denied), or null before
     * the first connectivity broadcast.
     */
    public String getState() {
        return storage.get(NetworkChangeReceiver.NET_TYPE_KEY);
    }
}
