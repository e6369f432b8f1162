package com.ec.ke.shen;

/**
 * One item of a ConfigGroupResponse group; no field of it is read.
 */
public class ConfigGroupItem {
}
