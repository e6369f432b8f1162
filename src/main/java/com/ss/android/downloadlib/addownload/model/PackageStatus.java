/*
 * Holds a package's status with chainable setters. It starts as pending with code 0, and
 * setVersionCode writes the same field that getCode returns.
 */
package com.ss.android.downloadlib.addownload.model;

import org.json.JSONObject;

public class PackageStatus {
    public static int STATUS_PENDING = 0;
    public static int STATUS_INSTALLED = 1;
    public static int STATUS_NEEDS_UPDATE = 2;

    private int status = STATUS_PENDING;
    private long timestamp = 0;
    private JSONObject extraJson = null;
    private int code = 0;
    private String message = "";
    private String detail = "";

    /**
     * Only STATUS_INSTALLED counts; pending and needs-update both report false.
     */
    public boolean isInstalled() {
        return status == STATUS_INSTALLED;
    }

    public PackageStatus setStatus(int status) {
        this.status = status;
        return this;
    }

    public PackageStatus setVersionCode(int code) {
        this.code = code;
        return this;
    }

    public int getCode() {
        return code;
    }
}
