/*
 * Rewrites resource ids inside a resource-table byte array in place. patch builds a ParserState
 * over the array and the IdRemapper, reads the same bytes through a CountingInputStream and
 * ArscInputStream, and calls next until it returns 1; readChunkValue exposes the counted byte
 * position.
 */
package com.bytedance.pangle.res.binary;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ResourceTablePatcher {
    private static byte[] intToBytes(int i) {
        // Little-endian, matching ArscInputStream: 0x7f010002 becomes 02 00 01 7f.
        return new byte[]{(byte) (i >> 0), (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
    }

    // Only ids in the plugin's package range (0x7f000000 and above) are rewritten.
    static void writeMappedId(byte[] bArr, int i, int i2, IdRemapper idRemapper) {
        if (i >= 2130706432) {
            // The four bytes from offset i2 are overwritten with the remapped id, so i2 + 3 must
            // lie inside the array.
            byte[] intToBytes = intToBytes(idRemapper.remap(i));
            bArr[i2] = intToBytes[0];
            bArr[i2 + 1] = intToBytes[1];
            bArr[i2 + 2] = intToBytes[2];
            bArr[i2 + 3] = intToBytes[3];
        }
    }

    static void patch(byte[] bArr, IdRemapper idRemapper) throws IOException {
        ParserState parserState = new ParserState(bArr, idRemapper);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        parserState.init();
        parserState.reader = new ArscChunkReader(new ArscInputStream(new CountingInputStream(byteArrayInputStream)));
        while (parserState.next() != 1) {
        }
    }

    static int readChunkValue(ArscChunkReader arscChunkReader) {
        // The counting stream starts at offset 0 of the array, so the count is the current byte
        // offset, narrowed to int.
        return (int) arscChunkReader.reader.getSource().getCount();
    }
}
