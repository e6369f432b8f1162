package com.ss.android.downloadlib.addownload.model;

import org.json.JSONObject;

/**
 * A new instance starts pending with code 0. The setters return this so calls can be chained.
 */
public class DownloadStatus2 {
    public static int STATUS_PENDING = 0;
    public static int STATUS_DONE = 1;
    public static int STATUS_FAILED = 2;

    private int status = STATUS_PENDING;
    private long timestamp = 0;
    private JSONObject extraJson = null;
    private int code = 0;
    private String message = "";
    private String detail = "";

    /**
     * Only STATUS_DONE counts; pending and failed both report false.
     */
    public boolean isDone() {
        return status == STATUS_DONE;
    }

    public DownloadStatus2 setStatus(int status) {
        this.status = status;
        return this;
    }

    public DownloadStatus2 setCode(int code) {
        this.code = code;
        return this;
    }

    public int getCode() {
        return code;
    }
}
