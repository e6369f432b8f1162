package com.bytedance.pangle.res.binary;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Walks a resources.arsc table, one chunk per next() call, and hands every resource id the table
 * holds (bag parents, bag keys, reference and attribute values) to
 * ResourceTablePatcher.writeMappedId, which rewrites those at or above 0x7f000000 in place.
 * The reader runs once from the start of the table, so the byte count gives each offset.
 */
final class ParserState {
    private static final int RES_TABLE_TYPE = 0x0002;
    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;
    private static final int RES_TABLE_TYPE_TYPE = 0x0201;
    private static final int FLAG_SPARSE = 0x01;
    private static final int FLAG_OFFSET16 = 0x02;
    private static final int FLAG_COMPLEX = 0x0001;
    private static final int FLAG_COMPACT = 0x0008;
    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_ATTRIBUTE = 0x02;
    /**
     * Read as an int this is -1, which is also how a 32-bit offset of 0xFFFFFFFF reads.
     */
    private static final int NO_ENTRY = 0xFFFFFFFF;

    private final byte[] data;
    private final IdRemapper idRemapper;
    ArscChunkReader reader;
    private int chunkStart;

    ParserState(byte[] data, IdRemapper idRemapper) {
        this.data = data;
        this.idRemapper = idRemapper;
    }

    void init() {
        // The reader must also stand at byte 0, as skipTo measures from the reader's own position.
        chunkStart = 0;
    }

    /**
     * Handles the chunk at the current position and returns 0, or 1 once the table has ended. The
     * table and package chunks are entered; of the others only type chunks hold ids.
     */
    int next() throws IOException {
        if (chunkStart >= data.length) {
            return 1;
        }
        skipTo(chunkStart);
        int type = reader.readUnsignedShort();
        int headerSize = reader.readUnsignedShort();
        int size = reader.readInt();
        // A size below the header would let chunkStart stall or move back, and skipTo cannot go
        // back.
        if (headerSize < 8 || size < headerSize) {
            throw new IOException("bad chunk at " + chunkStart);
        }
        // Container chunks advance only past their header, so their child chunks are visited by
        // the following next() calls.
        if (type == RES_TABLE_TYPE || type == RES_TABLE_PACKAGE_TYPE) {
            chunkStart += headerSize;
        } else {
            if (type == RES_TABLE_TYPE_TYPE) {
                readType(chunkStart, headerSize);
            }
            chunkStart += size;
        }
        return 0;
    }

    private void readType(int start, int headerSize) throws IOException {
        // After the 8-byte chunk header: id (1 byte), flags (1), reserved (2), then entryCount and
        // entriesStart.
        reader.readUnsignedByte();
        int flags = reader.readUnsignedByte();
        reader.readUnsignedShort();
        int entryCount = reader.readInt();
        int entriesStart = reader.readInt();
        // Skips the configuration filling the rest of the header; the offset array starts at
        // headerSize.
        skipTo(start + headerSize);
        // Entries are read in the order they lie in, as the reader cannot go back.
        TreeSet<Integer> offsets = new TreeSet<>();
        // The set also drops duplicates, so an entry shared by several indexes is patched once.
        for (int i = 0; i < entryCount; i++) {
            int offset;
            if ((flags & FLAG_SPARSE) != 0) {
                reader.readUnsignedShort();
                // A sparse item holds an index and an offset, 2 bytes each, the offset in 4-byte
                // units: 3 means 12 bytes.
                offset = reader.readUnsignedShort() * 4;
            } else if ((flags & FLAG_OFFSET16) != 0) {
                offset = reader.readUnsignedShort();
                // 0xFFFF marks an absent entry among 16-bit offsets; the others are in 4-byte
                // units.
                offset = offset == 0xFFFF ? NO_ENTRY : offset * 4;
            } else {
                offset = reader.readInt();
            }
            if (offset != NO_ENTRY) {
                offsets.add(offset);
            }
        }
        for (int offset : offsets) {
            // Offsets count from entriesStart, which itself counts from the chunk start.
            readEntry(start + entriesStart + offset);
        }
    }

    private void readEntry(int entryStart) throws IOException {
        skipTo(entryStart);
        int entrySize = reader.readUnsignedShort();
        int flags = reader.readUnsignedShort();
        if ((flags & FLAG_COMPACT) != 0) {
            // The value's type sits in the flags' high byte and its data in place of the key.
            patchValue(flags >>> 8);
            return;
        }
        // Skips the key string index.
        reader.readInt();
        if ((flags & FLAG_COMPLEX) == 0) {
            // The value follows the entry header, whose size is entrySize, so any extra header
            // bytes are skipped.
            skipTo(entryStart + entrySize);
            readValue();
            return;
        }
        // A map entry's parent is a resource id, so it is handled as a reference.
        patchValue(TYPE_REFERENCE);
        int count = reader.readInt();
        // The bag items start after the map entry header, entrySize bytes from its start.
        skipTo(entryStart + entrySize);
        for (int i = 0; i < count; i++) {
            // Each item's name is an attribute id, treated as a reference; its typed value
            // follows.
            patchValue(TYPE_REFERENCE);
            readValue();
        }
    }

    private void readValue() throws IOException {
        // The value's size and zero byte come before its data type.
        reader.expectShort8();
        reader.expectZeroByte();
        patchValue(reader.readUnsignedByte());
    }

    /** Reads the next int and, when its type makes it a resource id, rewrites it. */
    private void patchValue(int dataType) throws IOException {
        // The position is taken before reading, so the write lands where the int lay.
        int offset = ResourceTablePatcher.readChunkValue(reader);
        int value = reader.readInt();
        if (dataType == TYPE_REFERENCE || dataType == TYPE_ATTRIBUTE) {
            ResourceTablePatcher.writeMappedId(data, value, offset, idRemapper);
        }
    }

    private void skipTo(int offset) throws IOException {
        int ahead = offset - ResourceTablePatcher.readChunkValue(reader);
        // A negative distance means the target is behind the reader, which cannot go back; a short
        // skip means the data ended early.
        if (ahead < 0 || reader.skipBytes(ahead) != ahead) {
            throw new IOException("bad offset " + offset);
        }
    }
}
