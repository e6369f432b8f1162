/*
 * Drives log uploads in rounds on the worker thread. A what 0 message starts a round: unless the
 * ConfigStore state matches either of two constants, in which case it retries after the send
 * interval, it reads up to maxFilesPerBatch cached files into packets, passes each except one
 * exempt type through FrequencyLimiter, and submits a SendTask per packet, tracking its id in
 * pendingIds. Each task reports back through enqueue as a what 1 message; when no ids remain, the
 * next round starts at once, or after the send delay following five failures. Nothing is handled
 * unless the FileLocker holder reports locked, and pendingIds is only touched on the handler
 * thread.
 */
package com.efs.sdk.base.core.lock;

import android.os.Handler;
import android.os.Message;

import com.efs.sdk.base.core.cache.CacheFilter;
import com.efs.sdk.base.core.cache.CacheManager;
import com.efs.sdk.base.core.cache.QuotaCacheFilter;
import com.efs.sdk.base.core.config.ConfigStore;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.core.stat.StatEvent;
import com.efs.sdk.base.core.stat.StatTransport;
import com.efs.sdk.base.core.util.FileHelper;
import com.efs.sdk.base.core.util.FileUtils;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.TaskExecutor;
import com.efs.sdk.base.core.util.task.WorkerThreadHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发送控制,检测频控策略,发送日志
 */
public final class LogSender extends Handler {

    /**
     * 默认单次发送文件数量
     */
    private static final int SEND_BATCH = 5;


    /**
     * 单次请求最大文件数量
     */
    public int maxFilesPerBatch = SEND_BATCH;

    /**
     * 正在发送的任务ID
     */
    private List<String> pendingIds = new ArrayList<>();

    /**
     * 连续发送失败的次数
     */
    private AtomicInteger emptyRounds = new AtomicInteger(0);

    /**
     * 默认发送方式
     */
    public LogTransport defaultTransport = new HttpTransport();

    /**
     * 特定产品使用的发送方式
     */
    private LogTransport fallbackTransport = new StatTransport();

    /**
     * 文件过滤器
     */
    private CacheFilter fileFilter = new QuotaCacheFilter();

    /**
     * 获取实例
     */
    public static LogSender getInstance() {
        return LogSender.InstanceHolder.INSTANCE;
    }

    /**
     * 反馈消息
     */
    final void enqueue(Object id, int code) {
        // Callable from any thread; the id and status, with 0 meaning success, are handled in
        // order on the worker thread.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = id;
        message.arg1 = code;
        sendMessage(message);
    }

    /**
     * 构造函数
     */
    private LogSender() {
        // 在工作线程执行
        super(WorkerThreadHolder.thread.getLooper());
    }

    /**
     * InstanceHolder
     */
    static final class InstanceHolder {
        private static final LogSender INSTANCE = new LogSender();
    }


    /**
     * 具体发送逻辑
     */
    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);

        // 检测锁
        if (!FileLocker.Holder.getInstance().isLocked()) {
            return;
        }
        switch (message.what) {
            // 触发发送
            case 0:
                // 策略检测
                String config = ConfigStore.getInstance().getState();
                // In either of these states nothing is sent and the round is only rescheduled
                // after the send interval.
                if ($(0, 6, 19565).equalsIgnoreCase(config) || $(6, 18, 18838).equalsIgnoreCase(config)) {
                    Log.i($(18, 30, 26139), $(30, 71, 26986).concat(String.valueOf(config)));
                    // 发送控制频率
                    sendEmptyMessageDelayed(0, ControllerCenter.getGlobalEnvStruct().getLogSendIntervalMills());
                    break;
                }

                List<LogPacket> preparedPackets = Collections.emptyList();

                // 先获取可以发送的列表,随后再循环发送
                try {
                    CacheManager manager = CacheManager.getInstance();
                    int batch = maxFilesPerBatch;
                    CacheFilter filter = fileFilter;
                    manager.checkInit();
                    manager.checkInit();
                    File dir = FileUtils.getStoreDir(ControllerCenter.getGlobalEnvStruct().mAppContext,
                            ControllerCenter.getGlobalEnvStruct().getAppid());
                    List<File> files;
                    if (!dir.exists()) {
                        files = Collections.emptyList();
                    } else {
                        List<File> allFiles = FileHelper.listFiles(dir);
                        // 首次读取时上报缓存文件数量
                        if (manager.firstScan) {
                            MetricsCenter metrics = MetricsCenter.getInstance();
                            int size = allFiles.size();
                            if (metrics.sender != null && ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
                                StatEvent event = new StatEvent($(111, 119, 29372), $(119, 126, 20012),
                                        metrics.statConfig.version);
                                event.put($(126, 129, 31266), size);
                                metrics.sender.send(event);
                            }
                            manager.firstScan = false;
                        }
                        // After sorting, files are taken from the end: with 12 files and a batch
                        // of 5, indices 11 down to 7 are chosen unless some are missing or
                        // filtered, in which case earlier ones fill in.
                        Collections.sort(allFiles, manager.fileComparator);
                        // 从列表末尾开始取,最多取batch个未被过滤的文件
                        files = new ArrayList<>(batch);
                        for (int i = allFiles.size() - 1; i >= 0 && files.size() < batch; i--) {
                            File file = allFiles.get(i);
                            if (file.exists() && (filter == null || !filter.accept(file))) {
                                files.add(file);
                            }
                        }
                    }
                    List<LogPacket> packets = new ArrayList<>(batch);
                    for (File file : files) {
                        LogPacket packet = manager.readPacket(file);
                        // A file that cannot be read into a packet is logged and skipped for this
                        // round.
                        if (packet == null) {
                            Log.w($(71, 80, 27670),
                                    new StringBuilder($(80, 107, 27181)).append(file.getName()).toString());
                            continue;
                        }
                        packets.add(packet);
                    }
                    preparedPackets = packets;
                } catch (Throwable ignored) {
                }

                for (LogPacket log : preparedPackets) {

                    // 已经支持数据按产品划分,所以需要按产品频控
                    // 按照大小频控/或者不频控两种,频控检测不通过就跳过
                    if (!$(107, 109, 30573).equals(log.meta.typeName)
                            && !FrequencyLimiter.getInstance().tryAcquire(log.meta.typeName, log.getLength())) {
                        continue;
                    }

                    LogTransport transport = defaultTransport;
                    // This one type goes through the fallback transport; all others use
                    // defaultTransport.
                    if ($(109, 111, 18904).equals(log.meta.typeName)) {
                        transport = fallbackTransport;
                    }

                    // 任务id
                    final String id = UUID.randomUUID().toString();
                    // The id is recorded before submitting, so feedback from a task that finishes
                    // quickly still finds it.
                    pendingIds.add(id);

                    // future为null说明入队失败
                    Future<?> future = TaskExecutor.submit(new SendTask(log, transport, id));
                    // A rejected submit is reported as status -1 through the same queue, so the
                    // round can still complete.
                    if (future == null) {
                        // 反馈失败
                        enqueue(id, -1);
                    }
                }

                // 没有要发送的任务，就等待发送间隔再去尝试上传
                if (pendingIds.size() <= 0) {
                    // Nothing was submitted, so the next round waits for the send interval.
                    sendEmptyMessageDelayed(0, ControllerCenter.getGlobalEnvStruct().getLogSendIntervalMills());
                }
                break;

            // 反馈消息
            case 1: // 收到反馈,发送下一条数据
                Object id = message.obj;
                int statusCode = message.arg1;

                if (id != null) {
                    pendingIds.remove(id.toString());
                }

                int finishCount = 0;
                // Any non-zero status, either -1 or an HTTP code, increments the failure count;
                // success does not reset it, so failures add up across rounds.
                if (statusCode != 0) {
                    finishCount = emptyRounds.incrementAndGet();
                }
                // 还有任务在发送,等待反馈
                if (!pendingIds.isEmpty()) {
                    // Further feedback for this round is still pending.
                    return;
                }
                // 已经没有发送线程了,上传频控检测
                if (finishCount < 5) {
                    sendEmptyMessage(0); // 再来一次
                } else {
                    emptyRounds.set(0);
                    // 失败次数过多,延迟尝试上传
                    sendEmptyMessageDelayed(0, ControllerCenter.getGlobalEnvStruct().getLogSendDelayMills());
                    Log.i($(129, 141, 27194), $(141, 187, 27076));
                }
                break;
            default:
                break;
        }
    }



    /**
     * Table read by $ to build this class's string constants.
     */
    private static short[] $ = {19465, 19464, 19459, 19460, 19464, 19465, 18930, 18943, 18917, 18933, 18937, 18936,
            18936, 18931, 18933, 18914, 18931, 18930, 26238, 26237, 26216, 26165, 26216, 26238, 26229, 26239, 26180,
            26231, 26228, 26236, 26886, 26885, 26893, 26954, 26889, 26891, 26884, 26884, 26957, 26910, 26954, 26888,
            26895, 26954, 26905, 26895, 26884, 26894, 26954, 26888, 26895, 26889, 26891, 26911, 26905, 26895, 26954,
            26884, 26895, 26910, 26954, 26905, 26910, 26891, 26910, 26911, 26905, 26954, 26883, 26905, 26954, 27763,
            27760, 27749, 27704, 27765, 27767, 27765, 27774, 27763, 27211, 27204, 27201, 27208, 27149, 27224, 27229,
            27201, 27202, 27212, 27209, 27149, 27208, 27231, 27231, 27202, 27231, 27137, 27149, 27203, 27212, 27200,
            27208, 27149, 27204, 27230, 27149, 30490, 30476, 18863, 18873, 29401, 29402, 29391, 29411, 29407, 29395,
            29390, 29401, 20032, 20035, 20043, 20083, 20032, 20045, 20043, 31297, 31308, 31318, 27231, 27228, 27209,
            27156, 27209, 27231, 27220, 27230, 27237, 27222, 27221, 27229, 27062, 27041, 27061, 27057, 27041, 27063,
            27056, 27108, 27041, 27062, 27062, 27051, 27062, 27108, 27047, 27050, 27056, 27108, 27043, 27056, 27108,
            27121, 27112, 27108, 27050, 27041, 27068, 27056, 27108, 27062, 27041, 27061, 27057, 27041, 27063, 27056,
            27108, 27040, 27041, 27048, 27045, 27069, 27108, 27125, 27124, 27063};

    /**
     * Each char is the table entry at n + i XORed with n3.
     */
    private static String $(int n, int n2, int n3) {
        char[] chArray = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            chArray[i] = (char)(LogSender.$[n + i] ^ n3);
        }
        return new String(chArray);
    }

}
