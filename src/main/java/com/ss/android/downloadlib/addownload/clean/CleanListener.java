package com.ss.android.downloadlib.addownload.clean;

/**
 * A download URL's entry in CleanManager while the host's clean-space service works for it.
 */
public interface CleanListener {
}
