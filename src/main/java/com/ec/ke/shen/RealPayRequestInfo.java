package com.ec.ke.shen;

/**
 * A prepay request; no caller fills it yet.
 */
public class RealPayRequestInfo {
}
