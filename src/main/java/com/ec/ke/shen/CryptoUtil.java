package com.ec.ke.shen;

import com.ec.union.ad.sdk.common.Md5Util;

public class CryptoUtil {
    /**
     * The output's form, its case and length, is whatever Md5Util gives.
     */
    public static String md5Hex(String text) {
        return Md5Util.md5(text);
    }
}
