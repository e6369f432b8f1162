/*
 * Routes every DownloadProcessor operation either to a download service in another process,
 * reached through an IDownloadService binder, or to a local DownloadManagerProxy. The constructor
 * registers this object as the connection listener of the entry ServiceContract. onServiceBound
 * and onServiceUnbound then set and clear the shared remoteService field, and each forwarding
 * method checks that field to choose a path. While unbound, some methods fall back to the local
 * processor; others do nothing or return a default such as null, false, 0 or -1. A RemoteException
 * is printed and turned into that same default.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.constants.DownloadEventType;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessor;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.ServiceContract;
import com.ss.android.socialbase.downloader.downloader.TaskListener;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.utils.AidlConverter;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;

public class DownloaderServiceProxy implements DownloadProcessor, TaskListener {

    // XOR-encoded log texts, read through decode()
    private static short[] STRING_DATA = {1495, 1488, 1477, 1494, 1488, 1506, 1483, 1494, 1473, 1475, 1494, 1483, 1489, 1482,
            1472, 1416, 1412, 1477, 1485, 1472, 1480, 1527, 1473, 1494, 1490, 1485, 1479, 1473, 1412, 1485, 1495, 1412,
            1482, 1489, 1480, 1480, 3804, 3796, 3801, 3793, 3822, 3800, 3791, 3787, 3796, 3806, 3800, 3731, 3790, 3785,
            3804, 3791, 3785, 3835, 3794, 3791, 3800, 3802, 3791, 3794, 3784, 3795, 3801, 3729, 3741, 3796, 3801, 3741,
            3712, 3741, 9129, 9134, 9141, 9130, 9116, 9141, 9128, 9151, 9149, 9128, 9141, 9135, 9140, 9150, 9206, 9210,
            9147, 9139, 9150, 9142, 9097, 9151, 9128, 9132, 9139, 9145, 9151, 9210, 9139, 9129, 9210, 9140, 9135, 9142,
            9142, 5539, 5547, 5542, 5550, 5521, 5543, 5552, 5556, 5547, 5537, 5543, 5612, 5553, 5558, 5549, 5554, 5508,
            5549, 5552, 5543, 5541, 5552, 5549, 5559, 5548, 5542, 7492, 7518, 7550, 7496, 7519, 7515, 7492, 7502, 7496,
            7531, 7490, 7519, 7496, 7498, 7519, 7490, 7512, 7491, 7497, 7425, 7437, 7500, 7492, 7497, 7489, 7550, 7496,
            7519, 7515, 7492, 7502, 7496, 7437, 7492, 7518, 7437, 7491, 7512, 7489, 7489, 9355, 9347, 9358, 9350, 9401,
            9359, 9368, 9372, 9347, 9353, 9359, 9412, 9347, 9369, 9401, 9359, 9368, 9372, 9347, 9353, 9359, 9388, 9349,
            9368, 9359, 9357, 9368, 9349, 9375, 9348, 9358};

    /**
     * downloader service
     */
    private ServiceContract<IndependentProcessDownloadService> serviceConnector;

    /**
     * Set in onServiceBound and cleared in onServiceUnbound, which the connector calls back on its
     * own schedule. Every forwarding method reads it, so volatile makes a new binding visible to
     * calling threads without locking.
     */
    private volatile IDownloadService remoteService;


    // 没有独立进程的情况下的下载代理
    private DownloadProcessor localDownloader = new DownloadManagerProxy();
    private static final String TAG = DownloaderServiceProxy.class.getSimpleName();

    /**
     * Only wires up the connector. Nothing is bound until startService asks the connector to
     * start, and calls made before onServiceBound run take the unbound path.
     */
    public DownloaderServiceProxy() {
        serviceConnector = DownloadConfig.getEntryService();
        serviceConnector.setServiceConnectionListener(this);
    }

    /**
     * A RemoteException yields null here, not the local result. Callers therefore see null both
     * for a failed remote call and for whatever null the remote side returns.
     */
    @Override
    public List<DownloadInfo> getDownloadsByUrl(String url) {
        if (remoteService == null) {
            return localDownloader.getDownloadsByUrl(url);
        }
        List<DownloadInfo> result = null;
        try {
            result = remoteService.getDownloadInfoList(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * While bound, the name goes to the remote getFailedDownloads query.
     */
    @Override
    public List<DownloadInfo> getDownloadsByName(String name) {
        if (remoteService == null) {
            return localDownloader.getDownloadsByName(name);
        }
        List<DownloadInfo> result = null;
        try {
            result = remoteService.getFailedDownloads(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * No local fallback exists for this call. While unbound it only writes a warning and returns.
     * While bound it logs the id before asking the remote service to go foreground.
     */
    @Override
    public void startForeground(int downloadId, Notification notification) {
        if (remoteService == null) {
            DownloadLogger.warn(TAG, decode(0, 36, 1444));
            return;
        }
        try {
            DownloadLogger.info(TAG, decode(36, 70, 3773) + downloadId);
            remoteService.startForeground(downloadId, notification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is wrapped by AidlConverter so it can cross the binder. While unbound it is
     * dropped rather than queued, so it must be added after onServiceBound, as onServiceBound
     * itself does.
     */
    @Override
    public void addCallback(ProcessCallback processCallback) {
        if (remoteService != null) {
            try {
                remoteService.setProcessCallback(AidlConverter.wrapProcessCallback(processCallback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While bound, the tag goes to the remote getSuccessfulDownloads query.
     */
    @Override
    public List<DownloadInfo> getDownloadsByTag(String name) {
        if (remoteService == null) {
            return localDownloader.getDownloadsByTag(name);
        }
        List<DownloadInfo> result = null;
        try {
            result = remoteService.getSuccessfulDownloads(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Yields null on a RemoteException, as well as for an unknown id on either path.
     */
    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        if (remoteService == null) {
            return localDownloader.getDownloadInfo(downloadId);
        }
        DownloadInfo result = null;
        try {
            result = remoteService.getDownloadInfo(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports false while unbound or when the remote call fails, so false cannot tell "not
     * foreground" apart from "no service".
     */
    @Override
    public boolean isServiceForeground() {
        boolean result = false;
        if (remoteService == null) {
            DownloadLogger.warn(TAG, decode(131, 171, 7469));
        } else {
            try {
                DownloadLogger.info(TAG, decode(171, 202, 9450));
                result = remoteService.isServiceForeground();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The segment list comes from whichever side is active; null is possible on the remote path
     * after a failure.
     */
    @Override
    public List<DownloadSegment> getSegments(int downloadId) {
        if (remoteService == null) {
            return localDownloader.getSegments(downloadId);
        }
        List<DownloadSegment> result = null;
        try {
            result = remoteService.getSegments(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves the id through DownloadConfig without touching the service, so it gives the same
     * answer bound or unbound.
     */
    @Override
    public int getDownloadId(String url, String path) {
        int downloadId = DownloadConfig.findDownloadId(url, path);
        return downloadId;
    }

    /**
     * Binding completes asynchronously: the binder arrives later through onServiceBound, not as a
     * result of this call.
     */
    @Override
    public void startService() {
        if (serviceConnector != null) {
            serviceConnector.startService();
        }
    }

    @Override
    public void syncDownloadInfo(DownloadInfo downloadInfo) {

    }

    /**
     * While bound, the info is pushed with the remote updateDownloadInfo, and its boolean is the
     * result; false after a RemoteException.
     */
    @Override
    public boolean resumeTask(DownloadInfo info) {
        if (remoteService == null) {
            return localDownloader.resumeTask(info);
        }
        boolean result = false;
        try {
            result = remoteService.updateDownloadInfo(info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Remote only: while unbound the status update is not recorded anywhere.
     */
    @Override
    public void syncProcessCache(int downloadId, int status) {
        if (remoteService != null) {
            try {
                remoteService.updateStatus(downloadId, status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The int byte counts go to the remote updateChunkProgress; the local path keeps the original
     * method name.
     */
    @Override
    public void updateSubChunkIndex(int downloadId, int status, int currentBytes, int totalBytes) {
        if (remoteService == null) {
            localDownloader.updateSubChunkIndex(downloadId, status, currentBytes, totalBytes);
        } else {
            try {
                remoteService.updateChunkProgress(downloadId, status, currentBytes, totalBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the int variant, except totalBytes is a long and the remote call is
     * updateChunkBytes.
     */
    @Override
    public void updateSubChunkOffset(int downloadId, int status, int currentBytes, long totalBytes) {
        if (remoteService == null) {
            localDownloader.updateSubChunkOffset(downloadId, status, currentBytes, totalBytes);
        } else {
            try {
                remoteService.updateChunkBytes(downloadId, status, currentBytes, totalBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offset updates per chunk index take the remote or the local path with the same arguments.
     */
    @Override
    public void updateChunkOffset(int downloadId, int chunkIndex, long offset) {
        if (remoteService == null) {
            localDownloader.updateChunkOffset(downloadId, chunkIndex, offset);
        } else {
            try {
                remoteService.updateChunkOffset(downloadId, chunkIndex, offset);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While bound, the directory name goes to the remote getUnfinishedDownloads query.
     */
    @Override
    public List<DownloadInfo> getDownloadsByDir(String name) {
        if (remoteService == null) {
            return localDownloader.getDownloadsByDir(name);
        }
        List<DownloadInfo> result = null;
        try {
            result = remoteService.getUnfinishedDownloads(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The remote getChunkCount result is returned. Unbound or failing calls give 0, with no local
     * lookup.
     */
    @Override
    public int getProcessFlag(int downloadId) {
        int result = 0;
        if (remoteService != null) {
            try {
                result = remoteService.getChunkCount(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Clears data on whichever side is active only, so data held by the other side stays.
     */
    @Override
    public void clearData() {
        if (remoteService == null) {
            localDownloader.clearData();
        } else {
            try {
                remoteService.clearDownloadData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * May return null on the remote path after a RemoteException, unlike the local path.
     */
    @Override
    public List<DownloadInfo> getAllDownloads() {
        if (remoteService == null) {
            return localDownloader.getAllDownloads();
        }
        List<DownloadInfo> result = null;
        try {
            result = remoteService.getAllDownloads();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bind download service
     *
     * @param ipcService remote service binder
     */
    @Override
    public void onServiceBound(IBinder ipcService) {
        // Stub.asInterface returns the local implementation when the binder lives in this process,
        // and a proxy otherwise. Assigning the field first matters, because addCallback below
        // checks remoteService and would drop the callback if it were still null.
        remoteService = IDownloadService.Stub.asInterface(ipcService);
        // 主进程中注册进程状态回调
        if (DownloadUtils.isMainProcess()) {
            addCallback(new ProcessCallback() {
                @Override
                public void onProcessStatusChanged(int downloadId, int status) {
                    // Status 1 pauses the download through Downloader. It then reads the segments
                    // from the processor returned for false, rebuilds them with buildChunkTree and
                    // saves them into the processor returned for true. Status 2 cancels the
                    // download; any other status is ignored.
                    if (status == 1) {
                        Downloader.getInstance(DownloadConfig.getAppContext()).pause(downloadId);
                        List<DownloadSegment> chunkList = DownloadEngineFactory.getProcessor(false).getSegments(downloadId);
                        // A null segment list skips the copy but leaves the pause in effect.
                        if (chunkList != null) {
                            List<DownloadSegment> chunkListCopy = DownloadUtils.buildChunkTree(chunkList);
                            DownloadEngineFactory.getProcessor(true).saveSegments(downloadId, chunkListCopy);
                        }
                    } else if (status == 2) {
                        Downloader.getInstance(DownloadConfig.getAppContext()).cancel(downloadId);
                    }
                }
            });
        }
    }

    /**
     * sync segment info
     *
     * @param downloadId download id
     * @param chunkList  segment info list
     */
    @Override
    public void updateChunks(int downloadId, List<DownloadSegment> chunkList) {
        // While bound, the list goes to the remote syncSegments call.
        if (remoteService == null) {
            localDownloader.updateChunks(downloadId, chunkList);
        } else {
            try {
                remoteService.syncSegments(downloadId, chunkList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True exactly between onServiceBound and onServiceUnbound. It reflects the field only, not
     * whether the remote process is still alive.
     */
    @Override
    public boolean isServiceConnected() {
        if (remoteService != null) {
            return true;
        }
        return false;
    }

    /**
     * The remote result is returned directly from inside the try; only a RemoteException falls
     * through to false.
     */
    @Override
    public boolean saveDownloadInfo(DownloadInfo info) {
        if (remoteService == null) {
            return localDownloader.saveDownloadInfo(info);
        } else {
            try {
                return remoteService.saveDownloadInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * query config info
     *
     * @param downloadId download id
     */
    @Override
    public DownloadNotificationEventListener getDownloadConfig(int downloadId) {
        DownloadNotificationEventListener downloadConfig = null;
        if (remoteService != null) {
            try {
                downloadConfig = AidlConverter.unwrapConfig(remoteService.getDownloadConfig(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return downloadConfig;
    }

    /**
     * Remote only: a config set while unbound is lost and not replayed after binding.
     */
    @Override
    public void setDownloadConfig(int downloadId, DownloadNotificationEventListener downloadConfig) {
        if (remoteService != null) {
            try {
                remoteService.setDownloadConfig(downloadId, AidlConverter.wrapConfig(downloadConfig));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While bound, this maps to the remote removeDownload for the id.
     */
    @Override
    public void removeAllDownloadChunks(int downloadId) {
        if (remoteService == null) {
            localDownloader.removeAllDownloadChunks(downloadId);
        } else {
            try {
                remoteService.removeDownload(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * local unbind info
     */
    @Override
    public void onServiceUnbound() {
        remoteService = null;
    }

    /**
     * Goes through the connector, not the binder, so it works before binding completes; a null
     * task is ignored.
     */
    @Override
    public void removeTask(DownloadTask downloadTask) {
        if (downloadTask != null && serviceConnector != null) {
            serviceConnector.removeTask(downloadTask);
        }
    }

    /**
     * Depends only on the multi-process setting, not on whether the service is currently bound.
     */
    @Override
    public boolean isAvailable() {
        return DownloadConfig.isMultiProcess();
    }

    /**
     * False while unbound or on failure, with no local check.
     */
    @Override
    public boolean isDownloading(int downloadId) {
        boolean result = false;
        if (remoteService != null) {
            try {
                result = remoteService.isDownloadInProgress(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The flag goes to the remote setHeadRequestSuccess, or to the local processor under the
     * original name.
     */
    @Override
    public void setDownloadFlag(int downloadId, boolean isHeadRequestSuccess) {
        if (remoteService == null) {
            localDownloader.setDownloadFlag(downloadId, isHeadRequestSuccess);
        } else {
            try {
                remoteService.setHeadRequestSuccess(downloadId, isHeadRequestSuccess);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remote only, forwarded as setUncompleteDelete; ignored while unbound.
     */
    @Override
    public void updateDownloadPolicy(int downloadId, boolean isUnCompleteDelete) {
        if (remoteService != null) {
            try {
                remoteService.setUncompleteDelete(downloadId, isUnCompleteDelete);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the remote isDownloadPaused answer; false while unbound or on failure.
     */
    @Override
    public boolean hasCachedFile(int downloadId) {
        boolean result = false;
        if (remoteService != null) {
            try {
                result = remoteService.isDownloadPaused(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Remote only: while unbound the segments are not saved locally either.
     */
    @Override
    public void saveSegments(int downloadId, List<DownloadSegment> chunkList) {
        if (remoteService != null) {
            try {
                remoteService.saveSegments(downloadId, chunkList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded to the remote setChunkDowngradeRetry; ignored while unbound.
     */
    @Override
    public void setProcessFlag(int downloadId, boolean chunkDowngradeRetry) {
        if (remoteService != null) {
            try {
                remoteService.setChunkDowngradeRetry(downloadId, chunkDowngradeRetry);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While bound, the list goes to the remote syncDownloadList.
     */
    @Override
    public void resumeAll(List<String> downloadTaskInfoList) {
        if (remoteService == null) {
            localDownloader.resumeAll(downloadTaskInfoList);
        } else {
            try {
                remoteService.syncDownloadList(downloadTaskInfoList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While bound, the list goes to the remote removeDownloadList.
     */
    @Override
    public void cancelAll(List<String> downloadTaskInfoList) {
        if (remoteService == null) {
            localDownloader.cancelAll(downloadTaskInfoList);
        } else {
            try {
                remoteService.removeDownloadList(downloadTaskInfoList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The id overload, unlike the task overload above, goes through the binder, calling the remote
     * restart while bound.
     */
    @Override
    public void removeTask(int downloadId) {
        if (remoteService == null) {
            localDownloader.removeTask(downloadId);
        } else {
            try {
                remoteService.restart(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the remote canReDownload answer; false while unbound or on failure.
     */
    @Override
    public boolean isTaskCompleted(int downloadId) {
        boolean result = false;
        if (remoteService != null) {
            try {
                result = remoteService.canReDownload(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * stop download service
     *
     * @param downloadId download id
     */
    @Override
    public void clearTask(int downloadId) {
        if (serviceConnector != null) {
            serviceConnector.stopService(downloadId);
        }
    }

    /**
     * Remote only: nothing is paused while unbound.
     */
    @Override
    public void pauseAll() {
        if (remoteService != null) {
            try {
                remoteService.pauseAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No local fallback: null while unbound, on failure, or if the remote getDownloadingDownloads
     * returns null.
     */
    @Override
    public List<DownloadInfo> getDownloadsByKey(String name) {
        if (remoteService != null) {
            try {
                return remoteService.getDownloadingDownloads(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Forwarded to the remote resume; ignored while unbound.
     */
    @Override
    public void restartTask(int downloadId) {
        if (remoteService != null) {
            try {
                remoteService.resume(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is wrapped for the binder with a flag that is true unless the type is SUB. The
     * type itself crosses as its ordinal, so both processes must share the same DownloadEventType
     * order. For example, the first constant is sent as 0, and SUB sends false as the flag.
     */
    @Override
    public void setListener(int downloadId, int downloadStatus, IDownloadListener downloadListener, DownloadEventType listenerType,
                  boolean isAddListener, boolean isHasListener) {
        if (remoteService != null) {
            try {
                remoteService.setDownloadListener(downloadId, downloadStatus, AidlConverter.wrapListener(downloadListener, listenerType != DownloadEventType.SUB), listenerType.ordinal()
                        , isAddListener, isHasListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Combines getDownloadId and getDownloadInfo, so the info lookup takes the same
     * local-or-remote path as a direct getDownloadInfo call.
     */
    @Override
    public DownloadInfo findDownloadInfo(String url, String path) {
        int downloadId = getDownloadId(url, path);
        return getDownloadInfo(downloadId);
    }

    /**
     * While bound, the result is the remote isDownloadChecked answer for the id; false only after
     * a RemoteException.
     */
    @Override
    public boolean removeDownloadInfo(int downloadId) {
        if (remoteService == null) {
            return localDownloader.removeDownloadInfo(downloadId);
        } else {
            try {
                return remoteService.isDownloadChecked(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Wraps the listener the same way as setListener, then calls the remote removeDownloadListener
     * with the type ordinal.
     */
    @Override
    public void bindListener(int downloadId, int downloadStatus, IDownloadListener downloadListener, DownloadEventType listenerType,
                  boolean isHasListener) {
        if (remoteService != null) {
            try {
                remoteService.removeDownloadListener(downloadId, downloadStatus, AidlConverter.wrapListener(downloadListener, listenerType != DownloadEventType.SUB), listenerType.ordinal(),
                        isHasListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatch goes through the connector rather than the binder; a null task or connector is
     * skipped.
     */
    @Override
    public void startTask(DownloadTask task) {
        if (task != null && serviceConnector != null) {
            serviceConnector.dispatchTask(task);
        }
    }

    /**
     * Returns 0 while unbound or on failure, which is the same value as a download that has not
     * started.
     */
    @Override
    public long getCurrentBytes(int downloadId) {
        long result = 0;
        if (remoteService != null) {
            try {
                result = remoteService.getCurBytes(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The result comes from whichever side is active; false after a RemoteException.
     */
    @Override
    public boolean isDataReady() {
        boolean result = false;
        if (remoteService == null) {
            result = localDownloader.isDataReady();
        } else {
            try {
                result = remoteService.isDataReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * While bound, the result is the remote canResume answer; false while failing.
     */
    @Override
    public boolean removeDownloadTaskData(int downloadId) {
        boolean result = false;
        if (remoteService == null) {
            result = localDownloader.removeDownloadTaskData(downloadId);
        } else {
            try {
                result = remoteService.canResume(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Remote only; the total length is not stored anywhere while unbound.
     */
    @Override
    public void setTotalBytes(int downloadId, long totalLength) {
        if (remoteService != null) {
            try {
                remoteService.updateTotalBytes(downloadId, totalLength);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * -1 survives only when the remote call throws, because both branches otherwise overwrite it.
     * A RemoteException for id 5 therefore returns -1.
     */
    @Override
    public int getStatus(int downloadId) {
        int result = -1;
        if (remoteService == null) {
            result = localDownloader.getStatus(downloadId);
        } else {
            try {
                result = remoteService.getStatus(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Forwarded to the remote pause; ignored while unbound.
     */
    @Override
    public void stopTask(int downloadId) {
        if (remoteService != null) {
            try {
                remoteService.pause(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same wrapping and ordinal rule as setListener, without the add/remove flag, through the
     * remote addDownloadListener.
     */
    @Override
    public void addListener(int downloadId, int downloadStatus, IDownloadListener listener, DownloadEventType type, boolean isHasListener) {
        if (remoteService != null) {
            try {
                remoteService.addDownloadListener(downloadId, downloadStatus, AidlConverter.wrapListener(listener, type != DownloadEventType.SUB), type.ordinal()
                        , isHasListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded to the remote cancel; ignored while unbound.
     */
    @Override
    public void cancelTask(int downloadId) {
        if (remoteService != null) {
            try {
                remoteService.cancel(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like startForeground, this only logs a warning while unbound. While bound, it passes
     * needProcessService to the remote stopForeground after an info log.
     */
    @Override
    public void stopForeground(boolean needDownloadService, boolean needProcessService) {
        if (remoteService == null) {
            DownloadLogger.warn(TAG, decode(70, 105, 9178));
        } else {
            try {
                DownloadLogger.info(TAG, decode(105, 131, 5570));
                remoteService.stopForeground(needProcessService);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null while unbound or on failure; otherwise the remote provider is converted back with
     * AidlConverter.
     */
    @Override
    public IDownloadFileUriProvider getUriProvider(int downloadId) {
        if (remoteService != null) {
            try {
                return AidlConverter.unwrapFileUriProvider(remoteService.getFileUriProvider(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null while unbound or on failure; otherwise the remote file info is converted back with
     * AidlConverter.
     */
    @Override
    public DownloadFileInfo getDownloadFileInfo(int downloadId) {
        if (remoteService != null) {
            try {
                return AidlConverter.unwrapFileInfo(remoteService.getFileInfo(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * While bound, the segment goes to the remote addSegment.
     */
    @Override
    public void addDownloadChunk(DownloadSegment segment) {
        if (remoteService == null) {
            localDownloader.addDownloadChunk(segment);
        } else {
            try {
                remoteService.addSegment(segment);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a string of end minus start chars, where char i is STRING_DATA[start + i] XOR key,
     * keeping the low 16 bits. For example, decode(0, 36, 1444) reads entries 0 through 35 and
     * returns 36 chars. end below start makes the array size negative, and end past the array
     * length overruns it.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_DATA[start + i] ^ key);
        }
        return new String(chars);
    }
}
