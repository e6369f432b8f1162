/*
 * Keeps a small in-memory LRU cache of compliance icons, keyed by the same id used for the app
 * info. Callers either ask for a bitmap with a callback or start a fetch with loadBitmapAsync. A
 * fetch downloads the icon on a background step, decodes it scaled toward a 60 dp square, reports
 * its sizes and caches it. A second step then passes the result to the one callback waiting for
 * that id. Callbacks are held by soft reference, so a callback that is no longer referenced
 * elsewhere can be dropped without being run.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.AsyncChain;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.LruCache;
import com.ss.android.socialbase.downloader.network.HttpConnection;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds at most 8 bitmaps, going by the sizes passed to the LruCache constructor.
 */
public class AdImageCache extends LruCache<Long, Bitmap> {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static AdImageCache getInstance() {
        return AdImageCacheHolder.instance;
    }

    private static class AdImageCacheHolder {
        private static AdImageCache instance = new AdImageCache();
    }

    /**
     * Allows one pending callback per id; a second requestBitmap for the same id replaces the
     * first before it fires.
     */
    private final Map<Long, SoftReference<BitmapCallback>> pendingCallbacks = new HashMap<>();

    private AdImageCache() {
        super(8, 8);
    }

    /**
     * Synchronized because the background fetch step writes to the cache while callers read it.
     */
    @Override
    public synchronized Bitmap get(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized Bitmap put(Long key, Bitmap value) {
        return super.put(key, value);
    }

    /**
     * Calls back at once when the bitmap is already cached; otherwise the callback waits until the
     * next loadBitmapAsync for that id completes.
     */
    public void requestBitmap(long id, @NonNull BitmapCallback action) {
        if (get(id) != null) {
            action.onBitmapReady(get(id));
        } else {
            pendingCallbacks.put(id, new SoftReference<>(action));
        }
    }

    /**
     * Example: a 600x300 source with a 150 px target gives a height ratio of round(2.0) = 2 and a
     * width ratio of round(4.0) = 4, so the sample size is 2; a source no larger than the target
     * in either dimension stays at 1.
     */
    private static int calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Called both on a cache hit and after app info is parsed; a cached icon is delivered straight
     * to any waiting callback without another download.
     */
    public void loadBitmapAsync(long adId, long downloadId, String iconUrl) {
        if (get(adId) != null) {
            final SoftReference<BitmapCallback> remove = pendingCallbacks.remove(adId);
            if (remove != null && remove.get() != null) {
                remove.get().onBitmapReady(get(adId));
            }
        } else {
            if (TextUtils.isEmpty(iconUrl)) {
                // Status 12 records that there was no icon URL to fetch, and no callback is run.
                ComplianceEventReporter.sendStatusById(12, downloadId);
                return;
            }
            AsyncChain.start(new AsyncChain.Step<Object, Object>() {
                private static short[] $ = {};

                @Override
                public Object apply(Object ignore) {

                    InputStream inputStream = null;
                    try {
                        final HttpConnection connection = DownloadConfig.connect(true, 0, iconUrl, null);
                        if (connection != null) {
                            inputStream = new BufferedInputStream(connection.getInputStream());
                            // Marking the stream lets it be rewound after the bounds-only pass, so
                            // the same bytes can then be decoded in full.
                            inputStream.mark(inputStream.available());
                        } else {
                            return null;
                        }
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass fills in only outWidth and outHeight and allocates no
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);

                        final int width = options.outWidth;
                        final int height = options.outHeight;

                        // The target is 60 dp converted to pixels on this device and is used for
                        // both width and height.
                        final int reqSize = AppUtils.dpToPx(AdDownloadGlobals.getContext(),60.f);
                        // Calculate inSampleSize
                        options.inSampleSize = calculateInSampleSize(reqSize, reqSize, options);

                        // Decode bitmap with inSampleSize set
                        options.inJustDecodeBounds = false;
                        inputStream.reset();
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                        final JSONObject extra = new JSONObject();
                        try {
                            extra.putOpt($(0, 17, 6256), $(17, 28, 481));
                            extra.putOpt($(28, 41, 5770), width);
                            extra.putOpt($(41, 54, 5588), height);
                            // The decoded byte count is -1 when decoding produced no bitmap; the
                            // reported width and height are those of the original image, before
                            // scaling.
                            extra.putOpt($(54, 62, 9831), bitmap == null ? -1 : bitmap.getByteCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AdEventReporter.getInstance().sendEventById($(62, 78, 9609), extra, downloadId);
                        AdImageCache.this.put(adId, bitmap);
                    } catch (Exception e) {
                        AdErrorLogger.getInstance().reportException(e, $(78, 100, 6861));
                    } finally {
                        DownloadUtils.closeQuietly(inputStream);
                    }
                    return null;
                }

                private static String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) ($[start + i] ^ key);
                    }
                    return new String(chars);
                }
            }, null).then(new AsyncChain.Step<Object, Object>() {
                @Override
                public Object apply(Object ignore) {
                    // Runs after the fetch even if it failed, so the waiting callback may receive
                    // null from get.
                    final SoftReference<BitmapCallback> remove = pendingCallbacks.remove(adId);
                    if (remove != null && remove.get() != null) {
                        remove.get().onBitmapReady(get(adId));
                    }
                    return null;
                }
            }).execute();
        }

    }
}
