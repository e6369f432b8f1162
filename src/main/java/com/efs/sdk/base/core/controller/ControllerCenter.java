package com.efs.sdk.base.core.controller;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.efs.sdk.base.core.chain.DefaultLogDispatcher;
import com.efs.sdk.base.core.chain.LogDispatcher;
import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.controller.receiver.NetworkChangeReceiver;
import com.efs.sdk.base.core.lock.FileLocker;
import com.efs.sdk.base.core.lock.LogSender;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.core.util.PackageUtil;
import com.efs.sdk.base.core.util.task.TaskExecutor;
import com.efs.sdk.base.protocol.ILogProtocol;

import java.util.concurrent.Future;

/**
 * The reporter's entry: its caller fills a GlobalEnvStruct and hands it to init, then sends its
 * logs.
 */
public final class ControllerCenter {

    private static volatile GlobalEnvStruct globalEnvStruct = new GlobalEnvStruct();
    private static final LogDispatcher dispatcher = new DefaultLogDispatcher();

    private ControllerCenter() {
    }

    public static GlobalEnvStruct getGlobalEnvStruct() {
        return globalEnvStruct;
    }

    /**
     * Starts taking the reporter's file lock, which the refresh and the sender's rounds need,
     * loads the stored config and refreshes it after configRefreshDelayMills, keeps the network
     * type from each connectivity broadcast, and starts the sender's rounds over the stored logs
     * after getLogSendIntervalMills.
     */
    public static void init(GlobalEnvStruct env) {
        // Before init, getGlobalEnvStruct returns a blank struct whose context is null.
        globalEnvStruct = env;
        // The lock is taken first because the refresh and the sender need it.
        FileLocker.Holder.getInstance();
        MetricsCenter.getInstance().statConfig.version = PackageUtil.getAppVersionName(env.mAppContext);
        ConfigRefreshManager.getInstance().start();
        env.mAppContext.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LogSender sender = LogSender.getInstance();
        // Drops a pending round, so a second init does not start a second chain of rounds.
        sender.removeMessages(0);
        // The first round runs after the interval, by default 10000 ms.
        sender.sendEmptyMessageDelayed(0, env.getLogSendIntervalMills());
    }

    /**
     * Hands one log to the chain on the reporter's executor: a log of priority 1 waits in the
     * cache for the sender's rounds, the others are uploaded at once, within their quotas.
     */
    public static Future<?> send(ILogProtocol protocol) {
        final LogPacket packet = LogPacket.create(protocol);
        if (packet == null) {
            // Null when the protocol cannot be packed; callers must check for it before using the
            // Future.
            return null;
        }
        // One value for all three flags: priority 1 gives false (cached for the rounds), any other
        // priority gives true (uploaded now within its quotas).
        packet.state.sent = packet.state.realtime = packet.state.limited = packet.meta.priority != 1;
        return TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the reporter's executor, not on the caller's thread.
                dispatcher.process(packet);
            }
        });
    }
}
