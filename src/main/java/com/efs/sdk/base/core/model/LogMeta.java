/*
 * Holds the per-packet metadata that handlers read and rewrite: type name, priority, body type,
 * tag, encryption mode, cached length and revision. The constructor accepts only priorities 1 to
 * 3; for example, 0 or 4 throws IllegalArgumentException.
 */
package com.efs.sdk.base.core.model;

public final class LogMeta {

    public String typeName;
    public byte priority = 2; //日志打印的优先级
    public int bodyType = 0; //内容的类型：字符串为 0，文件类型为 1
    public String tag = decode(0, 4, 2955);
    public int encryptMode = 1; //加密方式
    /**
     * Not set here; LogPacket refreshes it from the body array or the file size.
     */
    long length = 0;
    int revision = 1; //信息的修订版本，当前为 1

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {3045,3044,3045,3054,9492,9495,9503,9560,9480,9482,9495,9484,9495,9499,9495,9492,9560,9502,9492,9497,9503,9560,9489,9494,9486,9497,9492,9489,9500,9560,9538,9560};

    LogMeta(String logType, byte priority) {
        this.typeName = logType;

        if (priority <= 0 || priority >= 4) {
            throw new IllegalArgumentException(decode(4, 32, 9592) + priority);
        }
        this.priority = priority;
    }
}
