/*
 * Process-wide holder of three lazily created executors: an async pool, a download pool and a
 * scheduled pool. The async and download pools have no core threads, no upper thread limit and a
 * SynchronousQueue, so each task goes to an idle thread or a new one, and idle threads exit after
 * 30 seconds. Callers queue work with postToAsyncPool, postToDownloadPool or scheduleDelayed, or
 * use executeOn*, which can run a task inline when the caller is off the main thread.
 * clearAllDownloadData uses the async pool to empty a fixed list of preference files and clear
 * every download record held by the engine's DownloadManagerImpl.
 */
package com.ss.android.downloadlib;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadBinderSource;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.DownloadManagerImpl;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.task.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadManager
{
    /**
     * Character codes for the suffixes appended to each pool's thread-name prefix: slice 0 to 14
     * for async, 14 to 27 for download and 27 to 47 for scheduled.
     */
    private static short[] ENCODED = {6367, 6321, 6306, 6311, 6310, 6298, 6272, 6295, 6291, 6294, 6306, 6301, 6301, 6302,
            3892, 3920, 3926, 3917, 3953, 3947, 3964, 3960, 3965, 3913, 3958, 3958, 3957, 5743, 5649, 5665, 5674, 5671,
            5670, 5687, 5678, 5671, 5670, 5654, 5674, 5680, 5671, 5667, 5670, 5650, 5677, 5677, 5678};
    /**
     * Each pool field stays null until its getter first runs, and from then on the getter returns
     * that same executor.
     */
    private ExecutorService asyncPool;
    private ExecutorService downloadPool;
    private ScheduledExecutorService scheduledPool;
    
    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private DownloadThreadManager() {
    }
    
    /**
     * The holder's static initializer runs when getInstance first touches it, so the instance is
     * built once, on first use.
     */
    public static DownloadThreadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    // Clears the listed preference files and every cached download record.
    public void clearAllDownloadData() {
        // The clearing runs on the async pool, so the calling thread returns at once.
        this.postToAsyncPool(new Runnable() {
            // Character codes for the thirteen preference file names, one slice per decode call in
            // run.
            private final short[] encoded = {-23923, -23922, -23903, -23905, -23910, -23903, -23910, -23919, -23927, -23920,
                    -23918, -23919, -23905, -23910, -23903, -23909, -23928, -23909, -23920, -23926, -17737, -17740,
                    -17765, -17760, -17749, -17741, -17750, -17752, -17749, -17755, -17760, -17765, -17758, -17747,
                    -17750, -17747, -17737, -17748, -17765, -17753, -17755, -17753, -17748, -17759, -21064, -21061,
                    -21100, -21073, -21074, -21081, -21078, -21070, -21100, -21084, -21061, -21074, -21063, -21078,
                    -21057, -21086, -21084, -21083, -21100, -21086, -21083, -21075, -21084, -19524, -19521, -19568,
                    -19525, -19525, -19541, -19552, -19528, -19551, -19549, -19552, -19538, -19541, -19542, -19523,
                    -19568, -19550, -19541, -19462, -17483, -17482, -17511, -17496, -17497, -17493, -17501, -17511,
                    -17489, -17496, -17483, -17486, -17497, -17494, -17494, -17501, -17502, -17511, -17497, -17482,
                    -17482, -24135, -24131, -24153, -24137, -24181, -24137, -24133, -24134, -24142, -24131, -24141,
                    -22156, -22153, -22184, -22170, -22173, -22184, -22162, -22167, -22156, -22157, -22170, -22165,
                    -22165, -22184, -22171, -22170, -22172, -22164, -22184, -22173, -22162, -22170, -22165, -22168,
                    -22176, -21802, -21803, -21766, -21807, -21807, -21823, -21814, -21806, -21813, -21815, -21814,
                    -21820, -21823, -21824, -21801, -21766, -21818, -21815, -21824, -21820, -21813, -24498, -24499,
                    -24478, -24494, -24497, -24487, -24488, -24497, -24478, -24487, -24494, -24502, -24493, -24495,
                    -24494, -24484, -24487, -25006, -25007, -24962, -25024, -24962, -25021, -24962, -25022, -21622,
                    -21623, -21594, -21608, -21615, -21594, -21606, -21610, -21609, -21601, -21616, -21602, -17027,
                    -17026, -17071, -17046, -17055, -17031, -17056, -17054, -17055, -17041, -17046, -17071, -17049,
                    -17056, -17048, -17055, -25899, -25898, -25863, -25913, -25898, -25898, -25918, -25911, -25903,
                    -25912, -25910, -25911, -25913, -25918, -25917, -25900};

            @Override
            public void run() {
                // Holds the same class lock the pool getters use while creating executors, so two
                // clears cannot overlap.
                synchronized (DownloadThreadManager.class) {
                    try {
                        for (final String s : new String[] { decode(0, 20, -23810), decode(20, 44, -17724), decode(44, 67, -21045), decode(67, 86, -19505), decode(86, 107, -17466), decode(107, 118, -24108), decode(118, 143, -22265), decode(143, 164, -21851), decode(164, 181, -24515), decode(181, 189, -25055), decode(189, 201, -21511), decode(201, 217, -17138), decode(217, 233, -25946) }) {
                            // Mode 0 is Context.MODE_PRIVATE; apply writes the cleared file in the
                            // background.
                            final SharedPreferences sharedPreferences = AdDownloadGlobals.getContext().getSharedPreferences(s, 0);
                            if (sharedPreferences != null) {
                                sharedPreferences.edit().clear().apply();
                            }
                        }
                        final DownloadBinderSource binderSource = DownloadConfig.getBinderSource();
                        // Download records are cleared only when the binder source is a
                        // DownloadManagerImpl; with any other source only the preference files are
                        // emptied.
                        if (binderSource instanceof DownloadManagerImpl) {
                            final SparseArray<DownloadInfo> downloadInfos = ((DownloadManagerImpl)binderSource).getDownloadCache().getDownloadInfoMap();
                            // Walking from the last index means entries removed from this map
                            // during the loop do not shift the ones still to visit.
                            for (int i = downloadInfos.size() - 1; i >= 0; --i) {
                                final DownloadInfo downloadInfo = downloadInfos.get(downloadInfos.keyAt(i));
                                if (downloadInfo != null) {
                                    Downloader.getInstance(AdDownloadGlobals.getContext()).clearDownloadData(downloadInfo.getId());
                                }
                            }
                        }
                    }
                    catch (Throwable t) {}
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }
    
    /**
     * A null runnable is ignored. With runDirectly true on a background thread it runs inline; on
     * the main thread, or with runDirectly false, it is queued on the async pool.
     */
    public void executeOnAsyncPool(final Runnable runnable, final boolean runDirectly) {
        if (runnable == null) {
            return;
        }
        if (runDirectly && !AppUtils.isMainThread()) {
            runnable.run();
            return;
        }
        this.getAsyncPool().execute(runnable);
    }
    
    /**
     * Same rule as executeOnAsyncPool, but queued work goes to the download pool.
     */
    public void executeOnDownloadPool(final Runnable runnable, final boolean runDirectly) {
        if (runnable == null) {
            return;
        }
        if (runDirectly && !AppUtils.isMainThread()) {
            runnable.run();
            return;
        }
        this.getDownloadPool().execute(runnable);
    }
    
    public ExecutorService getAsyncPool() {
        if (this.asyncPool == null) {
            // Double-checked creation under the class lock, so concurrent first calls build one
            // pool.
            synchronized (DownloadThreadManager.class) {
                if (this.asyncPool == null) {
                    // Core size 0 and a SynchronousQueue mean no task waits in a queue: each one
                    // starts on an idle or newly created thread.
                    this.asyncPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory(DownloadExecutorFactory.class.getName() + decode(0, 14, 6386)));
                }
            }
        }
        return this.asyncPool;
    }
    
    public ExecutorService getDownloadPool() {
        if (this.downloadPool == null) {
            synchronized (DownloadThreadManager.class) {
                if (this.downloadPool == null) {
                    this.downloadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory(DownloadExecutorFactory.class.getName() + decode(14, 27, 3865)));
                }
            }
        }
        return this.downloadPool;
    }
    
    public ScheduledExecutorService getScheduledPool() {
        if (this.scheduledPool == null) {
            synchronized (DownloadThreadManager.class) {
                if (this.scheduledPool == null) {
                    // Core size 0; delayed tasks run on threads named with the scheduled suffix.
                    this.scheduledPool = new ScheduledThreadPoolExecutor(0, new NamedThreadFactory(DownloadExecutorFactory.class.getName() + decode(27, 47, 5698)));
                }
            }
        }
        return this.scheduledPool;
    }
    
    public void postToAsyncPool(final Runnable runnable) {
        this.executeOnAsyncPool(runnable, false);
    }
    
    public void postToDownloadPool(final Runnable runnable) {
        this.executeOnDownloadPool(runnable, false);
    }
    
    /**
     * Delay is in milliseconds. A failure to schedule, such as a rejection, is printed rather than
     * thrown, and the task then never runs.
     */
    public void scheduleDelayed(final Runnable runnable, final long delayMillis) {
        try {
            this.getScheduledPool().schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Decodes an XOR-masked slice of ENCODED.
    private static String decode(int start, int end, int key) {
        // end must not pass the length of ENCODED.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
    
    /**
     * Creates the singleton in a static initializer, which the JVM runs once when the holder is
     * first used.
     */
    private static class SingletonHolder
    {
        private static DownloadThreadManager INSTANCE;
        
        static {
            SingletonHolder.INSTANCE = new DownloadThreadManager();
        }
    }
}
