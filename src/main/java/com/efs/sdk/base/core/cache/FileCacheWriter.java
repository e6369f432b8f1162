/*
 * Buffers log packets into one cache file per type name and later moves finished files into the
 * store directory. enqueue and scheduleClose only post messages. handleMessage, running on the
 * WorkerThreadHolder looper, opens or reuses a CacheFileStream, starts a new file near 800 KB, and
 * appends each body as one Base64 record. Opening a stream also schedules a delayed close, with
 * the delay taken from the refreshed config map. Closing flushes the stream and calls moveToStore,
 * which reads the records back, passes them through the CompressHandler chain and writes the
 * result to the store directory.
 */
package com.efs.sdk.base.core.cache;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.core.chain.handler.CompressHandler;
import com.efs.sdk.base.core.chain.handler.EncryptHandler;
import com.efs.sdk.base.core.util.FileHelper;
import com.efs.sdk.base.core.util.FileUtils;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.crypto.HashEncoder;
import com.efs.sdk.base.core.util.task.WorkerThreadHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every write to a cached stream and every timed or requested close runs inside handleMessage, so
 * on the single looper thread from WorkerThreadHolder.
 */
public final class FileCacheWriter extends Handler implements CacheStrategy {

    // 经异或编码的字符串表
    private static short[] STRINGS = {5964, 1940, 1943, 1922, 2015, 1938, 1936, 1938, 1945, 1940, 1810, 1809, 1821, 1823,
            1810, 1886, 1818, 1819, 1821, 1809, 1818, 1819, 1886, 1819, 1804, 1804, 1809, 1804, 7340, 7355, 7357, 7345,
            7340, 7354, 7297, 7359, 7357, 7357, 7339, 7347, 7339, 7346, 7359, 7338, 7351, 7345, 7344, 7297, 7338, 7351,
            7347, 7355, 7297, 3314, 3313, 3300, 3257, 3316, 3318, 3316, 3327, 3314, 3198, 3196, 3181, 3129, 3194, 3192,
            3194, 3185, 3196, 3129, 3184, 3191, 3181, 3196, 3179, 3183, 3192, 3189, 3129, 3196, 3179, 3179, 3190, 3179,
            1166, 1176, 7085, 7099, 2980, 2994, 5380, 5394, 32253, 32254, 32235, 32182, 32251, 32249, 32251, 32240,
            32253, 28248, 28253, 28230, 28251, 28234, 28253, 28175, 28230, 28252, 28175, 28225, 28250, 28227, 28227,
            28175, 28233, 28224, 28253, 28175, 28251, 28246, 28255, 28234, 28175, 18943, 18940, 18921, 18868, 18937,
            18939, 18937, 18930, 18943, 29186, 29184, 29186, 29193, 29188, 29249, 29191, 29192, 29197, 29188, 29249,
            29188, 29203, 29203, 29198, 29203, 26943, 26940, 26921, 26996, 26937, 26939, 26937, 26930, 26943, 25820,
            25817, 25794, 25823, 25806, 25817, 25739, 25794, 25816, 25739, 25797, 25822, 25799, 25799, 25739, 25805,
            25796, 25817, 25739, 25823, 25810, 25819, 25806, 25739, 27098};

    /**
     * At most one open stream per packet type name; openStream adds entries and only closeStream's
     * finally block removes them.
     */
    private final ConcurrentHashMap<String, CacheFileStream> cacheStreams = new ConcurrentHashMap<>();
    private EncryptHandler policy = new EncryptHandler();
    private CompressHandler sink = new CompressHandler();

    FileCacheWriter() {
        super(WorkerThreadHolder.thread.getLooper());
        // Links the compressor to the encryptor, so sink.handle in loadRecord hands the packet on
        // to policy after the CompressHandler.
        sink.next = policy;
    }

    /**
     * Rebuilds a packet body from a cache file: each line is Base64-decoded, empty results are
     * skipped, and each kept record is followed by the one-character string from decode(0, 1,
     * 5958). On any exception it logs and returns false without setting packet.file; both readers
     * are closed either way.
     */
    private boolean loadRecord(LogPacket packet, File file) {
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            StringBuilder sb = new StringBuilder();

            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            String record = reader.readLine();
            while (null != record) {
                String data = HashEncoder.decodeBase64(record.getBytes());
                if (!TextUtils.isEmpty(data)) {
                    sb.append(data).append(decode(0, 1, 5958));
                }
                record = reader.readLine();
            }

            packet.setBody(sb.toString().getBytes());
            packet.markSent();

            // 执行内容转换
            sink.handle(packet);
            // Set only after the handler chain returns, so a failed conversion leaves packet.file
            // unchanged.
            packet.file = file;
            return true;
        } catch (Throwable e) {
            Log.e(decode(1, 10, 2033), decode(10, 28, 1918), e);
            return false;
        } finally {
            FileHelper.close(reader);
            FileHelper.close(fileReader);
        }
    }

    /**
     * Returns the registered stream for the packet type, or creates a new file in the cache dir.
     * putIfAbsent keeps one stream per type: if another stream won the race, the new file is
     * closed and deleted and the winner is returned. Only a newly registered stream schedules a
     * what = 1 close message after getFlushIntervalMs.
     */
    private CacheFileStream openStream(LogPacket packet) {
        CacheFileStream stream = null;
        if (this.cacheStreams.containsKey(packet.meta.typeName)) {
            stream = this.cacheStreams.get(packet.meta.typeName);
        } else {

            String fileName = FileHelper.fileName(packet);
            File file = new File(
                    FileUtils.getCacheDir(ControllerCenter.getGlobalEnvStruct().mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid()),
                    fileName);

            CacheFileStream created = null;
            try {
                created = new CacheFileStream(file);
                stream = this.cacheStreams.putIfAbsent(packet.meta.typeName, created);
                if (null != stream) {
                    FileHelper.close(created);
                    FileHelper.deleteFile(file);
                    return stream;
                }

                Message message = Message.obtain();
                message.obj = packet.meta.typeName;
                message.what = 1;
                sendMessageDelayed(message, getFlushIntervalMs(packet.meta.typeName));
                stream = created;
            } catch (Throwable e) {
                stream = created;
                e.printStackTrace();
            }

            // The stream monitor counts every newly opened stream except for one type name,
            // matching the same check in closeStream.
            if (!decode(86, 88, 1273).equalsIgnoreCase(packet.meta.typeName)) {
                MetricsCenter.getInstance().streamMonitor.onStreamOpened();
            }
        }
        return stream;
    }

    @Override
    public final boolean checkAndLoad(File file, LogPacket packet) {
        boolean shouldLoad = false;
        if (!packet.hasTag()) {
            moveToStore(file);
        } else {
            if (file.exists()) {
                packet.file = file;
                packet.markSent();
                packet.setBodyType(1);

                shouldLoad = true;
            }
        }
        return shouldLoad;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0: {
                final LogPacket packet = (LogPacket) msg.obj;

                // Up to three attempts: a finished write or a null stream breaks out, and only a
                // thrown exception leads to another try.
                for (int i = 0; i < 3; i++) {
                    try {
                        CacheFileStream cacheStream = openStream(packet);
                        if (null == cacheStream) {
                            Log.w(decode(94, 103, 32152), decode(103, 127, 28207) + packet.meta.typeName);
                            break;
                        }

                        // 缓存文件超过 800k 时先关闭转存，再重新打开
                        long size = cacheStream.getChannel().position();
                        // 819200 is 800 × 1024. Example: position 819000 plus a 300-byte body is
                        // 819300, above the limit, so the file is closed and moved before writing.
                        if ((size + packet.body.length) > 819200L) {
                            closeStream(packet.meta.typeName);
                            // closeStream removed the map entry, so this reopen creates a new file
                            // and schedules a new timed close.
                            cacheStream = openStream(packet);
                            if (null == cacheStream) {
                                Log.w(decode(152, 161, 26970), decode(161, 185, 25771) + packet.meta.typeName);
                                break;
                            }
                        }

                        // Unpadded, URL-safe Base64 without wrapping has no line break inside the
                        // record, which loadRecord reads back line by line with readLine.
                        cacheStream.write(Base64.encode(packet.body, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                        cacheStream.write(decode(185, 186, 27088).getBytes());
                        break;
                    } catch (Throwable e) {
                        Log.e(decode(127, 136, 18842), decode(136, 152, 29281), e);
                    }
                }
                break;
            }
            case 1: {
                if (msg.obj instanceof String) {
                    // The message carries only the type name, so a timer set for an earlier stream
                    // closes whichever stream is then registered for that type.
                    closeStream(msg.obj.toString());
                }
                break;
            }
        }
    }

    @Override
    public final void enqueue(LogPacket packet) {
        Message message = Message.obtain();
        message.obj = packet;
        message.what = 0;
        sendMessage(message);
    }

    @Override
    public final void moveToStore(File file) {
        LogPacket packet = FileHelper.loadPacket(file.getName());
        if (null == packet) {
            CacheManager.getInstance().discardFile(file);
            return;
        }

        if (loadRecord(packet, file) && null != packet.body && packet.body.length > 0) {

            String fileName = FileHelper.fileName(packet);
            File storeDir = FileUtils.getStoreDir(ControllerCenter.getGlobalEnvStruct().mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid());
            File target = new File(storeDir, fileName);

            FileHelper.writeFile(target, packet.body);

            FileHelper.deleteFile(file);
        } else {
            CacheManager.getInstance().discardFile(file);
        }
    }

    @Override
    public final void scheduleClose(@NonNull final String typeName) {
        if (!TextUtils.isEmpty(typeName)) {
            Message message = Message.obtain();
            message.obj = typeName;
            message.what = 1;
            sendMessage(message);
        }
    }

    /**
     * Defaults to 60 s. A config value under a fixed prefix plus the type name is read as seconds
     * with a 1 s floor: "30" gives 30000 ms, "0" gives 1000 ms, and a non-numeric value is logged
     * and the default kept.
     */
    private static long getFlushIntervalMs(String typeName) {
        long delayMs = 60000L;
        Map<String, String> configMap = ConfigRefreshManager.getInstance().getConfigMap();

        String cfgKey = decode(28, 53, 7390) + typeName;
        if (configMap.containsKey(cfgKey)) {
            String value = configMap.get(cfgKey);
            if (!TextUtils.isEmpty(value)) {
                try {
                    delayMs = Math.max(Long.parseLong(value) * 1000L, 1000L);
                } catch (Throwable e) {
                    Log.e(decode(53, 62, 3223), decode(62, 86, 3097), e);
                }
            }
        }
        return delayMs;
    }

    /**
     * Flushes, closes and moves the file to the store. The finally block removes the entry and
     * updates the monitor even if the move throws, so the next write for this type opens a fresh
     * file.
     */
    private void closeStream(String typeName) {
        if (cacheStreams.containsKey(typeName)) {
            CacheFileStream stream = cacheStreams.get(typeName);
            if (null != stream) {
                try {
                    stream.flush();

                    FileHelper.close(stream);

                    moveToStore(stream.file);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    cacheStreams.remove(typeName);
                    if (!decode(88, 90, 7130).equalsIgnoreCase(typeName)) {
                        MetricsCenter.getInstance().streamMonitor.onStreamClosed();
                    }
                }
            }
        }
    }

    // 按区间与密钥解码字符串表中的字符串
    private static String decode(int start, int end, int key) {
        // Yields end − start chars, each being the table entry in [start, end) XORed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Keeps its target file so closeStream can pass it to moveToStore; createdAt holds the
     * construction time in epoch milliseconds.
     */
    static final class CacheFileStream extends FileOutputStream {

        long createdAt;
        File file;

        CacheFileStream(@NonNull File file) throws FileNotFoundException {
            super(file);
            this.file = file;
            this.createdAt = System.currentTimeMillis();
        }
    }
}
