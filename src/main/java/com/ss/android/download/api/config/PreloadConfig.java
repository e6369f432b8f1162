package com.ss.android.download.api.config;

/**
 * The host's preload settings (held; no member is called by the library).
 */
public interface PreloadConfig {
}
