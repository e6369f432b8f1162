/*
 * Implements DataInput by forwarding every call unchanged to one ArscInputStream, so a subclass
 * such as ArscChunkReader can override single reads while inheriting the rest. It keeps no buffer
 * or position of its own. Every read advances whatever position the wrapped reader holds.
 */
package com.bytedance.pangle.res.binary;

import java.io.DataInput;
import java.io.IOException;

/** {@link java.io.DataInput} which can be subclassed and decorated. */
public abstract class DataInputWrapper implements DataInput {

    /**
     * Public, so callers can also read through the wrapped stream directly; such reads move the
     * same position these methods use.
     */
    public final ArscInputStream reader;

    public DataInputWrapper(ArscInputStream reader) {
        this.reader = reader;
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        reader.readFully(b);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException {
        reader.readFully(b, off, len);
    }

    /**
     * Returns the reader's count as is, which may be less than n; ArscChunkReader overrides this
     * to keep skipping until n bytes are skipped or a call skips none.
     */
    @Override
    public int skipBytes(int n) throws IOException {
        return reader.skipBytes(n);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return reader.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return reader.readByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return reader.readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        return reader.readShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return reader.readUnsignedShort();
    }

    @Override
    public char readChar() throws IOException {
        return reader.readChar();
    }

    @Override
    public int readInt() throws IOException {
        return reader.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return reader.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        return reader.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return reader.readDouble();
    }

    /**
     * Declares no IOException, which narrows the interface method, so the reader's readLine must
     * not throw a checked exception.
     */
    @Override
    public String readLine() {
        return reader.readLine();
    }

    @Override
    public String readUTF() throws IOException {
        return reader.readUTF();
    }
}
