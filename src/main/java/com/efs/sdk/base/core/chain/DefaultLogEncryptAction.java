/*
 * Implements the log encryption action by passing encrypt and decrypt straight to CipherUtil with
 * the caller's key. Any exception is logged and turned into a null result, so callers must treat
 * null as failure. getDeVal supplies the mode value that EncryptHandler writes into a packet after
 * a successful encrypt.
 */
package com.efs.sdk.base.core.chain;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.processor.action.ILogEncryptAction;

/**
 * 使用自己的密钥作对称加密的实现类
 */
public final class DefaultLogEncryptAction implements ILogEncryptAction {

    /**
     * 对称加密
     *
     * @param key  密钥
     * @param data 需要加密的数据
     * @return 加密后的数据
     */
    @Override
    public byte[] encrypt(String key, byte[] data) {
        byte[] res;
        try {
            res = CipherUtil.encrypt(data, key);
        } catch (Exception e) {
            Log.e(decode(25, 33, 13339), decode(33, 50, 9730), e);
            res = null;
        }
        return res;
    }

    @Override
    public byte[] decrypt(String key, byte[] data) {
        byte[] res;
        try {
            res = CipherUtil.decrypt(data, key);
        } catch (Exception e) {
            Log.e(decode(0, 8, 19782), decode(8, 25, 20914), e);
            res = null;
        }
        return res;
    }

    @Override
    public int getDeVal() {
        // EncryptHandler stores this value in the packet's encryptMode after encrypting. Because
        // its check only encrypts packets in mode 1, a packet already in mode 2 is skipped if it
        // passes through again.
        return 2;
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        // Each char is the stored short XOR the key, narrowed to 16 bits; start is inclusive and
        // end is exclusive.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {19747,19744,19765,19816,19748,19751,19765,19747,20947,20951,20929,20882,20950,20951,20945,20928,20939,20930,20934,20882,20951,20928,20928,20957,20928,13438,13437,13416,13365,13433,13434,13416,13438,9827,9831,9841,9762,9831,9836,9825,9840,9851,9842,9846,9762,9831,9840,9840,9837,9840};
}
