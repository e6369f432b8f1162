/*
 * Keeps one process-wide Binder connection to a download service in another package and sends
 * download tasks to it. `bind` stores the application context and starts binding. `send` stamps
 * each task with the host package and submits it at once when the service is bound. Otherwise it
 * tries to bind and queues the task. On connect, the `ServiceConnection` stores the proxy, flushes
 * the queue and notifies listeners, all under `lock`, which `send` shares. The service action,
 * service package and host package are static. They stay empty until a `bind` call decrypts them
 * from the global extra JSON config.
 */
package com.ss.android.downloadlib.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.appdownloader.util.StringCipher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadServiceConnector {

    /**
     * Volatile so the double-checked lock in `getInstance` never hands out a partly built
     * instance.
     */
    private static volatile DownloadServiceConnector instance;

    /**
     * `bind` reads four one-character slices of this table, each turned by `decode` into a JSON
     * key.
     */
    private static short[] encodedChars = {4153,557,1163,6745};
    /**
     * These three statics are empty until `bind` decrypts them, and `bind` retries while
     * `serviceAction` is still empty.
     */
    private static String serviceAction = "";
    private static String servicePackage = "";
    private static String hostPackage = "";

    /**
     * Null until `onServiceConnected` and again after a disconnect or `unbind`; `send` checks it
     * under `lock` to pick direct submit or queueing.
     */
    public IDownloadService downloadService;
    private Context context;
    private boolean connectable = true;
    /**
     * Kept only so that `send` can call `bind` again with the same flag.
     */
    private boolean needsConnection = false;
    private volatile boolean connecting = false;
    /**
     * Tasks waiting for a connection; guarded by `lock` in `send` and `onServiceConnected`.
     */
    private final List<Pair<TaskInfo, IDownloadCallback>> pendingRequests = new ArrayList<>();
    public final List<ServiceListener> listeners = new ArrayList<>();
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Shares `lock` with `send`, so a task cannot be queued after the flush and left
            // waiting there.
            synchronized (lock) {
                setConnecting(false);
                downloadService = IDownloadService.Stub.asInterface(service);
                // Must come after the assignment above, because the flush submits through
                // `downloadService`.
                flushPendingRequests();
                for (ServiceListener listener : listeners) {
                    listener.onConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                setConnecting(false);
                // Clearing the proxy makes the next `send` bind again instead of calling a dead
                // binder.
                downloadService = null;
                for (ServiceListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        }
    };
    private String defaultPackageName = "";

    public final Object lock = new Object();

    /**
     * Caller must hold `lock`, and `downloadService` must be non-null. A `RemoteException` on one
     * task is printed and the loop goes on, but the whole queue is cleared afterwards, so failed
     * tasks are dropped.
     */
    public void flushPendingRequests() {
        for (Pair<TaskInfo, IDownloadCallback> req : pendingRequests) {
            try {
                downloadService.submit(req.first, req.second);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        pendingRequests.clear();
    }

    // Resolves the action to an explicit intent only when exactly one service matches and it belongs to the expected package.
    public Intent createBindIntent(Context context) {
        Intent Intent = new Intent();
        Intent.setAction(serviceAction);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> info = pm.queryIntentServices(Intent, 0);
        // Zero or several matches give null, and bind then returns false without binding.
        if (info == null || info.size() != 1) {
            return null;
        }

        for (ResolveInfo ri : info) {
            String packageName = ri.serviceInfo.packageName;
            String className = ri.serviceInfo.name;
            // Since exactly one match reached this point, the loop runs once. It returns an
            // explicit intent only if that service sits in `servicePackage`.
            if (servicePackage.equals(packageName)) {
                ComponentName component = new ComponentName(packageName, className);
                Intent explicitIntent = new Intent(Intent);
                explicitIntent.setComponent(component);
                return explicitIntent;
            }
        }
        // Reached when the only matching service belongs to some other package.
        return null;
    }

    /**
     * Returns `true` when already bound, when a connection is flagged as in progress, or when the
     * context is null. It returns `false` when no bind intent resolves. Otherwise it returns
     * `bindService`'s result.
     */
    public boolean bind(Context context, boolean needsConnection) {
        if (TextUtils.isEmpty(serviceAction)) {
            // The service coordinates come encrypted in the global config.
            JSONObject json = AdDownloadGlobals.getExtraJson();
            // The decrypted `signature` value is the key for all three encrypted fields below.
            String signature = json.optString(decode(0,1,4170));
            serviceAction = StringCipher.decrypt(json.optString(decode(1,2,604)), signature);
            servicePackage = StringCipher.decrypt(json.optString(decode(2,3,1278)), signature);
            hostPackage = StringCipher.decrypt(json.optString(decode(3,4,6702)), signature);
        }

        // Stored even when the context is null, for later `send` calls.
        this.needsConnection = needsConnection;
        if (context != null) {
            this.context = context.getApplicationContext();
            // Falls back to this app's own package when the config gives no host package.
            if (TextUtils.isEmpty(hostPackage))
                hostPackage = this.context.getPackageName();
            if (downloadService == null && !isConnecting()) {
                Intent Intent = createBindIntent(context);
                if (Intent == null) {
                    return false;
                }
                // `BIND_WAIVE_PRIORITY` keeps the bound service from inheriting this client's
                // scheduling and memory priority.
                return this.context.bindService(Intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
            }
        }
        // A null context lands here too, so `send` still queues its task though no bind was
        // started.
        return true;
    }

    /**
     * Only calls `unbindService` when a proxy is held. Listeners and queued tasks are always
     * dropped, while the static service coordinates are kept.
     */
    public void unbind() {
        if (downloadService != null) {
            context.unbindService(connection);
            downloadService = null;
        }
        listeners.clear();
        pendingRequests.clear();
    }

    public static DownloadServiceConnector getInstance() {
        if (instance == null) {
            synchronized (DownloadServiceConnector.class) {
                if (instance == null) {
                    instance = new DownloadServiceConnector();
                }
            }
        }
        return instance;
    }

    /**
     * Mutates the caller's task. For example, a task with an empty `packageName` leaves with
     * `defaultPackageName` and the current `hostPackage`. If `bind` returns `false`, the task is
     * neither sent nor queued.
     */
    public void send(TaskInfo task, IDownloadCallback callback) {
        synchronized (lock) {
            task.hostPackage = hostPackage;
            if (TextUtils.isEmpty(task.packageName)) task.packageName = defaultPackageName;
            if (downloadService != null) {
                try {
                    downloadService.submit(task, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (isConnecting() || bind(context, needsConnection)) {
                // Queued until the service connects.
                pendingRequests.add(Pair.create(task, callback));
            }
        }
    }

    private DownloadServiceConnector() { }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public interface ServiceListener {
        void onConnected();

        void onDisconnected();
    }

    // XORs a slice of the encoded table with the given key.
    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for(int i = 0; i < to - from; i++) {
            chars[i] = (char) (encodedChars[from + i] ^ key);
        }
        return new String(chars);
    }
}
