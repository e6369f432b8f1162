/*
 * Exposes BaseException's extra info through a reader and a setter that returns this, so a caller
 * can create, tag and throw one in a single expression.
 */
package com.ss.android.socialbase.downloader.exception;

public class ExtraInfoException extends BaseException {
    public String readExtraInfo() {
        return super.getExtraInfo();
    }

    public ExtraInfoException withExtraInfo(String extraInfo) {
        super.setExtraInfo(extraInfo);
        return this;
    }

    public ExtraInfoException(int statusCode, String info) {
        super(statusCode, info);
    }
}
