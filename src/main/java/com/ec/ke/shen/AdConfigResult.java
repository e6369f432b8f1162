package com.ec.ke.shen;

/**
 * The strategy file's content; nothing in the app reads a field of it yet.
 */
public class AdConfigResult {
}
