/*
 * Wraps a free-form detail string in a BaseException built with its no-argument constructor;
 * detail may be null.
 */
package com.ss.android.socialbase.downloader.exception;

public class ErrorDetailException extends BaseException{
    private String detail;

    public String getDetail() {
        return detail;
    }

    public ErrorDetailException(String detail) {
        super();
        this.detail = detail;
    }

}
