package com.efs.sdk.base.core.util;

import com.efs.sdk.base.core.model.LogPacket;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File chores of the reporter. A cached or stored log's file name carries what its packet
 * needs: priority_encryptMode_tag_time-sequence_type.
 */
public final class FileHelper {

    /**
     * The sequence keeps two names made in the same millisecond apart. It starts again from 1 in
     * each process.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private FileHelper() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null) {
            file.delete();
        }
    }

    public static String fileName(LogPacket packet) {
        // For example, priority 1, encryptMode 0, tag "a" and type "stat" give
        // "1_0_a_<millis>-5_stat". The tag must not contain "_", or loadPacket splits it wrongly.
        return packet.meta.priority + "_" + packet.meta.encryptMode + "_" + packet.meta.tag + "_"
                + System.currentTimeMillis() + "-" + sequence.incrementAndGet() + "_" + packet.meta.typeName;
    }

    /**
     * The packet a file name describes (without body), or null when the name does not parse.
     */
    public static LogPacket loadPacket(String fileName) {
        try {
            // The limit of 5 keeps any underscores of the type name in the last part. The
            // time-sequence part is never read back.
            String[] parts = fileName.split("_", 5);
            LogPacket packet = new LogPacket(parts[4], Byte.parseByte(parts[0]));
            packet.setEncryptMode(Integer.parseInt(parts[1]));
            packet.setTag(parts[2]);
            return packet;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read. An empty list that can
        // be modified is returned instead.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static void writeFile(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            // A failed write is only logged, never thrown, so the caller cannot tell that it
            // failed.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            Log.e("efs.file", "write " + file, e);
        } finally {
            close(out);
        }
    }
}
