/*
 * Compile-time switches: logging on, test mode off.
 */
package com.ec.union.ad.sdk.pri.core;

public class BuildFlags {

    public static final boolean LOG_ENABLED = true;

    public static final boolean TEST_MODE = false;

}
