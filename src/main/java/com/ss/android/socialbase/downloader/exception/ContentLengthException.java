package com.ss.android.socialbase.downloader.exception;

/**
 * A response whose length makes no download (a total of zero).
 */
public class ContentLengthException extends BaseException {

    /**
     * The error code is whatever the caller passes; this class adds none.
     */
    public ContentLengthException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
