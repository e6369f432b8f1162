/*
 * Gson maps a response into nested lists of ConfigGroupItem (JSON name wi1) and a flag string
 * (JSON name wi2). isFlagged compares the flag with a one-character value rebuilt from the first
 * array entry, and toString joins two rebuilt labels with both fields.
 */
package com.ec.ke.shen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigGroupResponse {

    /**
     * Index 0 serves isFlagged; slices 1–13 and 13–20 serve toString, each with a different key.
     */
    private static short[] encodedChars = {123, 29377, 29432, 29426, 29407, 29432, 29424, 29433, 29421, 29409, 29439, 29351, 29355, 20280, 20276, 20323, 20349, 20262, 20265, 20275};

    @SerializedName("wi2")
    private String flag;
    @SerializedName("wi1")
    private List<List<ConfigGroupItem>> groups;

    public List<List<ConfigGroupItem>> getGroups() {
        return groups;
    }

    @Override
    public String toString() {
        // A null groups list prints as "null"; the closing "'}" is appended literally.
        return decodeString(1, 13, 29334) +
                groups +
                decodeString(13, 20, 20244) + flag +
                "'}";
    }

    /**
     * equals is called on the rebuilt value rather than on flag, so a null flag returns false
     * instead of throwing.
     */
    public boolean isFlagged() {
        String str = flag;
        return decodeString(0, 1, 2).equals(str);
    }

    // XOR-decodes the slice [i, i1) of encodedChars with the given key
    private static String decodeString(int i, int i1, int i2) {
        char[] ret = new char[i1 - i];
        for (int j = 0; j < i1 - i; j++) {
            ret[j] = (char) (encodedChars[i + j] ^ i2);
        }
        return new String(ret);
    }
}
