package com.ec.union.ad.sdk.common;

import com.ec.ke.shen.HexUtils;
import com.ss.android.downloadlib.util.DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Md5Util {
    /**
     * The lower-case hex MD5 of the text's UTF-8 bytes; "" for null.
     */
    public static String md5(String text) {
        // Null text also gives "", so an empty result cannot tell null input from a read failure.
        return text == null ? "" : md5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The hex MD5 of the stream's bytes, "" when it cannot be read; the stream is closed.
     */
    static String md5(InputStream in) {
        // The try-with-resources closes the caller's stream on every path, including when the
        // digest throws.
        try (InputStream stream = in) {
            return HexUtils.toHex(DigestUtils.digest(stream, "MD5"));
        } catch (Exception e) {
            LogUtil.logE(e.toString());
            return "";
        }
    }
}
