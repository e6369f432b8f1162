/*
 * Rewrites resource ids in place inside chosen entries of an APK, using a JSON id description.
 * patchResourceTable loads that JSON from a file beside the APK or from an entry in the archive.
 * It gathers a set of entry names and an old-id-to-name lookup, then hands patchEntries an
 * IdRemapper. The remapper looks each id's name up in the host application's Resources and rekeys
 * a second JSON copy to the new id. patchEntries memory-maps the APK read-write, walks the ZIP
 * central directory, passes each listed entry's bytes to ResourceTablePatcher or ManifestPatcher,
 * and writes them back at the same offset; the updated JSON is then saved beside the APK.
 */
package com.bytedance.pangle.res.binary;

import android.text.TextUtils;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResourceIdPatcher {

    /**
     * Returns false when the archive has no id entry or the loaded text is empty; otherwise
     * returns the result of writing the updated JSON.
     */
    public final boolean patchResourceTable(File apk) throws Throwable {
        boolean ret = false;
        ZipFile zipFile = new ZipFile(apk);
        File jsonFile = new File(apk.getParentFile(), decode(202, 215, 570));
        ZipEntry idFile = zipFile.getEntry(decode(215, 236, 552));
        if (idFile != null) {
            String idContent;
            // A copy beside the APK, when present, is read instead of the entry inside the
            // archive.
            if (jsonFile.exists()) {
                idContent = FileUtils.readFile(jsonFile);
            } else {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                FileUtils.copy(zipFile.getInputStream(idFile), byteArrayOutputStream);
                idContent = byteArrayOutputStream.toString();
            }
            if (TextUtils.isEmpty(idContent)) {
                ZeusLogger.e(decode(236, 248, 2702), decode(248, 295, 2303) + jsonFile.exists());
            } else {
                JSONObject idJson = new JSONObject(idContent);
                // Two separate parses: lookups read from idJson while edits go to idNewJson, so
                // rekeying entries never changes what later lookups find.
                final JSONObject idNewJson = new JSONObject(idContent);

                final JSONArray whiteList = (JSONArray) idJson.get(decode(295, 304, 2080));
                final HashSet<String> set = new HashSet<>();
                for (int i = 0; i < whiteList.length(); i++) {
                    set.add((String) whiteList.get(i));
                }

                final JSONObject names = (JSONObject) idJson.get(decode(304, 314, 6459));
                final JSONObject ids = (JSONObject) idNewJson.get(decode(314, 324, 5171));

                // One-element array so the anonymous remapper can increment a counter declared in
                // this method.
                final int[] total = new int[]{0};
                patchEntries(apk, set, new IdRemapper() {
                    @Override
                    public int remap(int id) {
                        // The key is a prefix followed by the lowercase hex id, e.g. id 0x7f010002
                        // gives the prefix plus "7f010002".
                        String idName = decodeRemapperString(0, 2, 1491) + Integer.toHexString(id);
                        String resourceName = (String) names.opt(idName);

                        if (resourceName != null) {
                            // The stored name is split on a separator: element 1 is the resource
                            // name, element 0 the type passed as defType, resolved against the
                            // host package.
                            int newId = Zeus.getAppApplication().getResources().getIdentifier(resourceName.split(decodeRemapperString(2, 3, 5472))[1], resourceName.split(decodeRemapperString(3, 4, 5603))[0],
                                    Zeus.getAppApplication().getPackageName());
                            if (newId == 0) {
                                // Second attempt after a regex replacement in the name part, used
                                // only when the first lookup returns 0.
                                newId = Zeus.getAppApplication().getResources().getIdentifier(resourceName.split(decodeRemapperString(4, 5, 441))[1].replaceAll(decodeRemapperString(5, 6, 3681), decodeRemapperString(6, 7, 8090)),
                                        resourceName.split(decodeRemapperString(7, 8, 4823))[0], Zeus.getAppApplication().getPackageName());
                            }

                            //resource not found
                            if (newId == 0) {
                                ZeusLogger.e(decodeRemapperString(8, 20, 7183), decodeRemapperString(20, 53, 3946) + resourceName);
                                // Neither lookup found the name, so the id stays as it was and the
                                // counter and output JSON are left alone.
                                return id;
                            }

                            String newIdName = decodeRemapperString(53, 55, 1826) + Integer.toHexString(newId);
                            // Rekeys the output entry from the old hex id to the new one; when
                            // both ids are equal this removes and restores the same key.
                            ids.remove(idName);
                            try {
                                ids.put(newIdName, resourceName);
                            } catch (Throwable e) {
                                ZeusLogger.e(decodeRemapperString(55, 67, 2790), decodeRemapperString(67, 95, 521), e);
                            }

                            // Counts only ids whose value actually changed.
                            if (newId != id) {
                                total[0]++;
                            }

                            return newId;
                        }
                        // Ids with no name entry are returned unchanged.
                        return id;
                    }

                    @Override
                    public boolean shouldPatch(String entryName) {
                        // Uses the same set that patchEntries filters on, so every entry reaching
                        // this check passes it.
                        return set.contains(entryName);
                    }
                });

                ZeusLogger.d(decode(324, 336, 9756), decode(336, 354, 9775) + total[0]);

                ret = FileUtils.writeFile(new File(apk.getParentFile(), decode(354, 367, 2328)), idNewJson.toString());
            }
        }

        return ret;
    }

    /**
     * Locates the central directory through the End-Of-Central-Directory record, then visits every
     * record in order, patching only entries named in whiteSet directly in the mapped file.
     */
    private static void patchEntries(File apk, HashSet<String> whiteSet, IdRemapper remapper) throws Throwable {
        MappedByteBuffer mappedByteBuffer = mapFile(apk);
        int size = mappedByteBuffer.capacity();

        // Look for the End-Of-Central-Directory.
        final int MIN_EOCD_SIZE = 22;
        final int MAX_COMMENT_LENGTH = 65535 /* max value for unsigned short type */;
        int eocdOffset = -1;
        if (size >= MIN_EOCD_SIZE) {
            // The EOCD record is 22 bytes plus a comment of up to 65535 bytes, and i is the
            // candidate comment length. With a 1000-byte file and no comment, i = 0 checks the
            // signature at 978 and the length field at 998.
            int scanLimit = Math.min(size - MIN_EOCD_SIZE, MAX_COMMENT_LENGTH);
            int eocdSigEocdFieldsFromEndSize = 20;
            // Scan from the end for the EOCD signature whose comment length matches
            // the distance to the end of the file.
            for (int i = 0; i < scanLimit; i++) {
                int savedPos = size - MIN_EOCD_SIZE - i;
                if (mappedByteBuffer.getInt(savedPos) == 0x06054b50 /* EOCD signature */
                        && mappedByteBuffer.getShort(savedPos + eocdSigEocdFieldsFromEndSize) == i /* commentLength */) {
                    eocdOffset = savedPos;
                    break;
                }
            }
        }
        if (eocdOffset == -1) {
            throw new Throwable(decode(72, 98, 1068));
        }
        // EOCD bytes 12 and 16 hold the central directory size and start offset.
        int cdLength = mappedByteBuffer.getInt(eocdOffset + 12);
        int cdStartoffset = mappedByteBuffer.getInt(eocdOffset + 16);

        int cdEffectiveLimit = cdStartoffset + cdLength;

        // Offset to the next central directory record.
        int wisor = cdStartoffset;
        // Central directory records lay out compressed size at 20, uncompressed size at 24, name
        // length at 28, extra length at 30, local header offset at 42 and the name from 46.
        while (wisor < cdEffectiveLimit) {
            int centralDirSign = mappedByteBuffer.getInt(wisor);
            // Verify that this is the start of a central directory record.
            if (centralDirSign != 0x02014b50) {
                throw new RuntimeException(decode(98, 125, 6137) + mappedByteBuffer.getInt(wisor));
            }

            // Read the metadata in the central directory.
            short nameLength = mappedByteBuffer.getShort(wisor + 28);
            short extraLength = mappedByteBuffer.getShort(wisor + 30);
            byte[] nameBuffer = new byte[nameLength];

            for (int i = 0; i < nameBuffer.length; i++) {
                nameBuffer[i] = mappedByteBuffer.get(wisor + 46 + i);
            }
            // The name is decoded with the platform default charset.
            String entryName = new String(nameBuffer);

            int compressedSize = mappedByteBuffer.getInt(wisor + 20);
            int entrySize = mappedByteBuffer.getInt(wisor + 24);

            final int localOffset = mappedByteBuffer.getInt(wisor + 42);

            // Jump to the next record.
            wisor = wisor + 46 + nameLength + extraLength + 0;

            // Entries not listed are skipped before the size check, so only listed entries must
            // have equal compressed and uncompressed sizes.
            if (!whiteSet.contains(entryName)) {
                continue;
            }

            if (compressedSize != entrySize) {
                throw new Throwable(entryName + decode(125, 140, 1302));
            }

            final EntryData entryData = readLocalEntry(mappedByteBuffer, localOffset, entryName);

            try {
                byte[] newData = entryData.data;
                if (!TextUtils.isEmpty(entryName)) {
                    if (remapper.shouldPatch(entryName)) {
                        if (entryName.equals(decode(140, 159, 1387))) {
                            // Entries with this exact name, and those matched by the prefix and
                            // suffix test below, go to the resource table patcher; the manifest
                            // name goes to ManifestPatcher.
                            ResourceTablePatcher.patch(newData, remapper);
                        } else if ((entryName.endsWith(decode(159, 163, 9197)) && entryName.startsWith(decode(163, 167, 8691))) || TextUtils.equals(entryName, decode(167, 186, 6169))) {
                            ResourceTablePatcher.patch(newData, remapper);
                        } else if (entryName.equals(decode(186, 200, 1230))) {
                            ManifestPatcher manifestPatcher = new ManifestPatcher(newData, remapper);
                            manifestPatcher.patch();
                        }
                    }
                }
            } catch (Throwable e) {
                // Any patcher failure is rethrown unchecked, ending the walk with the earlier
                // entries already written to the mapping.
                throw new RuntimeException(e);
            }

            // The patched array has the entry's original length, so writing it back over the same
            // bytes moves no neighbouring data.
            for (int i = 0; i < entryData.data.length; i++) {
                mappedByteBuffer.put(i + entryData.offset, entryData.data[i]);
            }
        }
    }

    /**
     * offset is the absolute file position where the entry's data begins; data holds a copy of
     * those bytes that the patchers edit.
     */
    static final class EntryData {
        int offset;
        byte[] data;

        public EntryData(int offset, byte[] data) {
            this.offset = offset;
            this.data = data;
        }
    }

    /**
     * Reads the local file header: sizes at 18 and 22, name length at 26, extra length at 28, data
     * after the 30-byte header. A header at 100 with a 20-byte name and no extra has data at 150.
     */
    private static EntryData readLocalEntry(MappedByteBuffer mappedByteBuffer, int effectiveOffset, String targetEntryName) {
        // Check that this entry is sane.
        int centralDirSign = mappedByteBuffer.getInt(effectiveOffset);
        if (centralDirSign != 0x04034b50) {
            throw new RuntimeException(decode(0, 27, 4220) + mappedByteBuffer.getInt(
                    effectiveOffset) + decode(27, 37, 7950) + targetEntryName);
        }

        int compressedSize = mappedByteBuffer.getInt(effectiveOffset + 18);
        int uncompressedSize = mappedByteBuffer.getInt(effectiveOffset + 22);
        if (compressedSize != uncompressedSize) {
            throw new RuntimeException(targetEntryName + decode(37, 66, 792) + compressedSize + decode(66, 72, 2101) + uncompressedSize);
        }

        byte[] data = new byte[uncompressedSize];

        short localNameLength = mappedByteBuffer.getShort(effectiveOffset + 26);
        short localExtraLength = mappedByteBuffer.getShort(effectiveOffset + 28);

        final int writeHead = effectiveOffset + 30 + (int) localNameLength + localExtraLength;
        for (int i = 0; i < data.length; i++) {
            data[i] = mappedByteBuffer.get(writeHead + i);
        }

        return new EntryData(writeHead, data);
    }

    /**
     * Maps the whole file read-write; the mapping stays usable after the channel and file are
     * closed.
     */
    private static MappedByteBuffer mapFile(File file) throws IOException {
        try (RandomAccessFile aRaf = new RandomAccessFile(file, decode(200, 202, 70));) {
            try (FileChannel aChannel = aRaf.getChannel();) {
                long aSize = aChannel.size();
                MappedByteBuffer buf = aChannel.map(FileChannel.MapMode.READ_WRITE, 0, aSize);

                // Read through the whole mapping once, in 4 MB chunks.
                final byte[] array = new byte[4 * 1048576];
                // Reads the mapping once in 4 MB steps, e.g. a 10 MB file gives 2 full reads and a
                // 2 MB remainder. Later code uses absolute get and put, so the position left at
                // the end does not matter.
                final long times = aSize / array.length;
                final int remainder = (int) (aSize % array.length);
                for (int i = 0; i < times; i++) {
                    buf.get(array);
                }
                if (remainder > 0) {
                    buf.get(new byte[remainder]);
                }

                // ZIP header fields are little-endian, and the absolute getInt and getShort calls
                // depend on this order.
                buf.order(ByteOrder.LITTLE_ENDIAN);
                return buf;
            }
        }
    }

    private static short[] strings = { };

    /**
     * The second parameter is the end index, not a length: characters startIndex up to len-1 are
     * each XORed with key.
     */
    private static String decode(int startIndex, int len, int key) {
        int i = startIndex;
        int j = 0;
        char[] ca = new char[len - i];
        while (i < len) {
            ca[j] = (char) (key ^ strings[i]);
            i++;
            j++;
        }
        return new String(ca);
    }

    // String table used by the id remapper.
    private static short[] remapperStrings = { };

    /**
     * Same scheme as decode, applied to remapperStrings.
     */
    private static String decodeRemapperString(int startIndex, int len, int key) {
        int i = startIndex;
        int j = 0;
        char[] ca = new char[len - i];
        while (i < len) {
            ca[j] = (char) (key ^ remapperStrings[i]);
            i++;
            j++;
        }
        return new String(ca);
    }

}
