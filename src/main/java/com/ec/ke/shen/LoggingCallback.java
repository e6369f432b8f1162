package com.ec.ke.shen;

import com.ec.union.ecu.spg.tool.LogTool;
import com.ec.union.ecu.spg.tool.NetTool;

/**
 * Logs every response, then hands it on to next.
 */
class LoggingCallback implements NetTool.PostCallback {
    private static short[] encoded = new short[]{(short)11136, (short)11142, (short)11137, (short)11153, (short)9094, (short)9105, (short)9095, (short)9092, (short)9115, (short)9114, (short)9095, (short)9105, (short)9161};
    final NetTool.PostCallback next;

    LoggingCallback(NetTool.PostCallback c) {
        next = c;
    }

    @Override
    public void callback(String message) {
        // When PayApi.envValue equals a set value, the message is RC4-decrypted first. The
        // decrypted text is what gets logged and forwarded.
        String m = PayApi.envValue.equals(decodeString(0, 4, 11252)) ? Rc4Codec.decryptWithDefaultKey(message) : message;
        LogTool.d(decodeString(4, 13, 9204) + m);
        if(next != null)
            next.callback(m);
    }

    private static String decodeString(int i, int j, int mask) {
        char[] chars = new char[j - i];
        for(int x = 0; x < j - i; x++) {
            chars[x] = (char)(encoded[i + x] ^ mask);
        }
        return new String(chars);
    }
}
