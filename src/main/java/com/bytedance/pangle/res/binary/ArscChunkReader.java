package com.bytedance.pangle.res.binary;

import java.io.IOException;

/**
 * {@link DataInputWrapper} with ARSC related helper methods.
 *
 */
public final class ArscChunkReader extends DataInputWrapper {
    public ArscChunkReader(ArscInputStream reader) {
        super(reader);
    }

    /**
     * @throws IOException when reading an unexpected byte
     */
    public void expectZeroByte() throws IOException {
        byte readByte = readByte();
        if (readByte != 0) {
            throw new IOException(
                    String.format(decode(29, 58, 2162), (byte) 0, readByte));
        }
    }

    @Override
    public final int skipBytes(int n) throws IOException {
        int totalSkipped = 0;
        int skipped;
        while (totalSkipped < n && (skipped = super.skipBytes(n - totalSkipped)) > 0) {
            totalSkipped += skipped;
        }
        return totalSkipped;
    }

    /**
     * @throws IOException when reading an unexpected short
     */
    public void expectShort8() throws IOException {
        short s = readShort();
        if (s != 8) {
            throw new IOException(String.format(decode(0, 29, 9812), (short) 8, s));
        }
    }

    /**
     * Reads ints until one equals 0x001C0001. A first value equal to {@code chunkType},
     * and any value below 0x001C0001, is skipped; a larger value throws.
     */
    public void skipUntilChunk(int chunkType) throws IOException {
        while (true) {
            int foundChunk = readInt();
            if (foundChunk != chunkType && foundChunk >= 1835009) {
                if (foundChunk != 1835009) {
                    throw new IOException(String.format(decode(58, 87, 4118), 1835009, foundChunk));
                }
                return;
            }
            chunkType = -1;
        }
    }

    public int[] readIntArray(int n) throws IOException {
        int[] readIntArray = new int[n];
        for (int i = 0; i < n; i++) {
            readIntArray[i] = readInt();
        }
        return readIntArray;
    }

    private static short[] strings = {
    };

    private static String decode(int startIndex, int endIndex, int key) {
        int length = endIndex - startIndex;

        char[] chars = new char[length];

        for (int i = 0; i < length; i++) {
            chars[i] = (char) (strings[i + startIndex] ^ key);
        }

        return new String(chars);
    }

}
