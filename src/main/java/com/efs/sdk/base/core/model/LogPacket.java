/*
 * Wraps a log's metadata, either an in-memory body or a file, and the send state that the handler
 * chain reads and updates. create builds a packet from an ILogProtocol and chooses body or file
 * from the protocol's body type. setBody, setEncryptMode and getLength keep meta.length in step
 * with the current payload. Errors during creation are logged and give null or a partly filled
 * packet instead of an exception.
 */
package com.efs.sdk.base.core.model;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.protocol.ILogProtocol;

import java.io.File;

/**
 * 日志传输对象
 */
public final class LogPacket {

    public LogMeta meta;
    public byte[] body;
    public File file;
    public PacketState state;

    public LogPacket(String logType, byte priority) {
        this.meta = new LogMeta(logType, priority);
        this.state = new PacketState();
    }

    public final void setBody(byte[] bytes) {
        this.body = bytes;
        updateLength();
    }

    public final void setBodyType(int bodyType) {
        this.meta.bodyType = bodyType;
    }

    /**
     * The length is recomputed on every call, so file packets report the file's current size; for
     * example, a file that grew from 100 to 300 bytes reports 300.
     */
    public final long getLength() {
        updateLength();
        return meta.length;
    }

    public final void setEncryptMode(int encryptMode) {
        meta.encryptMode = encryptMode;
        updateLength();
    }

    public final void setTag(String tag) {
        meta.tag = tag;
    }

    public final boolean hasTag() {
        return !decode(57, 61, 4805).equals(meta.tag);
    }

    /**
     * String packets take the body array's length, and file packets take file.length() only while
     * the file exists. In every other case, such as a string packet with a null body, the old
     * length stays.
     */
    private void updateLength() {
        if (meta.bodyType == 0 && this.body != null) {
            meta.length = this.body.length;
        } else if (meta.bodyType == 1 && file.exists()) {
            meta.length = file.length();
        }
    }

    /**
     * A packet marked sent is sent by HttpHandler and forwarded by WaStatHandler instead of being
     * cached.
     */
    public final void markSent() { state.sent = true; }

    public static LogPacket create(ILogProtocol protocol) {
        LogPacket packet = null;
        try {
            packet = new LogPacket(protocol.getLogType(), protocol.getLogProtocol());
            // The body type is set before setBody so that updateLength measures the array; a
            // file's length is computed later, when getLength is called.
            switch (protocol.getBodyType()) {
                case 0:
                    packet.setBodyType(0);
                    packet.setBody(protocol.generate());
                    break;
                case 1:
                    packet.setBodyType(1);
                    packet.file = new File(protocol.getFilePath());
                    break;
                default:
                    // An unknown body type still returns the packet, with body type 0 and no body.
                    Log.w(decode(0, 8, 7812), decode(8, 35, 499) + protocol.getBodyType());
                    break;
            }
        } catch (Exception e) {
            Log.e(decode(35, 43, 6918), decode(43, 57, 1052), e);
        }
        return packet;
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {7905,7906,7927,7850,7910,7909,7927,7905,432,402,413,467,413,412,391,467,384,390,387,387,412,385,391,467,401,412,407,394,467,391,394,387,406,457,467,7011,7008,7029,6952,7012,7015,7029,7011,1136,1139,1147,1084,1135,1145,1138,1144,1084,1145,1134,1134,1139,1134,4779,4778,4779,4768};
}
