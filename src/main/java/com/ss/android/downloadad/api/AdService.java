package com.ss.android.downloadad.api;

/**
 * The ad layer's service, as the host gets it from the library's facade (getAdService()); the
 * library calls no member of it.
 */
public interface AdService {
}
