/*
 * Pairs a key with a value in package-visible fields that no constructor sets, so code in the
 * package assigns both directly. toString wraps the two in decoded text fragments.
 */
package hc.sdl.ads;

public class KeyValuePair {
    String key;
    String value;

    @Override
    public String toString() { return decodeString(0, 13, 22137) + this.key + decodeString(13, 23, 22516) + this.value + decodeString(23, 24, 29108); }

    public String getKey() { return this.key; }

    public String getValue() { return this. value;}

    /**
     * Slice 0–13 goes before the key, 13–23 goes between the key and the value, and 23–24 goes
     * after the value, for 24 entries in all.
     */
    private static short[] encodedChars = {22059, 22038, 22036, 22064, 22039, 22047, 22038, 22018, 22039, 22040, 22036, 
    		22044, 22084, 22488, 22484, 22402, 22417, 22406, 22407, 22429, 22427, 22426, 22473, 29129};
    
    // XOR-decodes the slice [paramInt1, paramInt2) of encodedChars with the given key
    private static String decodeString(int paramInt1, int paramInt2, int paramInt3) {
        char[] arrayOfChar = new char[paramInt2 - paramInt1];
        // The loop has no condition; its only exit is the return once every character has been
        // filled.
        for (int i = 0;; i++) {
            if (i >= paramInt2 - paramInt1) {
                return new String(arrayOfChar);
            }
            arrayOfChar[i] = (char) (paramInt3 ^ encodedChars[(paramInt1 + i)]);
        }
    }
}
