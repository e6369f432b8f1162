/*
 * Runs plugin service objects inside the current process, giving them a start, stop, bind and
 * unbind life cycle through PluginServiceInterface. Each public entry point does its work on the
 * main thread, running at once when already there and otherwise posting to mainHandler, and the
 * work itself holds the manager's lock. servicesByComponent holds the live instance per component,
 * startedComponents and pendingDestroy record start and stop requests, bindings caches the binder
 * from the first onBind, and clientsByComponent with intentsByClient track bound callbacks. After
 * each stop or unbind, destroyIfUnused checks these and tears the service down once nothing holds
 * it.
 */
package com.bytedance.pangle.service.binding;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.bytedance.pangle.PluginCallback;
import com.bytedance.pangle.PluginServiceInterface;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.plugin.PluginManager;
import com.bytedance.pangle.service.PluginService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PluginServiceManager extends PluginServiceInterface.PluginServiceStub {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile PluginServiceManager instance;
    /**
     * Table that decryptString turns into the log tag and message written when instantiation
     * fails.
     */
    private static short[] encryptedStrings = {89, 102, 118, 112, 44, 112, 102, 113, 117, 106, 96, 102, 8283, 8272, 8258, 8294, 8272, 8263, 8259, 8284, 8278, 8272, 8316, 8283, 8262, 8257, 8276, 8283, 8278, 8272, 8213, 8275, 8276, 8284, 8281, 8272, 8273, 8212, 8213, 8281, 8282, 8276, 8273, 8293, 8281, 8256, 8274, 8284, 8283, 8213, 8200, 8213};
    /**
     * One binder per component, taken from the first onBind and handed to every later client until
     * the component is destroyed.
     */
    private final HashMap<ComponentName, IBinder> bindings = new HashMap<>();
    /**
     * An entry is created with its first client and removed as soon as its set empties, so a
     * present key means at least one bound client.
     */
    private final HashMap<ComponentName, BinderSet> clientsByComponent = new HashMap<>();
    /**
     * Intent each callback bound with, kept so onUnbind can receive it.
     */
    private final BinderKeyMap<Intent> intentsByClient = new BinderKeyMap<>();
    private final HashMap<ComponentName, PluginService> servicesByComponent = new HashMap<>();
    /**
     * Components whose instance was created by a start request; those without this mark are
     * treated as bound-only.
     */
    private final HashSet<ComponentName> startedComponents = new HashSet<>();
    /**
     * Components with a stop request still waiting for their clients to unbind.
     */
    private final HashSet<ComponentName> pendingDestroy = new HashSet<>();
    /**
     * Bound to the main looper, so posted work runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PluginServiceManager getInstance() {
        if (instance == null) {
            synchronized (PluginServiceManager.class) {
                // Checked again under the lock so two threads racing past the first check create
                // only one instance.
                if (instance == null) {
                    instance = new PluginServiceManager();
                }
            }
        }
        return instance;
    }

    private PluginServiceManager() {
    }

    @Override // com.bytedance.pangle.PluginServiceInterface
    public final ComponentName startService(final Intent intent, final String str) {
        ComponentName startComponent;
        // On the main thread the start runs synchronously; elsewhere it is posted and the intent's
        // component is returned at once, before the service exists and even if creation later
        // throws.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startComponent = startComponent(intent, str);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    PluginServiceManager.this.startComponent(intent, str);
                }
            });
            startComponent = intent.getComponent();
        }
        return startComponent;
    }

    private ComponentName startComponent(Intent intent, String str) {
        synchronized (this) {
            ComponentName component = intent.getComponent();
            // An instance that already exists, for example from a bind, is reused and is not added
            // to startedComponents here.
            if (!this.servicesByComponent.containsKey(component)) {
                PluginService createService = createService(intent, str);
                if (createService == null) {
                    return component;
                }
                this.servicesByComponent.put(component, createService);
                this.startedComponents.add(component);
            }
            PluginService pluginService = this.servicesByComponent.get(component);
            if (pluginService != null) {
                // Every start request, first or repeated, calls onStartCommand, with flags and
                // start id both 0.
                pluginService.onStartCommand(intent, 0, 0);
            }
            return component;
        }
    }

    @Override // com.bytedance.pangle.PluginServiceInterface
    public final boolean stopService(final Intent intent, String str) {
        // Returns true whether or not a service was running; the stop itself happens on the main
        // thread, posted when called from elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getInstance().stopComponent(intent.getComponent());
        } else {
            this.mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    PluginServiceManager.getInstance().stopComponent(intent.getComponent());
                }
            });
        }
        return true;
    }

    @Override // com.bytedance.pangle.PluginServiceInterface
    public final boolean bindService(final Intent intent, final PluginCallback pluginCallback, int i, final String str) throws RemoteException {
        // Only the main-thread path returns bindClient's result; a posted bind returns true at
        // once and any RemoteException it meets is logged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return bindClient(intent, pluginCallback, str);
        }
        this.mainHandler.post(new Runnable() {
            private static short[] encryptedStrings = {-19293, -19300, -19316, -19318, -19242, -19318, -19300, -19317, -19313, -19312, -19302, -19300, -19541, -19552, -19545, -19539, -19558, -19540, -19525, -19521, -19552, -19542, -19540, -19479, -19537, -19544, -19552, -19547, -19540, -19539};

            @Override // java.lang.Runnable
            public final void run() {
                try {
                    PluginServiceManager.this.bindClient(intent, pluginCallback, str);
                } catch (RemoteException e) {
                    // Tag and message come from this runnable's own table by the same XOR scheme.
                    ZeusLogger.e(decryptString(0, 12, -19207), decryptString(12, 30, -19511), e);
                }
            }

            private static String decryptString(int i, int i2, int i3) {
                char[] cArr = new char[i2 - i];
                for (int i4 = 0; i4 < i2 - i; i4++) {
                    cArr[i4] = (char) (encryptedStrings[i + i4] ^ i3);
                }
                return new String(cArr);
            }
        });
        return true;
    }

    @Override // com.bytedance.pangle.PluginServiceInterface
    public final void unbindService(final PluginCallback pluginCallback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            unbindClient(pluginCallback);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    PluginServiceManager.this.unbindClient(pluginCallback);
                }
            });
        }
    }

    public final boolean stopComponent(ComponentName componentName) {
        synchronized (this) {
            // Returns false when no instance is running; otherwise the stop is recorded and the
            // result says whether the service was destroyed now. A started service with one bound
            // client stays up and returns false, and the later unbind of that client destroys it.
            if (!this.servicesByComponent.containsKey(componentName)) {
                return false;
            }
            this.pendingDestroy.add(componentName);
            return destroyIfUnused(componentName);
        }
    }

    private static PluginService instantiateService(Intent intent, String str) {
        ComponentName component = intent.getComponent();
        // The plugin looked up by the name str supplies the class loader.
        Plugin plugin = PluginManager.getInstance().getPlugin(str);
        boolean z = false;
        try {
            // The result of loading is appended to the failure log message.
            z = Zeus.loadPlugin(str);
            // The service class is named by the intent's component, built with its no-argument
            // constructor and attached to its plugin.
            PluginService pluginService = (PluginService) plugin.mClassLoader.loadClass(component.getClassName()).newInstance();
            pluginService.attach(plugin);
            return pluginService;
        } catch (Exception e) {
            ZeusLogger.e(decryptString(0, 12, 3), decryptString(12, 52, 8245) + z, e);
            // Any failure is logged and rethrown unchecked, so it leaves the caller's synchronized
            // block before any map is updated.
            throw new RuntimeException(e);
        }
    }

    private static PluginService createService(Intent intent, String str) {
        PluginService instantiateService = instantiateService(intent, str);
        if (instantiateService != null) {
            // onCreate runs before the instance is returned, so callers store only created
            // services in servicesByComponent.
            instantiateService.onCreate();
        }
        return instantiateService;
    }

    // A started service is destroyed only after stop was requested and no client is bound;
    // a bound-only service is destroyed once its last client is gone.
    private boolean destroyIfUnused(ComponentName componentName) {
        // Example for a started component: a stop while a client is bound returns false here; the
        // unbind of that client removes its key, and this check then destroys it.
        if (!this.startedComponents.contains(componentName)) {
            if (this.clientsByComponent.get(componentName) != null) {
                return false;
            }
        } else if (!this.pendingDestroy.contains(componentName) || this.clientsByComponent.containsKey(componentName)) {
            return false;
        }
        destroyComponent(componentName);
        return true;
    }

    @Override // com.bytedance.pangle.PluginServiceInterface
    public IBinder asBinder() {
        return this;
    }

    private void destroyComponent(ComponentName componentName) {
        // All tracking is cleared before onDestroy, so a later start or bind builds a fresh
        // instance and calls onBind again; the client maps are not touched because
        // destroyIfUnused, the only caller, reaches this only when the component has no client
        // entry.
        PluginService remove = this.servicesByComponent.remove(componentName);
        this.pendingDestroy.remove(componentName);
        this.bindings.remove(componentName);
        this.startedComponents.remove(componentName);
        if (remove != null) {
            remove.onDestroy();
        }
    }

    private boolean bindClient(Intent intent, PluginCallback pluginCallback, String str) throws RemoteException {
        synchronized (this) {
            ComponentName component = intent.getComponent();
            // A bind that creates the instance does not mark it started, so destroyIfUnused frees
            // it once its last client unbinds.
            if (!this.servicesByComponent.containsKey(component)) {
                PluginService createService = createService(intent, str);
                if (createService == null) {
                    return false;
                }
                this.servicesByComponent.put(component, createService);
            }
            PluginService pluginService = this.servicesByComponent.get(component);
            if (!this.bindings.containsKey(component)) {
                // onBind runs once per component and its result is cached even when null; a null
                // binder means no client is registered or connected, though true is still
                // returned.
                this.bindings.put(component, pluginService.onBind(intent));
            }
            IBinder iBinder = this.bindings.get(component);
            if (iBinder != null) {
                if (this.clientsByComponent.containsKey(component)) {
                    // A callback already bound here, by identity or by id, is not added again and
                    // gets no second onServiceConnected.
                    if (!this.clientsByComponent.get(component).contains(pluginCallback)) {
                        this.clientsByComponent.get(component).add(pluginCallback);
                        this.intentsByClient.put(pluginCallback, intent);
                        // The set and the intent map are updated before onServiceConnected, so a
                        // RemoteException from it propagates with the client already recorded.
                        pluginCallback.onServiceConnected(component, iBinder);
                    }
                } else {
                    BinderSet binderSet = new BinderSet();
                    binderSet.add(pluginCallback);
                    this.clientsByComponent.put(component, binderSet);
                    this.intentsByClient.put(pluginCallback, intent);
                    pluginCallback.onServiceConnected(component, iBinder);
                }
            }
            return true;
        }
    }

    private void unbindClient(PluginCallback pluginCallback) {
        synchronized (this) {
            // Stops at the first component whose set holds the callback; the return right after
            // the removals also ends iteration over keySet before it could see the removed key.
            for (ComponentName componentName : this.clientsByComponent.keySet()) {
                BinderSet binderSet = this.clientsByComponent.get(componentName);
                if (binderSet.contains(pluginCallback)) {
                    binderSet.remove(pluginCallback);
                    Intent remove = this.intentsByClient.remove(pluginCallback);
                    if (binderSet.size() == 0) {
                        this.clientsByComponent.remove(componentName);
                        PluginService pluginService = this.servicesByComponent.get(componentName);
                        if (pluginService != null) {
                            // onUnbind runs only when the last client leaves, and receives the
                            // intent that client bound with.
                            pluginService.onUnbind(remove);
                        }
                    }
                    // Runs whether or not the set emptied; with clients left it returns false.
                    destroyIfUnused(componentName);
                    return;
                }
            }
        }
    }

    private static String decryptString(int i, int i2, int i3) {
        // Each char is the table entry at i + i4 XORed with i3, for i2 - i chars.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encryptedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    // Set of callbacks that also matches entries by their remote id.
    final class BinderSet extends HashSet<PluginCallback> {
        @Override // java.util.HashSet, java.util.Set, java.util.AbstractCollection, java.util.Collection, java.lang.Iterable
        public final boolean contains(@Nullable Object obj) {
            // Tries the hash lookup first, then compares getId of each member with the argument's;
            // a member whose getId throws is printed and skipped, and a non-callback argument can
            // match only through the hash lookup.
            if (!super.contains(obj)) {
                if (obj instanceof PluginCallback) {
                    Iterator it = iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PluginCallback next = (PluginCallback) it.next();
                        try {
                            if (next.getId() == ((PluginCallback) obj).getId()) {
                                return true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
            return true;
        }

        @Override // java.util.HashSet, java.util.AbstractCollection, java.util.Collection, java.util.Set
        public final boolean remove(@Nullable Object obj) {
            // Without a direct match, the first member with the same id is removed instead; when
            // none matches, obj becomes null and super.remove(null) returns false unless a null
            // was added.
            if (!super.remove(obj)) {
                Iterator it = iterator();
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    PluginCallback pluginCallback = (PluginCallback) it.next();
                    try {
                        if (pluginCallback.getId() == ((PluginCallback) obj).getId()) {
                            obj = pluginCallback;
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return super.remove(obj);
            }
            return true;
        }
    }

    // Map keyed by callbacks that also matches keys by their remote id.
    final class BinderKeyMap<T> extends HashMap<PluginCallback, T> {
        @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
        public final boolean containsKey(@Nullable Object obj) {
            // Same fallback as BinderSet.contains: hash lookup first, then a scan comparing getId,
            // skipping keys whose getId throws.
            if (!super.containsKey(obj)) {
                if (obj instanceof PluginCallback) {
                    Iterator it = keySet().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PluginCallback pluginCallback = (PluginCallback) it.next();
                        try {
                            if (pluginCallback.getId() == ((PluginCallback) obj).getId()) {
                                return true;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
            return true;
        }

        @Override // java.util.AbstractMap, java.util.Map
        public final @Nullable
        T remove(@Nullable Object obj) {
            T t = super.remove(obj);
            // A null here means no direct key or a key mapped to null; the key with the same id is
            // then removed and its value returned, or null when none matches.
            if (t == null) {
                Iterator it = keySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    PluginCallback pluginCallback = (PluginCallback) it.next();
                    try {
                        if (pluginCallback.getId() == ((PluginCallback) obj).getId()) {
                            obj = pluginCallback;
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return super.remove(obj);
            }
            return t;
        }
    }
}
