/*
 * Immutable error value pairing an integer code with a message; the constants define the available
 * codes, and the one-argument constructor uses ERRORCODE. toString joins two decoded text
 * fragments with the code and message.
 */
package com.ec.union.ad.sdk.platform;

public class ECAdError {
    public static final int ERRORCODE = 100;
    public static final int NOT_SUPPORT = 101;
    public static final int SHELL_SDK_NOT_INIT = 102;
    public static final int NOT_GET_ALL_NEED_PERMSSION = 103;
    public static final int POS_ID_OR_ADTYPE_ERROR = 105;
    public static final int AD_CONTIANNER_NULL = 107;
    public static final int AD_GET_CONFIG_FAIL = 108;
    public static final int AD_SHOW_FAIL = 109;
    public static final int AD_LOAD_FAIL = 110;
    public static final int INIT_PARAM_EMPTY = 111;
    public static final int JAR_MAIN_CLS_NOT_EXIST = 112;
    public static final int PLATFORM_INIT_FAIL = 113;
    public static final int NET_ERROR = 114;

    /**
     * toString reads two slices, [0, 20) and [20, 32), each with its own key, so the offsets there
     * must match this layout.
     */
    private static short[] encryptedChars = new short[]{(short) 17711, (short) 17705, (short) 17707, (short) 17678, (short) 17711, (short) 17688, (short) 17688, (short) 17669, (short) 17688, (short) 17681,
            (short) 17679, (short) 17688, (short) 17688, (short) 17669, (short) 17688, (short) 17705, (short) 17669, (short) 17678, (short) 17679, (short) 17751,
            (short) 30404, (short) 30408, (short) 30349, (short) 30362, (short) 30362, (short) 30343, (short) 30362, (short) 30373, (short) 30363, (short) 30351,
            (short) 30421, (short) 30415};
    private int errorCode;
    private String errorMsg;

    @Override
    public String toString() {
        // Ends with a closing quote and brace; a null message prints as "null".
        return decrypt(0, 20, 17770) + errorCode + decrypt(20, 32, 30440) + errorMsg + '\'' + '}';
    }

    /**
     * The code is fixed at ERRORCODE (100) for message-only errors.
     */
    public ECAdError(String msg) {
        this.errorCode = ERRORCODE;
        this.errorMsg = msg;
    }

    public ECAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Same slice-and-XOR decoding as the other classes, over this class's table.
     */
    private static String decrypt(int begin, int end, int key) {
        char[] decryptedChars = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            decryptedChars[i] = (char) (encryptedChars[begin + i] ^ key);
        }
        return new String(decryptedChars);
    }
}
