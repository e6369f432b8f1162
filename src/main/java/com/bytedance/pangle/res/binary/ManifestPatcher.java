package com.bytedance.pangle.res.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Rewrites the resource ids of a binary XML file (such as a compiled AndroidManifest.xml) in
 * place: the attribute ids of its resource map and the reference and attribute values of its
 * attributes and text. ResourceTablePatcher.writeMappedId changes only ids at or above 0x7f000000.
 */
final class ManifestPatcher {
    private static final int RES_XML_START_ELEMENT_TYPE = 0x0102;
    private static final int RES_XML_CDATA_TYPE = 0x0104;
    private static final int RES_XML_RESOURCE_MAP_TYPE = 0x0180;
    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_ATTRIBUTE = 0x02;

    private final byte[] data;
    private final IdRemapper idRemapper;
    private final ByteBuffer buffer;

    ManifestPatcher(byte[] data, IdRemapper idRemapper) {
        this.data = data;
        this.idRemapper = idRemapper;
        this.buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    void patch() throws IOException {
        // The file header's size field at offset 4 bounds the walk; the minimum with the array
        // length keeps a larger claimed size from reading past the bytes present.
        int end = Math.min(buffer.getInt(4), data.length);
        // The first chunk follows the file header, whose size sits at offset 2; a usual 8-byte
        // header puts it at offset 8.
        int chunk = buffer.getShort(2) & 0xFFFF;
        while (chunk + 8 <= end) {
            int type = buffer.getShort(chunk) & 0xFFFF;
            int headerSize = buffer.getShort(chunk + 2) & 0xFFFF;
            int size = buffer.getInt(chunk + 4);
            // A size of 0 would repeat the same chunk forever, and a chunk past end would read
            // outside the file.
            if (headerSize < 8 || size < headerSize || chunk + size > end) {
                throw new IOException("bad chunk at " + chunk);
            }
            int body = chunk + headerSize;
            if (type == RES_XML_RESOURCE_MAP_TYPE) {
                // Each map entry is one 4-byte attribute id, patched where it lies.
                for (int offset = body; offset + 4 <= chunk + size; offset += 4) {
                    ResourceTablePatcher.writeMappedId(data, buffer.getInt(offset), offset, idRemapper);
                }
            } else if (type == RES_XML_START_ELEMENT_TYPE) {
                // body skips the node header; the namespace and name references, 4 bytes each,
                // come before attributeStart, attributeSize and attributeCount.
                int attributeStart = buffer.getShort(body + 8) & 0xFFFF;
                int attributeSize = buffer.getShort(body + 10) & 0xFFFF;
                int attributeCount = buffer.getShort(body + 12) & 0xFFFF;
                // With attributeStart 20 and attributeSize 20, attribute 2's value lies at body +
                // 20 + 40 + 12 = body + 72.
                for (int i = 0; i < attributeCount; i++) {
                    // namespace, name and raw string come before the typed value
                    patchValue(body + attributeStart + i * attributeSize + 12);
                }
            } else if (type == RES_XML_CDATA_TYPE) {
                // A CDATA body is a 4-byte string reference followed by the typed value.
                patchValue(body + 4);
            }
            chunk += size;
        }
    }

    /** A typed value: size (2 bytes), 0, data type, then the data. */
    private void patchValue(int valueOffset) {
        // Byte 3 of the typed value is its data type, and its 4-byte data starts at offset 4.
        int dataType = data[valueOffset + 3] & 0xFF;
        if (dataType == TYPE_REFERENCE || dataType == TYPE_ATTRIBUTE) {
            ResourceTablePatcher.writeMappedId(data, buffer.getInt(valueOffset + 4), valueOffset + 4, idRemapper);
        }
    }
}
