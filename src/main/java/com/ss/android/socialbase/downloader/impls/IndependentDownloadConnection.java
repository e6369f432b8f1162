/*
 * Routes download tasks from the app side to IndependentProcessDownloadService over a bound AIDL
 * interface, and on the service side hands out RemoteDownloadBinder from onBind. Until the binder
 * arrives, dispatchTask parks tasks in the inherited pendingTasks queue and starts and binds the
 * service with this object as the connection. onServiceConnected then stores the proxy, notifies
 * the listener and DownloadRouter, replays any held task id and flushes the queue.
 * onServiceDisconnected and onBindingDied clear the proxy, so later calls queue and rebind again.
 * Log messages and extra/setting keys are built at run time by decode from one shared table.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.BaseDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.TaskListener;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.AidlConverter;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

public class IndependentDownloadConnection extends BaseDownloadService implements ServiceConnection {

    /**
     * Shared character table for decode; each message or key is a slice of it, read with its own
     * XOR key.
     */
    private static short[] ENCRYPTED_STRINGS = {9557, 9538, 9556, 9554, 9546, 9538, 9591, 9538, 9545, 9539, 9550, 9545, 9536, 9587, 9542, 9556, 9548, 9569, 9544, 9557, 9582, 9545, 9539, 9538, 9559, 9538, 9545, 9539, 9538, 9545, 9555, 9479, 9537, 9542, 9550, 9547, 9538, 9539, 4787, 4796, 4781, 4746, 4785, 4794, 4770, 4795, 4793, 4794, 4788, 4785, 4784, 4775, 4746, 4785, 4791, 4746, 4774, 4796, 4786, 4791, 4768, 4774, 9500, 9495, 9487, 9494, 9492, 9495, 9497, 9500, 9501, 9482, 9560, 9480, 9482, 9495, 9499, 9501, 9483, 9483, 9560, 9483, 9473, 9494, 9499, 9560, 9500, 9497, 9484, 9497, 9498, 9497, 9483, 9501, 9560, 9495, 9494, 9560, 9493, 9497, 9489, 9494, 9560, 9480, 9482, 9495, 9499, 9501, 9483, 9483, 9561, 3727, 3712, 3729, 3766, 3738, 3712, 3726, 3723, 3740, 3738, 3766, 3725, 3718, 3742, 3719, 3717, 3718, 3720, 3725, 3724, 3739, 3766, 3725, 3723, 5213, 5212, 5232, 5211, 5212, 5206, 5138, 5243, 5212, 5206, 5207, 5186, 5207, 5212, 5206, 5207, 5212, 5190, 5238, 5213, 5189, 5212, 5214, 5213, 5203, 5206, 5232, 5211, 5212, 5206, 5207, 5184, 7364, 7362, 7369, 7412, 7391, 7367, 7390, 7388, 7391, 7377, 7380, 7312, 7377, 7385, 7380, 7388, 7395, 7381, 7362, 7366, 7385, 7379, 7381, 7312, 7309, 7309, 7312, 7390, 7365, 7388, 7388, 7306, -20035, -20036, -20095, -20041, -20064, -20060, -20037, -20047, -20041, -20079, -20035, -20036, -20036, -20041, -20047, -20058, -20041, -20042, -19982, -17522, -17521, -17486, -17532, -17517, -17513, -17528, -17534, -17532, -17502, -17522, -17521, -17521, -17532, -17534, -17515, -17532, -17531, -17471, -17536, -17528, -17531, -17523, -17486, -17532, -17517, -17513, -17528, -17534, -17532, -17472, -17444, -17521, -17516, -17523, -17523, -16811, -16891, -16880, -16869, -16879, -16868, -16869, -16878, -16863, -16876, -16890, -16866, -16890, -16805, -16890, -16868, -16881, -16880, -16817, -18323, -18324, -18351, -18329, -18320, -18316, -18325, -18335, -18329, -18362, -18325, -18319, -18335, -18323, -18324, -18324, -18329, -18335, -18314, -18329, -18330, -18398, 24918, 24925, 24922, 24912, 24935, 24913, 24902, 24898, 24925, 24919, 24913, 16925, 16914, 16899, 16932, 16927, 16916, 16908, 16917, 16919, 16916, 16922, 16927, 16926, 16905, 16932, 16927, 16921, 16932, 16904, 16914, 16924, 16921, 16910, 16904, 23772, 23763, 23746, 23781, 23753, 23763, 23773, 23768, 23759, 23753, 23781, 23774, 23765, 23757, 23764, 23766, 23765, 23771, 23774, 23775, 23752, 23781, 23774, 23768, -18718, -18715, -18690, -18719, -18750, -18700, -18717, -18713, -18696, -18702, -18700};

    private static final String TAG = IndependentDownloadConnection.class.getSimpleName();
    /**
     * Remote proxy, null before the first connection and again after a disconnect or a dead
     * binding; the methods below take their queueing path whenever it is null.
     */
    private com.ss.android.socialbase.downloader.downloader.IDownloadService downloadService;
    /**
     * Receives bind and unbind notifications; null until setServiceConnectionListener is called,
     * and every use checks for null.
     */
    private TaskListener listener;

    // Task id held until the remote service is bound; -1 means none.
    private int pendingTaskId = -1;

    /**
     * A null task is ignored. Unbound: the task is cached and the service is started with this as
     * the connection, so onServiceConnected sends it later. Bound: older queued tasks are flushed
     * first so they reach the service before this one. A RemoteException is only printed; the task
     * is not queued again.
     */
    @Override
    public void dispatchTask(DownloadTask task) {
        if (task != null) {
            DownloadLogger.debug(TAG, decode(167, 199, 7344) + (downloadService == null));
            if (downloadService == null) {
                this.cacheTask(task);
                startService(DownloadConfig.getAppContext(), this);
            } else {
                flushPendingTasks();
                try {
                    downloadService.addTaskListener(AidlConverter.toParcelableTask(task));
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DownloadLogger.debug(TAG, decode(199, 218, -20014));
        // asInterface wraps the binder; the proxy is stored before the listener runs so the
        // listener can already see a bound state.
        this.downloadService = IDownloadService.Stub.asInterface(service);
        if (listener != null) {
            listener.onServiceBound(service);
        }

        DownloadLogger.debug(TAG, decode(218, 254, -17439) + (this.downloadService != null) + decode(254, 273, -16779) + this.pendingTasks.size());
        if (this.downloadService != null) {
            DownloadRouter.getInstance().notifyAllListeners();
            // These inherited flags mark the service as running and clear any scheduled start,
            // after DownloadRouter has notified its listeners.
            this.serviceStarted = true;
            this.startScheduled = false;
            // pendingTaskId comes from stopService(int) while unbound. It is not reset here, so
            // each later connection sends the same id again.
            if (this.pendingTaskId != -1) {
                try {
                    this.downloadService.restartTask(this.pendingTaskId);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
            if (this.downloadService != null) {
                this.flushPendingTasks();
            }
        }
    }

    /**
     * Binds before starting, with flag 1 (Context.BIND_AUTO_CREATE), and the explicit startService
     * keeps the service alive after an unbind. Any Throwable is printed and swallowed; no
     * connection callback then arrives and queued tasks stay queued.
     */
    @Override
    public void startService(Context context, ServiceConnection serviceConnection) {
        try {
            DownloadLogger.debug(TAG, decode(295, 306, 24884));
            Intent intent = new Intent(context, IndependentProcessDownloadService.class);
            // Only the main process adds this boolean extra, copied from
            // DownloadSettings.getEmpty().
            if (DownloadUtils.isMainProcess()) {
                intent.putExtra(decode(306, 330, 17019), DownloadSettings.getEmpty().getBoolean(decode(330, 354, 23738)));
            }
            if (serviceConnection != null) {
                context.bindService(intent, serviceConnection, 1);
            }
            context.startService(intent);
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends every queued task to the bound service. It must only run once downloadService is
     * non-null, which both callers check first.
     */
    private void flushPendingTasks() {
        try {
            SparseArray<List<DownloadTask>> sparseArray;
            if (DownloadConfig.getEntry() == null) {
                return;
            }
            synchronized (this.pendingTasks) {
                // The clone and clear happen under the same lock dispatchTask's cacheTask path
                // would use, so a task added concurrently lands in the fresh queue rather than
                // being sent twice or lost between the copy and the clear.
                sparseArray = this.pendingTasks.clone();
                this.pendingTasks.clear();
            }
            // Nothing is sent when DownloadConfig has no entry; the queue is then kept for a later
            // flush.
            if (sparseArray != null && sparseArray.size() > 0 && DownloadConfig.getEntry() != null) {
                // Walks the SparseArray by index with keyAt. Each key's list is sent in list
                // order, and a RemoteException on one task does not stop the rest.
                for (int i2 = 0; i2 < sparseArray.size(); i2++) {
                    List<DownloadTask> tasks = sparseArray.get(sparseArray.keyAt(i2));
                    if (tasks != null) {
                        for (DownloadTask task : tasks) {
                            try {
                                this.downloadService.addTaskListener(AidlConverter.toParcelableTask(task));
                            } catch (RemoteException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable e3) {
            // Any other Throwable ends the loop; tasks left in the snapshot are not sent and are
            // no longer in pendingTasks.
            DownloadLogger.error(TAG, decode(0, 38, 9511), e3);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DownloadLogger.debug(TAG, decode(273, 295, -18430));
        // Clearing the proxy and serviceStarted makes the next dispatchTask or startService()
        // rebind.
        this.downloadService = null;
        this.serviceStarted = false;
        if (listener != null) {
            listener.onServiceUnbound();
        }
    }

    /**
     * Runs in the service process. When the intent's boolean extra is true, a warning is logged
     * and a local setting is stored as true. Each bind returns a new RemoteDownloadBinder, and
     * with it a new delegate.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.getBooleanExtra(decode(38, 62, 4821), false)) {
            Log.w(TAG, decode(62, 111, 9592));
            DownloadSettings.putLocalBoolean(decode(111, 135, 3817), true);
        }
        DownloadLogger.debug(TAG, decode(135, 167, 5170));
        return new RemoteDownloadBinder();
    }

    @Override
    public void stopService(Context context, ServiceConnection serviceConnection) {
        DownloadLogger.debug(TAG, decode(354, 365, -18799));
        // Only serviceStarted is cleared here; downloadService keeps its value until
        // onServiceDisconnected runs.
        this.serviceStarted = false;
        Intent intent = new Intent(context, IndependentProcessDownloadService.class);
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        context.stopService(intent);
    }

    /**
     * A no-op while bound; otherwise it binds with this as the connection, through the same path
     * dispatchTask uses.
     */
    @Override
    public void startService() {
        if (this.downloadService == null) {
            this.startService(DownloadConfig.getAppContext(), this);
        }
    }

    /**
     * Works locally without the remote proxy: DownloadRouter marks the task's download id for
     * notification, then the entry, if configured, is told the task was removed.
     */
    @Override
    public void removeTask(DownloadTask task) {
        if (task != null) {
            DownloadRouter.getInstance().setNotifyState(task.getDownloadId(), true);
            DownloadConfig.Entry entry = DownloadConfig.getEntry();
            if (entry != null) {
                entry.onTaskRemoved(task);
            }
        }
    }

    /**
     * Unbound: only the latest id is kept, so calls with 3 then 5 leave 5 to be sent by
     * onServiceConnected. Bound: it is sent at once through restartTask.
     */
    @Override
    public void stopService(int taskId) {
        if (downloadService == null) {
            this.pendingTaskId = taskId;
        } else {
            try {
                this.downloadService.restartTask(taskId);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // Unlike onServiceDisconnected, serviceStarted is left unchanged here.
        this.downloadService = null;
        if (this.listener != null) {
            this.listener.onServiceUnbound();
        }
    }

    @Override
    public void setServiceConnectionListener(TaskListener listener) {
        this.listener = listener;
    }

    // Decodes the XOR-encoded characters in [offset, length) of the string table.
    private static String decode(int offset, int length, int key) {
        // offset is inclusive and length is an exclusive end index, so decode(0, 38, k) reads 38
        // entries. The cast to char keeps the low 16 bits, which lets negative shorts still map to
        // characters.
        char c[] = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            c[i] = (char) (ENCRYPTED_STRINGS[offset + i] ^ key);
        }
        return new String(c);
    }
}
