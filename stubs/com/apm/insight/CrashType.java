/*
 * Stand-in for the APM crash monitor SDK's crash kinds (an outside monitoring service).
 */
package com.apm.insight;

/**
 * Empty here; the real enum names crash kinds.
 */
public enum CrashType {
}
