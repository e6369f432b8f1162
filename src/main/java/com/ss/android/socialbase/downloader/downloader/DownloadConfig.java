/*
 * Holds the downloader's process-wide configuration in static fields and hands out its shared
 * services. applyBuilder, or init through a default builder, copies each non-null part of a
 * DownloaderBuilder into these fields via configure. It then fills any gaps with default
 * implementations, registers a broadcast receiver and marks the registry initialized; coverBuilder
 * applies a builder again later. Most getters create their default lazily with double-checked
 * locking on the class, so they also work before setup. connect and createHeadConnection turn an
 * order code into a list of HTTP service types, time each attempt for the monitor, and move on to
 * the next service when one fails.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.constants.LifecycleEvent;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadGlobalCallback;
import com.ss.android.socialbase.downloader.depend.DownloadCompleteHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadLaunchHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadSettingsProvider;
import com.ss.android.socialbase.downloader.depend.ITaskEventListener;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.AbstractDownloadTaskManager;
import com.ss.android.socialbase.downloader.impls.RetryCountAdjuster;
import com.ss.android.socialbase.downloader.impls.SegmentOffsets;
import com.ss.android.socialbase.downloader.impls.DefaultChunkCntCalculator;
import com.ss.android.socialbase.downloader.impls.DownloadManagerImpl;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;
import com.ss.android.socialbase.downloader.impls.DownloadServiceManager;
import com.ss.android.socialbase.downloader.impls.OkHttpHeadService;
import com.ss.android.socialbase.downloader.impls.DownloadKeyGenerator;
import com.ss.android.socialbase.downloader.impls.DefaultServiceBridge;
import com.ss.android.socialbase.downloader.impls.DownloadTaskScheduler;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadEngineFactory;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.monitor.DownloadMonitorHelper;
import com.ss.android.socialbase.downloader.monitor.IDownloadMonitorCallback;
import com.ss.android.socialbase.downloader.monitor.IDownloadMonitorListener;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpResponseHead;
import com.ss.android.socialbase.downloader.network.IDownloadDns;
import com.ss.android.socialbase.downloader.network.IDownloadHeadHttpService;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.task.NamedThreadFactory;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONObject;

public class DownloadConfig {
    /**
     * Read and written from many threads without the class lock, so the lazily filled fields are
     * volatile. Their double-checked creation relies on this to publish fully built objects.
     */
    private static volatile IDownloadMonitorListener downloadMonitorListener;
    private static volatile IDownloadSettingsProvider settingsProvider;
    private static volatile IDownloadDns downloadDns;
    private static volatile IDownloadDns defaultDns;
    private static volatile DownloadNetworkDepend ttNetHandler;
    /**
     * Upper bound for parallel downloads. applyBuilder clamps it into 1..cpuPoolSize once the
     * builder has been applied.
     */
    private static int maxDownloadPoolSize;
    private static boolean httpServiceSet;
    /**
     * Set only when the builder supplies a non-zero value, so 0 means the builder never chose one.
     */
    private static int downloadExpSwitch;
    private static IDownloadExtraHandler extraHandler;
    private static IDownloadMonitorCallback monitorCallback;
    private static volatile Context appContext;
    private static volatile DownloadBinderSource binderSource;
    private static volatile IDownloadIdGenerator infoCache;
    private static volatile ChunkStrategy taskHandler;
    private static volatile DownloadFileInfo downloadFileInfo;
    private static volatile AbstractDownloadTaskManager taskManager;
    /**
     * The default service contract (a DownloadServiceManager) used when no entry supplies one.
     */
    private static volatile ServiceContract defaultService;
    /**
     * The service contract built by entry.createService(). It stays null until an Entry exists and
     * either applyBuilder or getEntryService creates it.
     */
    private static volatile ServiceContract entryService;
    private static volatile Entry entry;
    /**
     * Fallback Entry that useDefaultComponent installs only when no entry has been set.
     */
    private static volatile Entry defaultComponent;
    /**
     * Copy-on-write, so callers may iterate the list returned by getTaskEventListeners while
     * another thread adds to it, without locking.
     */
    private static final List<ProcessCallback> processCallbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static volatile IDownloadHttpService downloadHttpService;
    private static volatile IDownloadHeadHttpService httpHandler;
    private static volatile IDownloadHttpService defaultHttpService;
    private static volatile IDownloadHeadHttpService defaultHttpHandler;
    private static volatile WifiReserveHandler wifiReserveHandler;
    private static volatile ExecutorService cpuExecutor;
    private static volatile ExecutorService ioExecutor;
    private static volatile ExecutorService mixDefaultExecutor;
    private static volatile ExecutorService mixFrequentExecutor;
    private static volatile ExecutorService mixApkExecutor;
    private static volatile ExecutorService dbExecutor;
    private static volatile ExecutorService chunkExecutor;
    private static volatile ExecutorService okHttpDispatcherExecutor;
    private static volatile ChunkAdjustCalculator notificationHandler;
    private static volatile DownloadReceiver downloadReceiver;
    private static volatile IDownloadServiceBridge serviceBridge;
    private static volatile IDownloadMonitorConfig processor;
    /**
     * Table read only through decode. Each call takes the slice from start up to, but not
     * including, end, and XORs every element with that call's key to build one string.
     */
    private static short[] encodedStrings = {2064, 2063, 2063, 2064, 3966, 3939, 3949, 2914, 2916, 2913, 2913, 2942, 2915, 2917,
            2908, 2916, 2941, 2917, 2936, 2881, 2915, 2942, 2930, 2859, 2859, 2860, 4001, 4014, 4004, 4018, 4015, 4009,
            4004, 4078, 4014, 4005, 4020, 4078, 4003, 4015, 4014, 4014, 4078, 3971, 3983, 3982, 3982, 3973, 3971, 3988,
            3977, 3990, 3977, 3988, 3993, 3999, 3971, 3976, 3969, 3982, 3975, 3973, 7178, 7190, 7190, 7186, 7217, 7175,
            7184, 7188, 7179, 7169, 7175, 7234, 7180, 7181, 7190, 7234, 7175, 7194, 7179, 7185, 7190, 7246, 7234, 7180,
            7175, 7190, 7214, 7179, 7168, 7234, 7263, 7234, 1591, 1589, 1572, 3920, 3922, 3907, 6564, 6564, 6536, 6579,
            6536, 6565, 6578, 6566, 6562, 6578, 6564, 6563, 6536, 6591, 6584, 6564, 6563, 6536, 6590, 6567, 6536, 6630,
            6630, 6627, 5001, 5006, 5004, 5006, 4997, 5079, 5079, 4997, 5017, 5017, 5021, 5069, 5000, 5013, 5006, 5000,
            5021, 5017, 4996, 4994, 4995, 5069, 5086, 5085, 5081, 5057, 5069, 5017, 4997, 5023, 4994, 5018, 5069, 5000,
            5013, 5006, 5000, 5021, 4996, 5017, 4994, 4995, 5057, 5069, 4995, 4994, 5017, 5069, 5023, 5000, 5017, 5023,
            5012, 5069, 5537, 5514, 5522, 5515, 5513, 5514, 5508, 5505, 5542, 5514, 5512, 5525, 5514, 5515, 5504, 5515,
            5521, 5544, 5508, 5515, 5508, 5506, 5504, 5527, 8556, 8544, 8546, 8575, 8544, 8545, 8554, 8545, 8571, 8495,
            8551, 8558, 8572, 8495, 8550, 8545, 8550, 8571, 2394, 2375, 2377, 1538, 1556, 1541, 1592, 1567, 1557, 1556,
            1537, 1556, 1567, 1557, 1556, 1567, 1541, 1570, 1556, 1539, 1543, 1560, 1554, 1556, 1586, 1539, 1556, 1552,
            1541, 1566, 1539, 1611, 1611, 1554, 1539, 1556, 1552, 1541, 1566, 1539, 1612, 8284, 8256, 8256, 8260, 8295,
            8273, 8262, 8258, 8285, 8279, 8273, 8212, 8282, 8283, 8256, 8212, 8273, 8268, 8285, 8263, 8256, 8216, 8212,
            8282, 8273, 8256, 8312, 8285, 8278, 8212, 8201, 8212, 2971, 2966, 2962, 2967, 2016, 2029, 2025, 2028, 3238,
            3242, 3240, 3307, 3254, 3254, 3307, 3236, 3243, 3233, 3255, 3242, 3244, 3233, 3307, 3233, 3242, 3250, 3243,
            3241, 3242, 3236, 3233, 3232, 3255, 3307, 3236, 3238, 3249, 3244, 3242, 3243, 3307, 3208, 3216, 3209, 3217,
            3212, 3226, 3221, 3223, 3210, 3206, 3200, 3222, 3222, 3226, 3211, 3210, 3217, 3212, 3203, 3228, 7069, 7065,
            7047, 7066, 7053, 7046, 7089, 7040, 7041, 7066, 7089, 7055, 7067, 7066, 7041, 7089, 7052, 7041, 7041, 7066,
            7089, 7069, 7051, 7068, 7064, 7047, 7053, 7051, 8115, 8088, 8064, 8089, 8091, 8088, 8086, 8083, 8099, 8095,
            8069, 8082, 8086, 8083, 8103, 8088, 8088, 8091, 8154, 8084, 8071, 8066, 8154, 8081, 8094, 8079, 8082, 8083,
            325, 366, 374, 367, 365, 366, 352, 357, 341, 361, 371, 356, 352, 357, 337, 366, 366, 365, 300, 364, 360,
            377, 300, 359, 360, 377, 356, 357, 5625, 5586, 5578, 5587, 5585, 5586, 5596, 5593, 5609, 5589, 5583, 5592,
            5596, 5593, 5613, 5586, 5586, 5585, 5520, 5598, 5589, 5576, 5587, 5590, 5520, 5595, 5588, 5573, 5592, 5593,
            3852, 3879, 3903, 3878, 3876, 3879, 3881, 3884, 3868, 3872, 3898, 3885, 3881, 3884, 3864, 3879, 3879, 3876,
            3941, 3884, 3882, 3941, 3886, 3873, 3888, 3885, 3884};
    /**
     * Appended to under its own monitor by addLaunchHandler; getLaunchHandlers returns this same
     * list rather than a copy.
     */
    private static volatile List<IDownloadLaunchHandler> launchHandlers = new ArrayList<>();
    /**
     * Becomes true once the builder asks for an independent process or startDownloadService
     * succeeds in setting it. startDownloadService resets it to false if starting the service
     * throws.
     */
    private static volatile boolean multiProcess = false;
    private static volatile OkHttpClient okHttpClient = null;
    /**
     * Filled at most once by addCompleteHandlers. While it holds anything, later handler lists are
     * ignored.
     */
    private static final List<DownloadCompleteHandler> completeHandlers = new ArrayList<>();
    /**
     * Guards registerDownloadReceiver and unregisterDownloadReceiver so the receiver is never
     * registered twice or unregistered when it is not registered.
     */
    private static boolean receiverRegistered = false;
    /**
     * Threads for the CPU pool: one more than the available processors, for example 8 processors
     * give 9.
     */
    private static final int cpuPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * The chunk pool is larger, twice the processors plus one: 8 processors give 17 threads.
     */
    private static final int chunkPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private static final int mixDefaultPoolSize = DownloadConfig.cpuPoolSize;
    private static final int dbPoolSize = DownloadConfig.cpuPoolSize;
    /**
     * Default write buffer of 8192 bytes. configure replaces it only with a builder value above
     * 1024.
     */
    private static int writeBufferSize = 8192;
    /**
     * Guarded by synchronizing on the list itself. dispatchLifecycleEvent empties it after a STOP
     * event.
     */
    private static final List<DownloadGlobalCallback> globalCallbacks = new ArrayList<>();
    private static final List<ITaskEventListener> taskEventListeners = new ArrayList<>();
    private static boolean autoRefreshUnSuccessTask = true;
    private static boolean settingFlag = false;
    /**
     * Set at the end of applyBuilder. Once true, applyBuilder and init do nothing, and only
     * coverBuilder can change the configuration.
     */
    private static volatile boolean initialized = false;

    /**
     * Double-checked lazy creation: the unlocked read keeps the common path cheap, and the second
     * check under the class lock ensures only one DownloadTaskScheduler is ever stored.
     */
    public static AbstractDownloadTaskManager getTaskManager() {
        if (taskManager == null) {
            synchronized (DownloadConfig.class) {
                if (taskManager == null) {
                    taskManager = new DownloadTaskScheduler();
                }
            }
        }
        return taskManager;
    }

    public static ExecutorService getDbExecutor() {
        if (dbExecutor == null) {
            synchronized (DownloadConfig.class) {
                if (dbExecutor == null) {
                    // Fixed-size pool of dbPoolSize threads with an unbounded queue, so extra work
                    // waits rather than being rejected. allowCoreThreadTimeOut lets even the core
                    // threads stop after 15 idle seconds.
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(dbPoolSize, dbPoolSize, 15L,
                            TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            new NamedThreadFactory(decode(468, 495, 3912), true));
                    try {
                        // Failures here are caught and printed, so the pool is still stored, just
                        // without core threads timing out.
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    dbExecutor = threadPoolExecutor;
                }
            }
        }
        return dbExecutor;
    }

    /**
     * One-time setup. A second call only logs and leaves every setting as it is; use coverBuilder
     * to apply a builder again.
     */
    public static synchronized void applyBuilder(DownloaderBuilder downloaderBuilder) {
        // A repeat call logs an error and returns before configure, so nothing the second builder
        // holds is applied.
        if (initialized) {
            DownloadLogger.error(decode(178, 202, 5605), decode(202, 220, 8463));
        } else {
            // Captured before configure, because configure may set multiProcess. The comparison
            // below then starts the separate processor only when this builder is what switched
            // multi-process mode on.
            boolean wasMultiProcess = multiProcess;
            configure(downloaderBuilder);
            // Each default below is created only if configure left the field empty, so
            // builder-supplied parts always win.
            if (binderSource == null) {
                binderSource = new DownloadManagerImpl();
            }
            if (defaultService == null) {
                defaultService = new DownloadServiceManager();
            }
            // Built eagerly only when an Entry is already known, either set earlier or installed
            // by configure through useDefaultComponent.
            if (entryService == null && entry != null) {
                entryService = entry.createService();
            }
            if (infoCache == null) {
                infoCache = new DownloadKeyGenerator();
            }
            if (taskManager == null) {
                taskManager = new DownloadTaskScheduler();
            }
            if (taskHandler == null) {
                taskHandler = new DefaultChunkCntCalculator();
            }
            if (notificationHandler == null) {
                notificationHandler = new RetryCountAdjuster();
            }
            if (serviceBridge == null) {
                serviceBridge = new DefaultServiceBridge();
            }
            // Clamps the pool size into 1..cpuPoolSize. With 8 processors cpuPoolSize is 9, so a
            // builder value of 20 becomes 9 and an unset 0 also becomes 9.
            if (maxDownloadPoolSize <= 0 || maxDownloadPoolSize > cpuPoolSize) {
                maxDownloadPoolSize = cpuPoolSize;
            }
            // Needs appContext, which configure sets from the builder. If registration throws, the
            // error is printed and receiverRegistered stays false.
            registerDownloadReceiver();
            // Starts the download processor's service only on the false-to-true transition and
            // only outside the downloader's own process. Otherwise the current process name is
            // looked up, on the IO executor when called from the main thread so the main thread
            // does not wait on it.
            if (multiProcess && !wasMultiProcess && !DownloadUtils.isDownloaderProcess()) {
                DownloadEngineFactory.getProcessor(true).startService();
            } else if (DownloadUtils.isMainThread()) {
                ExecutorService service = getIoExecutor();
                if (service != null) {
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            Context context = DownloadConfig.getAppContext();
                            if (context != null) {
                                DownloadUtils.getCurrentProcessName(context);
                            }
                        }
                    });
                }
            } else {
                Context context = getAppContext();
                if (context != null) {
                    DownloadUtils.getCurrentProcessName(context);
                }
            }
            // Runs before initialized is set, so the constants are filled by the time any caller
            // sees isInitialized return true.
            initDownloadConstants();
            initialized = true;
        }
    }

    /**
     * One HEAD-style request on a single service type. Type 1 uses the configured head service
     * (httpHandler); any other type uses the default OkHttpHeadService. When monitor is true, the
     * elapsed time is reported on both success and failure.
     */
    private static HttpResponseHead requestWithMonitor(String url, List<HttpHeader> headers,
            int serviceType, boolean monitor, DownloadInfo info) throws BaseException, IOException {
        IDownloadHeadHttpService headService;
        if (serviceType == 1) {
            headService = getHttpHandler();
        } else {
            headService = getDefaultHttpHandler();
        }
        // Type 1 may have no configured head service. That case becomes BaseException 1022, and
        // createHeadConnection treats it like any other failure and tries the next type.
        if (headService == null) {
            throw new BaseException(1022, new IOException(decode(261, 293, 8244) + serviceType));
        }
        // Stays 0 when monitor is false, because no report is made in that case.
        long startTime = 0L;
        HttpResponseHead connection;
        try {
            if (monitor) {
                startTime = System.currentTimeMillis();
            }
            connection = headService.downloadHead(url, headers);
        } catch (Throwable th) {
            if (monitor) {
                // On failure the report gets no connection. The exception is passed only when it
                // is an IOException; otherwise null is passed.
                DownloadMonitorHelper.reportNetworkError(null, url, null, System.currentTimeMillis() - startTime,
                        decode(297, 301, 1928), serviceType, th instanceof IOException ? (IOException) th : null,
                        info);
            }
            // Rethrows the original throwable unchanged, so the caller sees the exact failure.
            throw rethrow(th);
        }
        if (monitor) {
            DownloadMonitorHelper.reportNetworkError(connection, url, null, System.currentTimeMillis() - startTime,
                    decode(293, 297, 3059), serviceType, null, info);
        }
        return connection;
    }

    /**
     * The runnable runs inline only when the caller allows it and is off the main thread. In every
     * other case it goes to the IO executor, so work never runs inline on the main thread. A null
     * runnable is ignored.
     */
    public static void executeOnDownload(Runnable runnable, boolean fromCurrentThread) {
        if (runnable != null) {
            if (fromCurrentThread && !DownloadUtils.isMainThread()) {
                runnable.run();
            } else {
                getIoExecutor().execute(runnable);
            }
        }
    }

    /**
     * Copies every non-null or non-zero builder part into the fields through the setters. Parts
     * the builder leaves empty keep their current value, which is why coverBuilder can change just
     * a few settings.
     */
    private static void configure(DownloaderBuilder downloaderBuilder) {
        if (downloaderBuilder != null) {
            if (downloaderBuilder.getContext() != null) {
                setAppContext(downloaderBuilder.getContext());
            }
            if (downloaderBuilder.getDownloadCache() != null) {
                setBinderSource(downloaderBuilder.getDownloadCache());
            }
            if (downloaderBuilder.getIdGenerator() != null) {
                setInfoCache(downloaderBuilder.getIdGenerator());
            }
            if (downloaderBuilder.getChunkCntCalculator() != null) {
                setTaskHandler(downloaderBuilder.getChunkCntCalculator());
            }
            if (downloaderBuilder.getNotificationClickCallback() != null) {
                setDownloadFileInfo(downloaderBuilder.getNotificationClickCallback());
            }
            // A value of 0 means unset. A negative value reaches setMaxDownloadPoolSize, which
            // ignores it.
            if (downloaderBuilder.getMaxDownloadPoolSize() != 0) {
                setMaxDownloadPoolSize(downloaderBuilder.getMaxDownloadPoolSize());
            }
            if (downloaderBuilder.getHttpService() != null) {
                setDownloadHttpService(downloaderBuilder.getHttpService());
            }
            if (downloaderBuilder.getHeadHttpService() != null) {
                setHttpHandler(downloaderBuilder.getHeadHttpService());
            }
            if (downloaderBuilder.getDownloadLaunchHandler() != null) {
                addLaunchHandler(downloaderBuilder.getDownloadLaunchHandler());
            }
            if (downloaderBuilder.getCPUThreadExecutor() != null) {
                setCpuExecutor(downloaderBuilder.getCPUThreadExecutor());
            }
            if (downloaderBuilder.getIOThreadExecutor() != null) {
                setIoExecutor(downloaderBuilder.getIOThreadExecutor());
            }
            if (downloaderBuilder.getMixDefaultDownloadExecutor() != null) {
                setMixDefaultExecutor(downloaderBuilder.getMixDefaultDownloadExecutor());
            }
            if (downloaderBuilder.getMixFrequentDownloadExecutor() != null) {
                setMixFrequentExecutor(downloaderBuilder.getMixFrequentDownloadExecutor());
            }
            if (downloaderBuilder.getMixApkDownloadExecutor() != null) {
                setMixApkExecutor(downloaderBuilder.getMixApkDownloadExecutor());
            }
            if (downloaderBuilder.getDBThreadExecutor() != null) {
                setDbExecutor(downloaderBuilder.getDBThreadExecutor());
            }
            if (downloaderBuilder.getChunkThreadExecutor() != null) {
                setChunkExecutor(downloaderBuilder.getChunkThreadExecutor());
            }
            if (downloaderBuilder.getOkHttpDispatcherExecutor() != null) {
                setOkHttpDispatcherExecutor(downloaderBuilder.getOkHttpDispatcherExecutor());
            }
            // Handlers are added only when the global list is still empty; see
            // addCompleteHandlers.
            if (!downloaderBuilder.getDownloadCompleteHandlers().isEmpty()) {
                addCompleteHandlers(downloaderBuilder.getDownloadCompleteHandlers());
            }
            if (downloaderBuilder.getMonitorConfig() != null) {
                processor = downloaderBuilder.getMonitorConfig();
            }
            // Values of 1024 or less are ignored, and the previous size (8192 by default) stays.
            if (downloaderBuilder.getWriteBufferSize() > 1024) {
                writeBufferSize = downloaderBuilder.getWriteBufferSize();
            }
            if (downloaderBuilder.getChunkAdjustCalculator() != null) {
                setNotificationHandler(downloaderBuilder.getChunkAdjustCalculator());
            }
            // Installs defaultComponent as entry if none is set yet. applyBuilder then uses the
            // entry to build entryService.
            if (downloaderBuilder.isDownloadInMultiProcess()) {
                multiProcess = true;
                useDefaultComponent();
            }
            if (downloaderBuilder.getDownloadExpSwitch() != 0) {
                downloadExpSwitch = downloaderBuilder.getDownloadExpSwitch();
            }
            if (downloaderBuilder.getDownloadSetting() != null) {
                setSettingsProvider(downloaderBuilder.getDownloadSetting());
            }
            if (downloaderBuilder.getDownloadDns() != null) {
                downloadDns = downloaderBuilder.getDownloadDns();
            }
            // Runs after the builder's own HTTP services were applied above, so a supplied
            // ttNetHandler decides the final services. When it is disabled, the defaults replace
            // any custom services set earlier in this call. The setters ignore nulls, so a null
            // from an enabled handler keeps the earlier service.
            if (downloaderBuilder.getTTNetHandler() != null) {
                ttNetHandler = downloaderBuilder.getTTNetHandler();
                if (ttNetHandler.isEnabled()) {
                    setDownloadHttpService(ttNetHandler.getHttpService());
                    setHttpHandler(ttNetHandler.getHttpRequester());
                } else {
                    setDownloadHttpService(getDefaultHttpService());
                    setHttpHandler(getDefaultHttpHandler());
                }
            }
            // Applied on every call, unlike the parts above, so each builder passed in overwrites
            // this flag.
            setAutoRefreshUnSuccessTask(downloaderBuilder.needAutoRefreshUnSuccessTask());
            if (downloaderBuilder.getDownloadMonitorListener() != null) {
                setDownloadMonitorListener(downloaderBuilder.getDownloadMonitorListener());
            }
        }
    }

    /**
     * Calls onStart for START and onStop for STOP on each registered callback; other events call
     * nothing. After STOP the list is emptied, so callbacks must register again to hear the next
     * START.
     */
    public static void dispatchLifecycleEvent(LifecycleEvent event) {
        synchronized (globalCallbacks) {
            for (DownloadGlobalCallback globalCallback : globalCallbacks) {
                if (globalCallback != null) {
                    if (event == LifecycleEvent.START) {
                        globalCallback.onStart();
                        continue;
                    }
                    if (event == LifecycleEvent.STOP) {
                        globalCallback.onStop();
                    }
                }
            }
            // Clearing inside the same lock means a callback added concurrently cannot be dropped
            // between the notifications and the clear.
            if (event == LifecycleEvent.STOP) {
                globalCallbacks.clear();
            }
        }
    }

    private static void setAutoRefreshUnSuccessTask(boolean refresh) {
        autoRefreshUnSuccessTask = refresh;
    }

    /**
     * Never returns null. Until setMonitorCallback supplies one, a callback that ignores every
     * event is created and kept.
     */
    @NonNull
    public static IDownloadMonitorCallback getMonitorCallback() {
        if (monitorCallback == null) {
            monitorCallback = new IDownloadMonitorCallback() {
                @Override
                public void onMonitorEvent(int logType, String service, JSONObject data) {}

                @Override
                public void onMonitorStatus(int logType, String service, JSONObject data) {}
            };
        }
        return monitorCallback;
    }

    /**
     * Opens a download connection, trying HTTP service types in the order resolveOrder gives. A
     * non-empty extHeader is added as an extra header and forces order 1, the default service
     * only. Otherwise a caller outside the main process gets order 2, the configured service only.
     * The first non-null connection wins. When every attempt fails, the last exception is thrown;
     * when all attempts return null without throwing, null is returned.
     */
    public static HttpConnection connect(boolean isMainProcess, int downloadId, String url,
            String extHeader, List<HttpHeader> chunkHeaders, int serviceOrder, boolean monitor, DownloadInfo info)
            throws Exception {
        List<HttpHeader> headers = chunkHeaders;
        if (!TextUtils.isEmpty(extHeader)) {
            if (headers == null) {
                // A null header list is replaced with a new list. A list passed in is extended in
                // place, so the caller's list gains the extra header.
                headers = new ArrayList<>();
            }
            headers.add(new HttpHeader(decode(100, 124, 6615), extHeader));
            serviceOrder = 1;
        } else if (!isMainProcess) {
            serviceOrder = 2;
        }
        Exception lastError = null;
        int[] serviceTypes = resolveOrder(serviceOrder);
        for (int serviceType : serviceTypes) {
            Exception error;
            try {
                HttpConnection connection = connectOnce(downloadId, url, extHeader, headers, serviceType,
                        monitor, info);
                if (connection != null) {
                    return connection;
                }
                // A null connection without an exception keeps the previous error, so an earlier
                // failure is not lost by a later empty result.
                error = lastError;
            } catch (Exception e) {
                error = e;
                // For an expired re-download whose not-modified error comes with a matching
                // header, trying another service would not help. The error is logged and thrown at
                // once, skipping the remaining service types.
                if (info != null && info.isExpiredRedownload() && DownloadUtils.isNotModifiedError(error)
                        && DownloadUtils.hasMatchingHeader(headers)) {
                    DownloadLogger.log(decode(124, 178, 5101) + error);
                    throw error;
                }
            }
            lastError = error;
        }
        if (lastError != null) {
            throw lastError;
        }
        return null;
    }

    private static void setMixFrequentExecutor(ExecutorService service) {
        if (service != null) {
            mixFrequentExecutor = service;
        }
    }

    /**
     * Notifies listeners while holding the list's lock, so a listener that adds or removes
     * listeners from another thread waits until the loop ends.
     */
    public static void notifyTaskEvent(DownloadTask task, int event) {
        synchronized (taskEventListeners) {
            for (ITaskEventListener listener : taskEventListeners) {
                if (listener != null) {
                    listener.onTaskEvent(task, event);
                }
            }
        }
    }

    /**
     * Builds the contract from entry on first use and keeps it. entry must be set before the first
     * call, since entry.createService() is called without a null check.
     */
    public static ServiceContract getEntryService() {
        if (entryService == null) {
            synchronized (DownloadConfig.class) {
                if (entryService == null) {
                    entryService = entry.createService();
                }
            }
        }
        return entryService;
    }

    /**
     * Ignores null. When the binder source is the default DownloadManagerImpl, setting a handler
     * also schedules that manager's delayed check.
     */
    public static synchronized void setWifiReserveHandler(WifiReserveHandler notifier) {
        if (notifier != null) {
            wifiReserveHandler = notifier;
            if (binderSource instanceof DownloadManagerImpl) {
                ((DownloadManagerImpl) binderSource).scheduleDelayedCheck();
            }
        }
    }

    /**
     * Accepts the handlers only while the list is still empty, so the first non-empty builder list
     * is kept and later lists are dropped.
     */
    private static void addCompleteHandlers(List<DownloadCompleteHandler> handlers) {
        if (completeHandlers.isEmpty()) {
            synchronized (completeHandlers) {
                completeHandlers.addAll(handlers);
            }
        }
    }

    /**
     * Same fallback as connect but for head requests: types come from resolveOrder, the first
     * non-null response is returned, and the last exception is thrown only when no type produced
     * one. Order 0 tries the configured head service and then the default OkHttp one.
     */
    public static HttpResponseHead createHeadConnection(String url, List<HttpHeader> headers, int serviceOrder,
            boolean monitor, DownloadInfo info) throws Exception {
        int[] serviceTypes = resolveOrder(serviceOrder);
        Exception error = null;
        for (int serviceType : serviceTypes) {
            try {
                HttpResponseHead connection = requestWithMonitor(url, headers, serviceType, monitor,
                        info);
                if (connection != null) {
                    return connection;
                }
            } catch (Exception e) {
                error = e;
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }

    public static ExecutorService getCpuExecutor() {
        if (cpuExecutor == null) {
            synchronized (DownloadConfig.class) {
                if (cpuExecutor == null) {
                    // CPU pool: cpuPoolSize fixed threads with an unbounded queue, and core
                    // threads that exit after 15 idle seconds. getIoExecutor also falls back to
                    // this pool.
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(cpuPoolSize, cpuPoolSize, 15L,
                            TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            new NamedThreadFactory(decode(382, 410, 8183), true));
                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    cpuExecutor = threadPoolExecutor;
                }
            }
        }
        return cpuExecutor;
    }

    public static IDownloadHttpService getDefaultHttpService() {
        if (defaultHttpService == null) {
            synchronized (DownloadConfig.class) {
                if (defaultHttpService == null) {
                    defaultHttpService = new OkHttpDownloadService();
                }
            }
        }
        return defaultHttpService;
    }

    public static DownloadBinderSource getBinderSource() {
        if (binderSource == null) {
            synchronized (DownloadConfig.class) {
                if (binderSource == null) {
                    binderSource = new DownloadManagerImpl();
                }
            }
        }
        return binderSource;
    }

    /**
     * Switches to multi-process mode once and then starts DownloadHandleService. The processor's
     * service is also started when not already in the downloader process. If anything throws,
     * multiProcess goes back to false so a later call can try again; the entry installed by
     * useDefaultComponent stays.
     */
    public static synchronized void startDownloadService() {
        if (!multiProcess) {
            multiProcess = true;
            useDefaultComponent();
            try {
                // getAppContext must already be set, by applyBuilder or setAppContext. Otherwise
                // creating the intent or starting the service fails inside the try.
                Intent intent = new Intent(getAppContext(), DownloadHandleService.class);
                intent.setAction(decode(301, 354, 3269));
                getAppContext().startService(intent);
                if (!DownloadUtils.isDownloaderProcess()) {
                    DownloadEngineFactory.getProcessor(true).startService();
                }
            } catch (Throwable th) {
                multiProcess = false;
                th.printStackTrace();
            }
        }
    }

    /**
     * Only the first non-null context is kept, stored as its application context.
     * ForegroundMonitor is initialized at that moment, and later calls change nothing.
     */
    public static synchronized void setAppContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            ForegroundMonitor.getInstance().init(appContext);
        }
    }

    /**
     * Logs whether an Entry is present before returning the same answer.
     */
    public static boolean hasEntry() {
        DownloadLogger.log(decode(4, 7, 3849),
                new StringBuilder().append(decode(7, 26, 2833)).append(entry != null).toString());
        return entry != null;
    }

    /**
     * Lazily creates a RetryCountAdjuster when the builder supplied no chunk-adjust calculator.
     */
    public static ChunkAdjustCalculator getNotificationHandler() {
        if (notificationHandler == null) {
            synchronized (DownloadConfig.class) {
                if (notificationHandler == null) {
                    notificationHandler = new RetryCountAdjuster();
                }
            }
        }
        return notificationHandler;
    }

    /** The retry delay when neither the task nor its info names one: none (SegmentOffsets of no list answers 0). */
    public static RetryDelayCalculator getDefaultRetryDelayCalculator() {
        return new SegmentOffsets(null);
    }

    /**
     * The contains check makes removing an unknown or null callback a no-op.
     */
    public static void removeGlobalCallback(DownloadGlobalCallback globalCallback) {
        synchronized (globalCallbacks) {
            if (globalCallback != null && globalCallbacks.contains(globalCallback)) {
                globalCallbacks.remove(globalCallback);
            }
        }
    }

    /**
     * Returns 0 for a null info; otherwise the id comes from its URL and save path through the id
     * generator.
     */
    public static int findDownloadId(DownloadInfo info) {
        return info == null ? 0 : findDownloadId(info.getUrl(), info.getSavePath());
    }

    /**
     * Fills the tags only while CUSTOM_ROM_KEY is empty, and CUSTOM_ROM_TYPE is always the upper
     * case of CUSTOM_ROM_KEY.
     */
    public static void initDownloadConstants() {
        if (TextUtils.isEmpty(DownloadConstants.CUSTOM_ROM_KEY)) {
            DownloadConstants.CUSTOM_ROM_KEY = decode(0, 4, 2175);
            DownloadConstants.CUSTOM_ROM_TYPE = DownloadConstants.CUSTOM_ROM_KEY.toUpperCase();
        }
    }

    /**
     * Reports whether setDownloadHttpService has ever left a non-null custom service in place.
     */
    public static synchronized boolean isHttpServiceSet() {
        return httpServiceSet;
    }

    public static IDownloadHeadHttpService getDefaultHttpHandler() {
        if (defaultHttpHandler == null) {
            synchronized (DownloadConfig.class) {
                if (defaultHttpHandler == null) {
                    defaultHttpHandler = new OkHttpHeadService();
                }
            }
        }
        return defaultHttpHandler;
    }

    public static ChunkStrategy getTaskHandler() {
        if (taskHandler == null) {
            synchronized (DownloadConfig.class) {
                if (taskHandler == null) {
                    taskHandler = new DefaultChunkCntCalculator();
                }
            }
        }
        return taskHandler;
    }

    /**
     * Runs configure again whether or not applyBuilder already ran. Unlike applyBuilder, it fills
     * no defaults and does not register the receiver.
     */
    public static synchronized void coverBuilder(DownloaderBuilder downloaderBuilder) {
        configure(downloaderBuilder);
    }

    /** A service started in a process of its own sets the registry up with the defaults when no builder has. */
    public static synchronized void init(Context context) {
        // Does nothing once initialized or when given a null context; otherwise applies a builder
        // that carries only the context.
        if (!initialized && context != null) {
            applyBuilder(new DownloaderBuilder(context));
        }
    }

    public static synchronized int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * One download request on a single service type. Type 1 uses the configured service, which may
     * be null; any other type uses the lazily created OkHttpDownloadService. A missing service
     * becomes BaseException 1022, with the type appended to its message.
     */
    private static HttpConnection connectOnce(int downloadId, String url, String extHeader,
            List<HttpHeader> chunkHeader, int serviceIndex, boolean monitor, DownloadInfo info)
            throws BaseException, IOException {
        IDownloadHttpService httpService;
        if (serviceIndex == 1) {
            httpService = getDownloadHttpService();
        } else {
            httpService = getDefaultHttpService();
        }
        if (httpService == null) {
            throw new BaseException(1022, new IOException(decode(62, 94, 7266) + serviceIndex));
        }
        long startTime = 0L;
        HttpConnection connection;
        try {
            if (monitor) {
                startTime = System.currentTimeMillis();
            }
            // The timing covers only this call. With monitor false, startTime stays 0 and nothing
            // is reported.
            connection = httpService.downloadWithConnection(downloadId, url, chunkHeader);
        } catch (Throwable th) {
            if (monitor) {
                DownloadMonitorHelper.reportNetworkError(null, url, extHeader, System.currentTimeMillis() - startTime,
                        decode(97, 100, 3895), serviceIndex, th instanceof IOException ? (IOException) th : null,
                        info);
            }
            // The throwable is rethrown unchanged. connect's catch then records it as the error
            // for this type before trying the next.
            throw rethrow(th);
        }
        if (monitor) {
            DownloadMonitorHelper.reportNetworkError(connection, url, extHeader, System.currentTimeMillis() - startTime,
                    decode(94, 97, 1616), serviceIndex, null, info);
        }
        return connection;
    }

    /**
     * New builder on each call: 30-second connect, read and write timeouts, retry on connection
     * failure, redirects followed and HTTP/1.1 only. A dispatcher executor set before this call
     * backs the OkHttp dispatcher.
     */
    public static OkHttpClient.Builder createOkHttpBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).followRedirects(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
        if (okHttpDispatcherExecutor != null) {
            builder.dispatcher(new Dispatcher(okHttpDispatcherExecutor));
        }
        return builder;
    }

    /**
     * Lazily wraps OkHttp's system DNS lookup, so a host resolves through the platform resolver
     * unless another IDownloadDns is used.
     */
    public static IDownloadDns getDefaultDns() {
        if (defaultDns == null) {
            synchronized (DownloadConfig.class) {
                if (defaultDns == null) {
                    defaultDns = new IDownloadDns() {
                        @Override
                        public List<InetAddress> lookup(String host) throws UnknownHostException {
                            return Dns.SYSTEM.lookup(host);
                        }
                    };
                }
            }
        }
        return defaultDns;
    }

    public static HttpConnection connect(boolean isMainProcess, int downloadId, String url,
            List<HttpHeader> chunkHeaders) throws Exception {
        // Order 0 (configured service first, then default), no extra header, no monitoring and no
        // info.
        return connect(isMainProcess, downloadId, url, null, chunkHeaders, 0, false, null);
    }

    /**
     * With no IO executor from the builder, IO work shares the CPU pool.
     */
    public static ExecutorService getIoExecutor() {
        return ioExecutor != null ? ioExecutor : getCpuExecutor();
    }

    public static void notifyTaskEventFinished(DownloadTask task, int event) {
        synchronized (taskEventListeners) {
            for (ITaskEventListener listener : taskEventListeners) {
                if (listener != null) {
                    listener.onTaskEventFinished(task, event);
                }
            }
        }
    }

    private static void setBinderSource(DownloadBinderSource binderSourceSet) {
        if (binderSourceSet != null) {
            binderSource = binderSourceSet;
        }
    }

    /**
     * Ignores null and keeps each callback only once, so adding the same callback twice does not
     * make it run twice per event.
     */
    public static void addGlobalCallback(DownloadGlobalCallback globalCallback) {
        synchronized (globalCallbacks) {
            if (globalCallback != null && !globalCallbacks.contains(globalCallback)) {
                globalCallbacks.add(globalCallback);
            }
        }
    }

    // Maps an order option to the service types to try, in sequence.
    private static int[] resolveOrder(int order) {
        int[] serviceTypes;
        // Order 1 gives the default service only, 2 the configured service only, and 3 default
        // then configured. Any other value, including 0, tries the configured service first and
        // falls back to the default.
        switch (order) {
            case 1:
                serviceTypes = new int[]{0};
                break;
            case 2:
                serviceTypes = new int[]{1};
                break;
            case 3:
                serviceTypes = new int[]{0, 1};
                break;
            default:
                serviceTypes = new int[]{1, 0};
                break;
        }
        return serviceTypes;
    }

    public static ExecutorService getMixDefaultExecutor() {
        if (mixDefaultExecutor == null) {
            synchronized (DownloadConfig.class) {
                if (mixDefaultExecutor == null) {
                    // Shared default for the mixed download pools; getMixFrequentExecutor and
                    // getMixApkExecutor fall back to it when no dedicated executor was set.
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(mixDefaultPoolSize,
                            mixDefaultPoolSize, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            new NamedThreadFactory(decode(410, 438, 257), true));
                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    mixDefaultExecutor = threadPoolExecutor;
                }
            }
        }
        return mixDefaultExecutor;
    }

    /**
     * May be null: no default is created here. connectOnce turns a null service into BaseException
     * 1022.
     */
    public static IDownloadHttpService getDownloadHttpService() {
        return downloadHttpService;
    }

    public static ExecutorService getMixFrequentExecutor() {
        return mixFrequentExecutor != null ? mixFrequentExecutor : getMixDefaultExecutor();
    }

    /**
     * Accepts null, and reloads DownloadSettings right away so the new provider's values take
     * effect; getSettingsJson falls back when the provider is null.
     */
    public static void setSettingsProvider(IDownloadSettingsProvider provider) {
        settingsProvider = provider;
        DownloadSettings.loadSettings();
    }

    /**
     * Chunk pool sized twice the processors plus one, with an unbounded queue and core threads
     * that exit after 15 idle seconds.
     */
    public static ExecutorService getChunkExecutor() {
        if (chunkExecutor == null) {
            synchronized (DownloadConfig.class) {
                if (chunkExecutor == null) {
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(chunkPoolSize, chunkPoolSize, 15L,
                            TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            new NamedThreadFactory(decode(438, 468, 5565), true));
                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    chunkExecutor = threadPoolExecutor;
                }
            }
        }
        return chunkExecutor;
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public static ServiceContract getDefaultService() {
        if (defaultService == null) {
            synchronized (DownloadConfig.class) {
                if (defaultService == null) {
                    defaultService = new DownloadServiceManager();
                }
            }
        }
        return defaultService;
    }

    public static HttpResponseHead createHeadConnection(String url, List<HttpHeader> headers) throws Exception {
        return createHeadConnection(url, headers, 0, false, null);
    }

    /**
     * Logs the new entry and replaces any earlier one, even with null; entryService already built
     * from an older entry is not rebuilt.
     */
    public static void setEntry(Entry entryToSet) {
        DownloadLogger.log(decode(220, 223, 2349), decode(223, 261, 1649) + entryToSet);
        entry = entryToSet;
    }

    public static synchronized boolean isMultiProcess() {
        return multiProcess;
    }

    /**
     * Returns 0 when no id generator is available; getInfoCache normally creates a
     * DownloadKeyGenerator, so the same URL and path map to the generator's id.
     */
    public static int findDownloadId(String url, String savePath) {
        IDownloadIdGenerator idGenerator = getInfoCache();
        return idGenerator == null ? 0 : idGenerator.generate(url, savePath);
    }

    private static void setDownloadMonitorListener(IDownloadMonitorListener listener) {
        if (listener != null) {
            downloadMonitorListener = listener;
        }
    }

    /**
     * Ignores null; duplicates are not filtered, so a handler added twice appears twice.
     */
    public static void addLaunchHandler(IDownloadLaunchHandler handler) {
        if (handler != null) {
            synchronized (launchHandlers) {
                launchHandlers.add(handler);
            }
        }
    }

    private static void setIoExecutor(ExecutorService service) {
        if (service != null) {
            ioExecutor = service;
        }
    }

    /**
     * Built once from createOkHttpBuilder and then reused. A dispatcher executor set after the
     * first call does not reach the cached client.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (DownloadConfig.class) {
                if (okHttpClient == null) {
                    okHttpClient = createOkHttpBuilder().build();
                }
            }
        }
        return okHttpClient;
    }

    public static void setDownloadFileInfo(DownloadFileInfo downloadFileInfoSet) {
        if (downloadFileInfoSet != null) {
            downloadFileInfo = downloadFileInfoSet;
        }
    }

    /**
     * Reads an integer setting whose default follows settingFlag: 1 when the flag is set, 0
     * otherwise. The result is true only for values above 0.
     */
    public static boolean isSettingEnabled() {
        return DownloadSettings.getEmpty().getInt(decode(354, 382, 7150), settingFlag ? 1 : 0) > 0;
    }

    public static IDownloadServiceBridge getServiceBridge() {
        if (serviceBridge == null) {
            synchronized (DownloadConfig.class) {
                if (serviceBridge == null) {
                    serviceBridge = new DefaultServiceBridge();
                }
            }
        }
        return serviceBridge;
    }

    /**
     * Runs inline on any thread other than the main thread, unlike executeOnDownload, which also
     * needs the caller's consent. Only main-thread calls go to the DB pool.
     */
    public static void executeOnDb(Runnable runnable) {
        if (runnable != null) {
            if (!DownloadUtils.isMainThread()) {
                runnable.run();
            } else {
                getDbExecutor().execute(runnable);
            }
        }
    }

    /**
     * A null argument keeps the current service, and httpServiceSet is recomputed either way. It
     * stays true once a non-null service is in place.
     */
    public static void setDownloadHttpService(IDownloadHttpService downloadHttpServiceSet) {
        if (downloadHttpServiceSet != null) {
            downloadHttpService = downloadHttpServiceSet;
        }
        httpServiceSet = downloadHttpService != null;
    }

    public static ExecutorService getMixApkExecutor() {
        return mixApkExecutor != null ? mixApkExecutor : getMixDefaultExecutor();
    }

    public static void setHttpHandler(IDownloadHeadHttpService handler) {
        if (handler != null) {
            httpHandler = handler;
        }
    }

    /**
     * Unregisters only when the receiver is currently registered and a context exists. Failures
     * are printed and leave receiverRegistered unchanged.
     */
    static synchronized void unregisterDownloadReceiver() {
        try {
            if (receiverRegistered && downloadReceiver != null && appContext != null) {
                appContext.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized WifiReserveHandler getWifiReserveHandler() {
        return wifiReserveHandler;
    }

    /**
     * Returns the live list itself. The lock covers only the read, not the caller's later
     * iteration.
     */
    public static List<IDownloadLaunchHandler> getLaunchHandlers() {
        synchronized (launchHandlers) {
            return launchHandlers;
        }
    }

    /**
     * Same inline rule as executeOnDownload, but off-main-thread work that cannot run inline goes
     * to the CPU pool.
     */
    public static void executeOnCpu(Runnable runnable, boolean fromCurrentThread) {
        if (runnable != null) {
            if (fromCurrentThread && !DownloadUtils.isMainThread()) {
                runnable.run();
            } else {
                getCpuExecutor().execute(runnable);
            }
        }
    }

    private static void setMixDefaultExecutor(ExecutorService service) {
        if (service != null) {
            mixDefaultExecutor = service;
        }
    }

    public static IDownloadMonitorListener getDownloadMonitorListener() {
        return downloadMonitorListener;
    }

    /**
     * Lazily creates a DownloadKeyGenerator when the builder gave no id generator.
     */
    public static IDownloadIdGenerator getInfoCache() {
        if (infoCache == null) {
            synchronized (DownloadConfig.class) {
                if (infoCache == null) {
                    infoCache = new DownloadKeyGenerator();
                }
            }
        }
        return infoCache;
    }

    public static void setChunkExecutor(ExecutorService service) {
        if (service != null) {
            chunkExecutor = service;
        }
    }

    public static DownloadFileInfo getDownloadFileInfo() {
        return downloadFileInfo;
    }

    /**
     * Never returns null. It falls back to DownloadConstants.defaultSettings when there is no
     * provider or the provider returns null, and it asks the provider twice on the success path.
     */
    @NonNull
    public static JSONObject getSettingsJson() {
        return settingsProvider != null && settingsProvider.getSettings() != null ? settingsProvider.getSettings()
                : DownloadConstants.defaultSettings;
    }

    /**
     * Non-positive sizes are ignored, leaving the previous value for applyBuilder's clamp.
     */
    private static void setMaxDownloadPoolSize(int downloadPoolSize) {
        if (downloadPoolSize > 0) {
            maxDownloadPoolSize = downloadPoolSize;
        }
    }

    public static synchronized IDownloadMonitorConfig getProcessor() {
        return processor;
    }

    /**
     * Creates the receiver once and registers it for a single action. appContext should be set by
     * then; if registration throws, the error is printed and the flag stays false.
     */
    private static void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }
        if (!receiverRegistered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(decode(26, 62, 4032));
                appContext.registerReceiver(downloadReceiver, intentFilter);
                receiverRegistered = true;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private static void setNotificationHandler(ChunkAdjustCalculator notificationHandlerSet) {
        if (notificationHandlerSet != null) {
            notificationHandler = notificationHandlerSet;
        }
    }

    private static void setTaskHandler(ChunkStrategy handler) {
        if (handler != null) {
            taskHandler = handler;
        }
    }

    /**
     * Never returns null: a NoOpNetworkDepend is created when no network depend was supplied.
     */
    public static DownloadNetworkDepend getTTNetHandler() {
        if (ttNetHandler == null) {
            synchronized (DownloadConfig.class) {
                if (ttNetHandler == null) {
                    ttNetHandler = new DownloadNetworkDepend.NoOpNetworkDepend();
                }
            }
        }
        return ttNetHandler;
    }

    public static void setOkHttpDispatcherExecutor(ExecutorService service) {
        if (service != null) {
            okHttpDispatcherExecutor = service;
        }
    }

    public static void setSettingFlag(boolean flag) {
        settingFlag = flag;
    }

    public static Entry getEntry() {
        return entry;
    }

    /** The Entry that the builder's independent-process option (or startDownloadService) sets. */
    public static void setDefaultComponent(Entry component) {
        defaultComponent = component;
    }

    /**
     * The installed entry is never replaced: defaultComponent is used only when entry is still
     * null.
     */
    private static void useDefaultComponent() {
        if (entry == null && defaultComponent != null) {
            setEntry(defaultComponent);
        }
    }

    /** The independent process's state listeners (ProcessCallback), told by syncProcessCache. */
    public static List<ProcessCallback> getTaskEventListeners() {
        return processCallbacks;
    }

    public static void addTaskEventListener(ProcessCallback callback) {
        if (callback != null) {
            processCallbacks.add(callback);
        }
    }

    /** Nothing turns the handle service off. */
    public static boolean isHandleServiceDisabled() {
        return false;
    }

    /** Nothing sets a device-info depend: the monitor's device fields stay empty. */
    public static DeviceInfoDepend getDeviceInfoDepend() {
        return null;
    }

    /**
     * Always queues on the IO executor, even when called off the main thread.
     */
    public static void runOnDownloadPlaceholder(Runnable runnable) {
        executeOnDownload(runnable, false);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static void setMixApkExecutor(ExecutorService service) {
        if (service != null) {
            mixApkExecutor = service;
        }
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<DownloadCompleteHandler> getCompleteHandlers() {
        return completeHandlers;
    }

    private static void setInfoCache(IDownloadIdGenerator cache) {
        if (cache != null) {
            infoCache = cache;
        }
    }

    private static void setCpuExecutor(ExecutorService service) {
        if (service != null) {
            cpuExecutor = service;
        }
    }

    public static int getDownloadExpSwitch() {
        return downloadExpSwitch;
    }

    private DownloadConfig() {}

    private static void setDbExecutor(ExecutorService service) {
        if (service != null) {
            dbExecutor = service;
        }
    }

    public static IDownloadExtraHandler getExtraHandler() {
        return extraHandler;
    }

    public static boolean isAutoRefreshUnSuccessTask() {
        return autoRefreshUnSuccessTask;
    }

    public static IDownloadHeadHttpService getHttpHandler() {
        return httpHandler;
    }

    public static void setExtraHandler(IDownloadExtraHandler handler) {}

    public static void setMonitorCallback(IDownloadMonitorCallback monitorCallbackSet) {
        monitorCallback = monitorCallbackSet;
    }

    public static IDownloadDns getDownloadDns() {
        return downloadDns;
    }

    // Decodes an XOR-encoded slice of the string table.
    private static String decode(int start, int end, int key) {
        // The output has exactly end minus start characters. For example, decode(4, 7, key) reads
        // elements 4, 5 and 6 and XORs each with key; equal start and end give an empty string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    // Rethrows any throwable unchanged, including undeclared checked ones.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at each call site, so a checked exception passes through without being
        // declared. The RuntimeException return type lets callers write throw rethrow(th), so
        // every path visibly ends in a throw.
        throw (T) thrown;
    }

    /** The SQL cache service's connection reports a lost binding to its holder. */
    public interface CacheServiceHolder {
        interface ConnectionLostListener {
            void onConnectionLost();
        }
    }

    /**
     * Supplies the independent-process pieces: the service contract built by getEntryService and
     * applyBuilder, the binder, the processor and a task-removed callback. It is installed by
     * setEntry or by useDefaultComponent.
     */
    public interface Entry {
        ServiceContract createService();

        DownloadBinder init(CoreInitCallback coreInitCallback);

        DownloadProcessor createProcessor();

        void onTaskRemoved(com.ss.android.socialbase.downloader.model.DownloadTask task);

        interface CoreInitCallback {
            void onFailed();
        }
    }
}
