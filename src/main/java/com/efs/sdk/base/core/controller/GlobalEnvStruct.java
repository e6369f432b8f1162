package com.efs.sdk.base.core.controller;

import android.content.Context;
import android.os.Message;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.efs.sdk.base.observer.IEfsReporterObserver;
import com.efs.sdk.base.processor.action.ILogEncryptAction;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Function;

/**
 * The reporter's settings, which its caller fills before ControllerCenter.init, and the
 * listeners it registers.
 */
public final class GlobalEnvStruct {

    /**
     * Application context: used for the disk check and for registering the network receiver.
     */
    public Context mAppContext;
    /** The app's id at the log server. */
    public String mAppid;
    /** The app's secret at the log server: the AES key of tokens and logs (16, 24 or 32 bytes). */
    public String mSecret;
    public String mUid;
    /** Picks the international default config host. */
    public boolean mIntl;
    /** Lets the reporter send its own stats. */
    public boolean mEnableWaStat;
    /** Encrypts log bodies; null uses DefaultLogEncryptAction. */
    public ILogEncryptAction mLogEncryptAction;
    /** Delay of the first config refresh after init. */
    public long configRefreshDelayMills = 5000L;
    /** Pause of the log sender when it has nothing to send. */
    public long mLogSendIntervalMills = 10000L;
    /** Pause of the log sender after five failed sends. */
    public long mLogSendDelayMills = 600000L;

    /**
     * Concurrent map and copy-on-write sets, so callbacks can be added on one thread while another
     * iterates them.
     */
    private final Map<Integer, Set<ValueCallback<Pair<Message, Message>>>> callbacks = new ConcurrentHashMap<>();
    /**
     * Copy-on-write: a notify loop iterates over a snapshot, so adding an observer meanwhile does
     * not throw.
     */
    private final List<IEfsReporterObserver> efsReporterObservers = new CopyOnWriteArrayList<>();

    public String getAppid() {
        return mAppid;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isIntl() {
        return mIntl;
    }

    public boolean isEnableWaStat() {
        return mEnableWaStat;
    }

    public ILogEncryptAction getLogEncryptAction() {
        return mLogEncryptAction;
    }

    public long getLogSendIntervalMills() {
        return mLogSendIntervalMills;
    }

    public long getLogSendDelayMills() {
        return mLogSendDelayMills;
    }

    /**
     * The callbacks registered for messages of this kind (1: config changed); add to the set to
     * register.
     */
    public Set<ValueCallback<Pair<Message, Message>>> getCallback(int what) {
        // computeIfAbsent creates each kind's set once, so every caller adds to the same set.
        return callbacks.computeIfAbsent(what, new Function<Integer, Set<ValueCallback<Pair<Message, Message>>>>() {
            @Override
            public Set<ValueCallback<Pair<Message, Message>>> apply(Integer key) {
                return new CopyOnWriteArraySet<>();
            }
        });
    }

    /**
     * The observers told of each config change; add to the list to register.
     */
    public List<IEfsReporterObserver> getEfsReporterObservers() {
        return efsReporterObservers;
    }
}
