package com.efs.sdk.base.protocol;

/**
 * One log as its producer hands it to the reporter: a body of bytes (body type 0) or a file (1).
 */
public interface ILogProtocol {

    String getLogType();

    /**
     * The log's priority, 1 to 3.
     */
    byte getLogProtocol();

    int getBodyType();

    byte[] generate();

    /**
     * Only read for body type 1; a type 0 log may return null.
     */
    String getFilePath();
}
