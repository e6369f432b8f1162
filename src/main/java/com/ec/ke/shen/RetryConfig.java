/*
 * Holds three numeric settings as strings, which Gson reads from the keys wt1, wt2 and wt3 and
 * which start with values decoded in the constructor. Each getter parses its string when called
 * and falls back to a fixed default if parsing fails.
 */
package com.ec.ke.shen;

import com.google.gson.annotations.SerializedName;

public class RetryConfig {
    private static final int DEFAULT_SIZE = 200;
    private static final int DEFAULT_RETRY = 100;
    private static final int DEFAULT_TIMEOUT = 5;

    @SerializedName("wt1")
    private String timeout;
    @SerializedName("wt2")
    private String retryCount;
    @SerializedName("wt3")
    private String maxSize;

    private static short[] encodedChars = new short[]{1929, 1834, 1835, 1835, 3729, 3731, 3731};

    private static String decodeChars(int start, int end, int space) {
        final char[] decodeChars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            decodeChars[i] = (char) (encodedChars[start + i] ^ space);
        }
        return new String(decodeChars);
    }

    /**
     * Gson can call this no-arg constructor and then overwrite only the fields present in the
     * JSON, so keys that are absent keep these decoded starting values.
     */
    public RetryConfig() {
        timeout = decodeChars(0, 1, 1980);
        retryCount = decodeChars(1, 4, 1819);
        maxSize = decodeChars(4, 7, 3747);
    }

    /**
     * A null or non-numeric value falls back to DEFAULT_RETRY, which is 100.
     */
    public int getRetryCount() {
        int result;
        try {
            result = Integer.parseInt(retryCount);
        } catch (Exception e) {
            e.printStackTrace();
            result = DEFAULT_RETRY;
        }
        return result;
    }

    public int getMaxSize() {
        int result;
        try {
            result = Integer.parseInt(maxSize);
        } catch (Exception e) {
            e.printStackTrace();
            result = DEFAULT_SIZE;
        }
        return result;
    }

    /**
     * The stored value is in seconds: "5" gives 5000, and a value that cannot be parsed gives
     * DEFAULT_TIMEOUT * 1000, also 5000. The multiplication is plain int arithmetic.
     */
    public int getTimeoutMillis() {
        int result;
        try {
            result = Integer.parseInt(timeout) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            result = DEFAULT_TIMEOUT * 1000;
        }
        return result;
    }

}
