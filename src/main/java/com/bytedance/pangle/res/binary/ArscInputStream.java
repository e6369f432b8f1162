/*
 * Reads primitive values from a resource-table byte stream in little-endian order, implementing
 * DataInput on top of a CountingInputStream that getSource exposes so callers can see how many
 * bytes have been consumed. Multi-byte reads are built from single-byte reads through readRawByte,
 * so each byte passes through the wrapped stream's read() one at a time and end of input surfaces
 * as EOFException. readUTF differs: it hands the underlying stream to DataInputStream and follows
 * that class's format.
 */
package com.bytedance.pangle.res.binary;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;

public final class ArscInputStream extends FilterInputStream implements DataInput {
    /**
     * Table that decryptString turns into text by XOR with a key; readLine is its only user.
     */
    private static short[] encryptedStrings = {-12090, -12079, -12075, -12080, -12040, -12067, -12070, -12079, -12140, -12067, -12089, -12140, -12070, -12069, -12096, -12140, -12089, -12095, -12092, -12092, -12069, -12090, -12096, -12079, -12080};

    @Override // java.io.DataInput
    public final double readDouble() throws IOException {
        // Reuses readLong, so the eight bytes are taken least significant first before the bits
        // are reinterpreted as a double.
        return Double.longBitsToDouble(readLong());
    }

    @Override // java.io.DataInput
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override // java.io.DataInput
    public final void readFully(byte[] bArr) throws IOException {
        // Delegates to StreamUtils with the whole array as the range.
        StreamUtils.readFully(this, bArr, 0, bArr.length);
    }

    // Values are stored little-endian.
    @Override // java.io.DataInput
    public final int readInt() throws IOException {
        byte readRawByte = readRawByte();
        byte readRawByte2 = readRawByte();
        byte readRawByte3 = readRawByte();
        // makeInt takes its arguments from most to least significant, so the fourth byte read goes
        // first: bytes 01 02 03 04 give 0x04030201.
        return makeInt(readRawByte(), readRawByte3, readRawByte2, readRawByte);
    }

    @Override // java.io.DataInput
    public final long readLong() throws IOException {
        byte readRawByte = readRawByte();
        byte readRawByte2 = readRawByte();
        byte readRawByte3 = readRawByte();
        byte readRawByte4 = readRawByte();
        byte readRawByte5 = readRawByte();
        byte readRawByte6 = readRawByte();
        // Operands are evaluated left to right, so the seventh read lands at bit 48 and the eighth
        // at bit 56; the & 255L masks stop negative bytes from sign-extending. Bytes 01 to 08 give
        // 0x0807060504030201.
        return (readRawByte & 255L) | ((readRawByte3 & 255L) << 16) | ((readRawByte5 & 255L) << 32) | ((readRawByte() & 255L) << 48) | ((readRawByte() & 255L) << 56) | ((readRawByte6 & 255L) << 40) | ((readRawByte4 & 255L) << 24) | ((readRawByte2 & 255L) << 8);
    }

    @Override // java.io.DataInput
    public final String readUTF() throws IOException {
        // Unlike the other reads, this follows DataInputStream's modified UTF-8 format with its
        // big-endian two-byte length, reading straight from the wrapped stream.
        return new DataInputStream(this.in).readUTF();
    }

    @Override // java.io.DataInput
    public final int readUnsignedShort() throws IOException {
        byte readRawByte = readRawByte();
        // Two bytes, first one low: 34 12 gives 0x1234, and the zero upper bytes keep the result
        // in 0 to 65535.
        return makeInt((byte) 0, (byte) 0, readRawByte(), readRawByte);
    }

    private static int makeInt(byte b, byte b2, byte b3, byte b4) {
        // Masking with 255 drops sign extension before each byte is shifted into place, b ending
        // in the top eight bits.
        return ((b & 255) << 24) | ((b2 & 255) << 16) | ((b3 & 255) << 8) | (b4 & 255);
    }

    public ArscInputStream(CountingInputStream countingInputStream) {
        super(countingInputStream);
    }

    public final CountingInputStream getSource() {
        // The cast holds because the only constructor accepts a CountingInputStream.
        return (CountingInputStream) this.in;
    }

    @Override // java.io.DataInput
    public final boolean readBoolean() throws IOException {
        // Any nonzero byte counts as true.
        return readUnsignedByte() != 0;
    }

    @Override // java.io.DataInput
    public final byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    @Override // java.io.DataInput
    public final char readChar() throws IOException {
        return (char) readUnsignedShort();
    }

    @Override // java.io.DataInput
    public final void readFully(byte[] bArr, int i, int i2) throws IOException {
        StreamUtils.readFully(this, bArr, i, i2);
    }

    @Override // java.io.DataInput
    public final String readLine() {
        // Line reading is refused; the exception message is built by decryptString.
        throw new UnsupportedOperationException(decryptString(0, 25, -12108));
    }

    @Override // java.io.DataInput
    public final short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    @Override // java.io.DataInput
    public final int skipBytes(int i) throws IOException {
        // Returns whatever the wrapped stream's skip reports, which can be fewer bytes than
        // requested.
        return (int) this.in.skip(i);
    }

    @Override // java.io.DataInput
    public final int readUnsignedByte() throws IOException {
        int read = this.in.read();
        if (read >= 0) {
            return read;
        }
        throw new EOFException();
    }

    private byte readRawByte() throws IOException {
        int read = this.in.read();
        if (-1 != read) {
            // Returned signed; callers mask with 255 where they need the unsigned value.
            return (byte) read;
        }
        throw new EOFException();
    }

    private static String decryptString(int start, int end, int key) {
        // Each output char is the table entry at start + i XORed with key, giving end - start
        // chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encryptedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
