/*
 * Serializable record of one network request: response code and message, size, host, path,
 * duration, tag, plus a package-private key and creation time. toString joins labelled fields, and
 * the private decrypt rebuilds each label from the shared short table.
 */
package com.efs.sdk.net.stat;

import java.io.Serializable;

public final class NetRecord implements Serializable {
    /**
     * toString reads this table in seven back-to-back slices, from [0, 35) through [94, 103).
     */
    private static short[] strings = {16482, 16454, 16485, 16473, 16473, 16477, 16484, 16451, 16473, 16456, 16479, 16462,
            16456, 16477, 16473, 16450, 16479, 16480, 16450, 16457, 16449, 16456, 16470, 16448, 16511, 16456, 16476,
            16472, 16456, 16478, 16473, 16484, 16457, 16400, 16394, 30264, 30260, 30329, 30273, 30310, 30328, 30249,
            30259, 19436, 19424, 19373, 19341, 19365, 19380, 19368, 19375, 19364, 19453, 19431, 20136, 20132, 20201,
            20183, 20208, 20197, 20208, 20209, 20215, 20153, 30023, 30027, 29958, 29992, 29956, 29957, 29983, 29966,
            29957, 29983, 30015, 29970, 29979, 29966, 30038, 30028, 18082, 18094, 18147, 18125, 18172, 18155, 18159,
            18170, 18155, 18138, 18151, 18147, 18155, 18099, 22957, 22945, 23020, 22978, 22996, 22995, 22989, 22972,
            22950};
    public int code;
    public String message;
    public long size;
    public String host;
    public String path;
    /**
     * key and createTime are package-private, so only code in this package sets them; toString
     * prints both.
     */
    String key;
    public long duration;
    public String tag;
    long createTime;

    @Override
    public final String toString() {
        // Appends each decoded label before its field; string fields are followed by a closing
        // quote and numeric fields are not. size and duration are left out, and a null field
        // prints as "null".
        return decrypt(0, 35, 16429) + key + '\'' +
                decrypt(35, 43, 30228) + host + '\'' +
                decrypt(43, 54, 19392) + path + '\'' +
                decrypt(54, 64, 20100) + code +
                decrypt(64, 80, 30059) + message + '\'' +
                decrypt(80, 94, 18062) + createTime +
                decrypt(94, 103, 22913) + tag + '\'' +
                '}';
    }

    /**
     * Same XOR slice decoding as the other helpers, applied only to this class's table.
     */
    private static String decrypt(int start, int end, int key) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i = i + 1) {
            s[i] = (char) (strings[i + start] ^ key);
        }
        return new String(s);
    }
}
