package com.ss.android.socialbase.downloader.exception;

/**
 * The target file already holds a finished download under the name kept here, so nothing is
 * downloaded; as a plain error its code is 1009 (already downloaded).
 */
public class NameConflictException extends BaseException {
    private final String existingName;

    public NameConflictException(String existingName) {
        // The message is the existing name itself, so getMessage and getExistingName agree until
        // setErrorMsg changes the message.
        super(1009, existingName);
        this.existingName = existingName;
    }

    public String getExistingName() {
        return existingName;
    }
}
