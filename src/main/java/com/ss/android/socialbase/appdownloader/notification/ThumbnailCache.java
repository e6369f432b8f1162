/*
 * Holds a process-wide cache of small bitmaps keyed by an integer id. loadBitmap starts a download
 * on the IO executor only when the id has no cached bitmap, reads the whole body into memory,
 * decodes it once for its size and once scaled toward a 44dp square, and stores the result.
 * getBitmap reads the cache. Both use the single instance from getInstance and lock on
 * bitmapCache, whose access-ordered map drops the least recently used entry once more than eight
 * are held.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.network.HttpConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ThumbnailCache {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ThumbnailCache instance = null;

    private LruCache<Integer, Bitmap> bitmapCache = null;
    /**
     * Caps the cache at 8 entries; maxSize / 2 = 4 is only the map's starting capacity, which
     * grows as needed.
     */
    private static int maxSize = 8;

    private ThumbnailCache() {
        bitmapCache = new LruCache<>(maxSize, maxSize / 2);
    }

    /**
     * Returns 1 when the source fits in the target, else the smaller of the rounded ratios; e.g.
     * 400x300 into 88x88 gives round(4.55)=5 and round(3.41)=3, so 3, leaving the wider side above
     * target.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        // 源图片的高度和宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            // 计算出实际宽高和目标宽高的比率
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.min(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }

    /**
     * Reads until read returns -1, holding the whole body in memory; the input stream is left open
     * for the caller to close.
     */
    private static ByteArrayOutputStream readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) > -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.flush();
        return outSteam;
    }

    public void loadBitmap(final int posId, final String urlStr) {
        // An empty URL or an id that already has a non-null bitmap means no download is started.
        if (!TextUtils.isEmpty(urlStr) && null == getBitmap(posId)) {
            DownloadConfig.getIoExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    ByteArrayOutputStream outSteam01 = null;
                    ByteArrayInputStream bs01 = null;
                    ByteArrayInputStream bs02 = null;
                    try {
                        HttpConnection connection = DownloadConfig.connect(true, 0, urlStr, null);
                        // A null connection leaves the cache unchanged.
                        if (connection != null) {
                            inputStream = connection.getInputStream();
                            outSteam01 = readStream(inputStream);
                            // Two streams over the same bytes are needed because the bounds-only
                            // decode consumes the first one.
                            bs01 = new ByteArrayInputStream(outSteam01.toByteArray());
                            bs02 = new ByteArrayInputStream(outSteam01.toByteArray());
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            // With inJustDecodeBounds set, decodeStream only fills outWidth and
                            // outHeight; bitmapSrc is not used.
                            Bitmap bitmapSrc = BitmapFactory.decodeStream(bs01, null, opts);
                            int width = opts.outWidth;  //获取图片的原始宽度
                            int height = opts.outHeight; //获取图片原始高度
                            // Target side is 44dp converted to pixels for the current display.
                            int size = DownloadUtils.dip2Px(DownloadConfig.getAppContext(), 44);
                            int be = calculateInSampleSize(size, size, opts);
                            opts.inSampleSize = be;
                            //设置好缩放比例后，加载图片进内容；
                            opts.inJustDecodeBounds = false;
                            // If the bytes do not decode, null is stored; getBitmap then returns
                            // null, so a later loadBitmap for the same id downloads again.
                            Bitmap bitmapEncoder = BitmapFactory.decodeStream(bs02, null, opts);
                            synchronized (bitmapCache) {
                                bitmapCache.put(posId, bitmapEncoder);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, leaving no entry for the id.
                        e.printStackTrace();
                    } finally {
                        // All four streams are closed whether the load succeeded or failed.
                        com.ss.android.socialbase.downloader.utils.DownloadUtils.closeQuietly(inputStream, outSteam01, bs01, bs02);
                    }
                }
            });
        }
    }


    /**
     * get on an access-ordered LinkedHashMap moves the entry to the end, so even reads are done
     * under the lock.
     */
    public Bitmap getBitmap(int posId) {
        synchronized (bitmapCache) {
            return bitmapCache.get(posId);
        }
    }

    private static class LruCache<K, T> extends LinkedHashMap<K, T> {

        final int maxEntries;

        public LruCache(int maxEntries, int capacity) {
            // The third argument true orders entries by last access, which is what makes the
            // eviction least recently used.
            super(capacity, 0.75f, true);
            this.maxEntries = maxEntries;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
            // Checked after each insert; with a limit of 8, the ninth distinct id evicts the entry
            // touched longest ago.
            return size() > maxEntries;
        }
    }

}
