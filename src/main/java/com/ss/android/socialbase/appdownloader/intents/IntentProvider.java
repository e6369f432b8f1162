package com.ss.android.socialbase.appdownloader.intents;

import android.content.Intent;

/**
 * Builds one install or settings intent; null when its configuration is incomplete.
 */
public interface IntentProvider {
    /**
     * Callers must check for null before starting the intent.
     */
    Intent buildIntent();
}
