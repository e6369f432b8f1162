package com.ss.android.download.api.model;

/**
 * The host's provider of ad models (held; no member is called by the library).
 */
public interface AdModelProvider {
}
