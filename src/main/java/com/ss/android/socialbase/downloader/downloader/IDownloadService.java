package com.ss.android.socialbase.downloader.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.app.Notification;
import com.ss.android.socialbase.downloader.depend.IDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadInfoService;
import com.ss.android.socialbase.downloader.depend.IDownloadStateService;
import com.ss.android.socialbase.downloader.depend.UriResolver;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.ParcelableTask;
import java.util.List;

/**
 *  The independent process's download service as the main process calls it (RemoteDownloadBinder is its Stub, DownloaderServiceProxy its client).
 * Hand-written binder interface: each call is one transaction, numbered in the order below;
 * the Stub unpacks it for the service, the Proxy packs it for the client.
 */
public interface IDownloadService extends IInterface {
    /**
     * Method order here is the wire contract. The nth method is transaction FIRST_CALL_TRANSACTION
     * + n, matched by Stub case n and by the Proxy's transact. A method added, removed or moved
     * changes the code of every method after it, so the cases, the Proxy calls and the 55 bound in
     * onTransact must change together.
     */
    void addTaskListener(ParcelableTask task) throws RemoteException;

    void restartTask(int id) throws RemoteException;

    /**
     * Query results cross as typed lists of parcelled DownloadInfo. Across processes the caller
     * gets copies built from the reply.
     */
    List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException;

    List<DownloadInfo> getFailedDownloads(String mimeType) throws RemoteException;

    List<DownloadInfo> getSuccessfulDownloads(String mimeType) throws RemoteException;

    List<DownloadInfo> getUnfinishedDownloads(String mimeType) throws RemoteException;

    List<DownloadInfo> getDownloadingDownloads(String mimeType) throws RemoteException;

    List<DownloadInfo> getAllDownloads() throws RemoteException;

    DownloadInfo getDownloadInfo(int id) throws RemoteException;

    DownloadInfo findDownloadInfo(String url, String savePath) throws RemoteException;

    int queryStatus(String url, String savePath) throws RemoteException;

    int getStatus(int id) throws RemoteException;

    long getCurBytes(int id) throws RemoteException;

    int getChunkCount(int id) throws RemoteException;

    List<DownloadSegment> getSegments(int id) throws RemoteException;

    /**
     * A null notification crosses as a 0 marker and reaches the service as null.
     */
    void startForeground(int id, Notification notification) throws RemoteException;

    void stopForeground(boolean removeNotification) throws RemoteException;

    boolean isServiceForeground() throws RemoteException;

    boolean isDataReady() throws RemoteException;

    boolean hasRunningTask() throws RemoteException;

    /**
     * The callback crosses as a binder, not a copy. The service calls back through it into the
     * process that sent it.
     */
    void setProcessCallback(IDownloadStateService callback) throws RemoteException;

    boolean updateDownloadInfo(DownloadInfo info) throws RemoteException;

    boolean saveDownloadInfo(DownloadInfo info) throws RemoteException;

    void updateStatus(int status, int id) throws RemoteException;

    /**
     * Four ints in the order id, chunkIndex, subIndex, newIndex. updateChunkBytes keeps the first
     * three and sends a long last.
     */
    void updateChunkProgress(int id, int chunkIndex, int subIndex, int newIndex) throws RemoteException;

    void updateChunkBytes(int id, int chunkIndex, int subIndex, long offset) throws RemoteException;

    void updateChunkOffset(int id, int chunkIndex, long offset) throws RemoteException;

    void updateTotalBytes(int id, long speed) throws RemoteException;

    void clearDownloadData() throws RemoteException;

    /**
     * syncSegments and saveSegments carry identical payloads. Only the transaction code, 29 or 30,
     * tells them apart.
     */
    void syncSegments(int id, List<DownloadSegment> segments) throws RemoteException;

    void saveSegments(int id, List<DownloadSegment> segments) throws RemoteException;

    void addSegment(DownloadSegment segment) throws RemoteException;

    /**
     * Fully qualified because depend.IDownloadService shares this interface's simple name, so an
     * import of it would clash.
     */
    com.ss.android.socialbase.downloader.depend.IDownloadService getDownloadConfig(int id) throws RemoteException;

    void setDownloadConfig(int id, com.ss.android.socialbase.downloader.depend.IDownloadService config) throws RemoteException;

    IDownloadInfoService getFileInfo(int id) throws RemoteException;

    UriResolver getFileUriProvider(int id) throws RemoteException;

    void removeDownload(int id) throws RemoteException;

    boolean isDownloadInProgress(int id) throws RemoteException;

    boolean isDownloadPaused(int id) throws RemoteException;

    boolean canReDownload(int id) throws RemoteException;

    boolean isDownloadChecked(int id) throws RemoteException;

    boolean canResume(int id) throws RemoteException;

    void setHeadRequestSuccess(int id, boolean flag) throws RemoteException;

    void setUncompleteDelete(int id, boolean flag) throws RemoteException;

    void setSupportResume(int id, boolean flag) throws RemoteException;

    void setChunkDowngradeRetry(int id, boolean flag) throws RemoteException;

    void syncDownloadList(List<String> mimeTypes) throws RemoteException;

    void removeDownloadList(List<String> mimeTypes) throws RemoteException;

    void restart(int id) throws RemoteException;

    void pauseAll() throws RemoteException;

    void pause(int id) throws RemoteException;

    void resume(int id) throws RemoteException;

    void cancel(int id) throws RemoteException;

    /**
     * Takes notifyFinished in addition to what addDownloadListener and removeDownloadListener
     * send. The event type crosses as a plain int.
     */
    void setDownloadListener(int id, int listenerKey, IDownloadCallback listener, int type, boolean autoInstallWithoutNotify, boolean notifyFinished) throws RemoteException;

    void addDownloadListener(int id, int listenerKey, IDownloadCallback listener, int type, boolean autoInstallWithoutNotify) throws RemoteException;

    void removeDownloadListener(int id, int listenerKey, IDownloadCallback listener, int type, boolean autoInstallWithoutNotify) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface. It
         * is also the key queryLocalInterface looks up, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.downloader.IDownloadService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself, or a Proxy for a binder of another process. */
        public static IDownloadService asInterface(IBinder binder) {
            // A null binder gives null, so callers must check the result.
            if (binder == null) {
                return null;
            }
            // In the service's own process this returns the Stub itself, and calls go straight to
            // it without parceling, so arguments and results are shared objects rather than
            // copies. Any other binder is wrapped in a new Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadService ? (IDownloadService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before enforceInterface because this request carries no interface token, so
            // checking one would fail.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 0..55, such as ping, dump and other system transactions, go to Binder
            // before enforceInterface, since they carry no token of ours. 55 is the last case and
            // must track it.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 55) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads and checks the token the Proxy wrote first. A mismatch throws instead of
            // misreading the rest of the parcel.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads its arguments in exactly the order the Proxy wrote them. Parcels
            // hold no field names, so a mismatch in order or type misreads silently or fails later
            // in the read.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // Nullable objects are prefixed with an int: 0 for null, and anything else
                    // means the object follows. writeParcelable writes 1 or 0.
                    ParcelableTask task = data.readInt() != 0 ? ParcelableTask.CREATOR.createFromParcel(data) : null;
                    addTaskListener(task);
                    // Every call, void or not, waits for a reply. writeNoException puts down the
                    // header that the Proxy's readException consumes, so it must come before any
                    // result.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    int id = data.readInt();
                    restartTask(id);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    String url = data.readString();
                    List<DownloadInfo> result = getDownloadInfoList(url);
                    reply.writeNoException();
                    // writeTypedList sends a null list as -1, and the Proxy's createTypedArrayList
                    // turns that back into null, so null and empty stay distinct.
                    reply.writeTypedList(result);
                    return true;
                }
                case 3: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getFailedDownloads(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 4: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getSuccessfulDownloads(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 5: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getUnfinishedDownloads(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 6: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getDownloadingDownloads(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 7: {
                    List<DownloadInfo> result = getAllDownloads();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 8: {
                    int id = data.readInt();
                    DownloadInfo result = getDownloadInfo(id);
                    reply.writeNoException();
                    // Uses the same 0/1 marker as arguments. The Proxy checks it before reading
                    // the info, so a null result crosses intact.
                    writeParcelable(reply, result);
                    return true;
                }
                case 9: {
                    String url = data.readString();
                    String savePath = data.readString();
                    DownloadInfo result = findDownloadInfo(url, savePath);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 10: {
                    String url = data.readString();
                    String savePath = data.readString();
                    int result = queryStatus(url, savePath);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 11: {
                    int id = data.readInt();
                    int result = getStatus(id);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 12: {
                    int id = data.readInt();
                    long result = getCurBytes(id);
                    reply.writeNoException();
                    // A long, so the Proxy must read it with readLong. readInt would take only
                    // half of it.
                    reply.writeLong(result);
                    return true;
                }
                case 13: {
                    int id = data.readInt();
                    int result = getChunkCount(id);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 14: {
                    int id = data.readInt();
                    List<DownloadSegment> result = getSegments(id);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 15: {
                    int id = data.readInt();
                    Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    startForeground(id, notification);
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    // Booleans cross as ints. The Proxy sends 1 or 0, and any nonzero value reads
                    // as true.
                    boolean removeNotification = data.readInt() != 0;
                    stopForeground(removeNotification);
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    boolean result = isServiceForeground();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 18: {
                    boolean result = isDataReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 19: {
                    boolean result = hasRunningTask();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 20: {
                    // The callback arrives as a binder, not a copy. The service's calls on it go
                    // back to the process that sent it.
                    IDownloadStateService callback = IDownloadStateService.Stub.asInterface(data.readStrongBinder());
                    setProcessCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    // Across processes the service works on a copy rebuilt from the parcel, so
                    // changes it makes are not seen by the caller.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = updateDownloadInfo(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 22: {
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = saveDownloadInfo(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Status is read before id, the order updateStatus declares and the Proxy writes.
                // Both are ints, so a swap on one side would go unnoticed and touch the wrong
                // download.
                case 23: {
                    int status = data.readInt();
                    int id = data.readInt();
                    updateStatus(status, id);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    int subIndex = data.readInt();
                    int newIndex = data.readInt();
                    updateChunkProgress(id, chunkIndex, subIndex, newIndex);
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    int subIndex = data.readInt();
                    long offset = data.readLong();
                    updateChunkBytes(id, chunkIndex, subIndex, offset);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    // Case 26 has no subIndex, unlike case 25. The long comes right after
                    // chunkIndex.
                    long offset = data.readLong();
                    updateChunkOffset(id, chunkIndex, offset);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    int id = data.readInt();
                    long speed = data.readLong();
                    updateTotalBytes(id, speed);
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    clearDownloadData();
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    int id = data.readInt();
                    // A null segment list arrives as null, not empty.
                    List<DownloadSegment> segments = data.createTypedArrayList(DownloadSegment.CREATOR);
                    syncSegments(id, segments);
                    reply.writeNoException();
                    return true;
                }
                case 30: {
                    int id = data.readInt();
                    List<DownloadSegment> segments = data.createTypedArrayList(DownloadSegment.CREATOR);
                    saveSegments(id, segments);
                    reply.writeNoException();
                    return true;
                }
                case 31: {
                    DownloadSegment segment = data.readInt() != 0 ? DownloadSegment.CREATOR.createFromParcel(data) : null;
                    addSegment(segment);
                    reply.writeNoException();
                    return true;
                }
                case 32: {
                    int id = data.readInt();
                    com.ss.android.socialbase.downloader.depend.IDownloadService result = getDownloadConfig(id);
                    reply.writeNoException();
                    // The result goes back as a binder, or a null binder when there is none. The
                    // Proxy rebuilds it with the matching Stub.asInterface.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 33: {
                    int id = data.readInt();
                    com.ss.android.socialbase.downloader.depend.IDownloadService config = com.ss.android.socialbase.downloader.depend.IDownloadService.Stub.asInterface(data.readStrongBinder());
                    setDownloadConfig(id, config);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    int id = data.readInt();
                    IDownloadInfoService result = getFileInfo(id);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 35: {
                    int id = data.readInt();
                    UriResolver result = getFileUriProvider(id);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 36: {
                    int id = data.readInt();
                    removeDownload(id);
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    int id = data.readInt();
                    boolean result = isDownloadInProgress(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 38: {
                    int id = data.readInt();
                    boolean result = isDownloadPaused(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 39: {
                    int id = data.readInt();
                    boolean result = canReDownload(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 40: {
                    int id = data.readInt();
                    boolean result = isDownloadChecked(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 41: {
                    int id = data.readInt();
                    boolean result = canResume(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 42: {
                    int id = data.readInt();
                    boolean flag = data.readInt() != 0;
                    setHeadRequestSuccess(id, flag);
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    int id = data.readInt();
                    boolean flag = data.readInt() != 0;
                    setUncompleteDelete(id, flag);
                    reply.writeNoException();
                    return true;
                }
                case 44: {
                    int id = data.readInt();
                    boolean flag = data.readInt() != 0;
                    setSupportResume(id, flag);
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    int id = data.readInt();
                    boolean flag = data.readInt() != 0;
                    setChunkDowngradeRetry(id, flag);
                    reply.writeNoException();
                    return true;
                }
                case 46: {
                    // A null list sent by the Proxy arrives as null, not empty.
                    List<String> mimeTypes = data.createStringArrayList();
                    syncDownloadList(mimeTypes);
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    List<String> mimeTypes = data.createStringArrayList();
                    removeDownloadList(mimeTypes);
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    int id = data.readInt();
                    // Case 48 and case 1 carry the same single id but are different methods. Only
                    // the code separates them.
                    restart(id);
                    reply.writeNoException();
                    return true;
                }
                case 49: {
                    pauseAll();
                    reply.writeNoException();
                    return true;
                }
                case 50: {
                    int id = data.readInt();
                    pause(id);
                    reply.writeNoException();
                    return true;
                }
                case 51: {
                    int id = data.readInt();
                    resume(id);
                    reply.writeNoException();
                    return true;
                }
                case 52: {
                    int id = data.readInt();
                    cancel(id);
                    reply.writeNoException();
                    return true;
                }
                case 53: {
                    int id = data.readInt();
                    int listenerKey = data.readInt();
                    // The listener arrives as a binder, so its calls run back in the process that
                    // registered it.
                    IDownloadCallback listener = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    int type = data.readInt();
                    boolean autoInstallWithoutNotify = data.readInt() != 0;
                    // The only listener call with a sixth value. Cases 54 and 55 stop after
                    // autoInstallWithoutNotify.
                    boolean notifyFinished = data.readInt() != 0;
                    setDownloadListener(id, listenerKey, listener, type, autoInstallWithoutNotify, notifyFinished);
                    reply.writeNoException();
                    return true;
                }
                case 54: {
                    int id = data.readInt();
                    int listenerKey = data.readInt();
                    IDownloadCallback listener = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    int type = data.readInt();
                    boolean autoInstallWithoutNotify = data.readInt() != 0;
                    addDownloadListener(id, listenerKey, listener, type, autoInstallWithoutNotify);
                    reply.writeNoException();
                    return true;
                }
                case 55: {
                    int id = data.readInt();
                    int listenerKey = data.readInt();
                    IDownloadCallback listener = IDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    int type = data.readInt();
                    boolean autoInstallWithoutNotify = data.readInt() != 0;
                    removeDownloadListener(id, listenerKey, listener, type, autoInstallWithoutNotify);
                    // Same wire shape as case 54. Only the code decides whether the listener is
                    // added or removed.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Every call passes flags 0, so it blocks until the service has run the
         * method and replied. A service process that has died surfaces as a RemoteException.
         */
        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder itself, so passing this Proxy through another parcel sends the
                // service's own binder.
                return remote;
            }

            @Override
            public void addTaskListener(ParcelableTask task) throws RemoteException {
                // Parcels come from a pool and go back in finally, so a failed transact or
                // readException still returns them. Neither may be touched after recycle.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because the Stub's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null marker, then contents: the shape that case 0 reads.
                    writeParcelable(data, task);
                    // Transaction 0 is the first method declared. Each Proxy method uses its own
                    // index, matching its Stub case.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // Rethrows an exception the service side wrote, or consumes the no-exception
                    // header so a result can be read next.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restartTask(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // Evaluated before finally recycles reply, so the list is fully built from the
                    // reply first.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getFailedDownloads(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getSuccessfulDownloads(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getUnfinishedDownloads(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getDownloadingDownloads(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getAllDownloads() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo getDownloadInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    // Reads the 0/1 marker that writeParcelable wrote in case 8. 0 means the
                    // service returned null.
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo findDownloadInfo(String url, String savePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(savePath);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryStatus(String url, String savePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(savePath);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurBytes(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getChunkCount(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadSegment> getSegments(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadSegment.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startForeground(int id, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    writeParcelable(data, notification);
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopForeground(boolean removeNotification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(removeNotification ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDataReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasRunningTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProcessCallback(IDownloadStateService callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateDownloadInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(data, info);
                    remote.transact(FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean saveDownloadInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(data, info);
                    remote.transact(FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateStatus(int status, int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Status first, then id, as case 23 reads them.
                    data.writeInt(status);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 23, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateChunkProgress(int id, int chunkIndex, int subIndex, int newIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeInt(subIndex);
                    data.writeInt(newIndex);
                    remote.transact(FIRST_CALL_TRANSACTION + 24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateChunkBytes(int id, int chunkIndex, int subIndex, long offset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeInt(subIndex);
                    // The offset goes as a long after three ints, and case 25 reads it with
                    // readLong in the same place.
                    data.writeLong(offset);
                    remote.transact(FIRST_CALL_TRANSACTION + 25, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateChunkOffset(int id, int chunkIndex, long offset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeLong(offset);
                    remote.transact(FIRST_CALL_TRANSACTION + 26, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateTotalBytes(int id, long speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(speed);
                    remote.transact(FIRST_CALL_TRANSACTION + 27, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearDownloadData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 28, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void syncSegments(int id, List<DownloadSegment> segments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // A null list is written as -1, and case 29 reads it back as null.
                    data.writeTypedList(segments);
                    remote.transact(FIRST_CALL_TRANSACTION + 29, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveSegments(int id, List<DownloadSegment> segments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeTypedList(segments);
                    remote.transact(FIRST_CALL_TRANSACTION + 30, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addSegment(DownloadSegment segment) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(data, segment);
                    remote.transact(FIRST_CALL_TRANSACTION + 31, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public com.ss.android.socialbase.downloader.depend.IDownloadService getDownloadConfig(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 32, data, reply, 0);
                    reply.readException();
                    return com.ss.android.socialbase.downloader.depend.IDownloadService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDownloadConfig(int id, com.ss.android.socialbase.downloader.depend.IDownloadService config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeStrongBinder(config != null ? config.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 33, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDownloadInfoService getFileInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 34, data, reply, 0);
                    reply.readException();
                    return IDownloadInfoService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public UriResolver getFileUriProvider(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 35, data, reply, 0);
                    reply.readException();
                    return UriResolver.UriResolverStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownload(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 36, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloadInProgress(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 37, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloadPaused(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 38, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canReDownload(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 39, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloadChecked(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 40, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canResume(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 41, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setHeadRequestSuccess(int id, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 42, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUncompleteDelete(int id, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 43, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSupportResume(int id, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 44, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setChunkDowngradeRetry(int id, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(flag ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 45, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void syncDownloadList(List<String> mimeTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list goes as -1 and arrives as null in case 46.
                    data.writeStringList(mimeTypes);
                    remote.transact(FIRST_CALL_TRANSACTION + 46, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownloadList(List<String> mimeTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(mimeTypes);
                    remote.transact(FIRST_CALL_TRANSACTION + 47, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restart(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 48, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 49, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 50, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 51, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 52, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDownloadListener(int id, int listenerKey, IDownloadCallback listener, int type, boolean autoInstallWithoutNotify, boolean notifyFinished) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(listenerKey);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(type);
                    data.writeInt(autoInstallWithoutNotify ? 1 : 0);
                    // Sixth value, sent only by this call. Case 53 reads it last.
                    data.writeInt(notifyFinished ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 53, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addDownloadListener(int id, int listenerKey, IDownloadCallback listener, int type, boolean autoInstallWithoutNotify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(listenerKey);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(type);
                    data.writeInt(autoInstallWithoutNotify ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 54, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownloadListener(int id, int listenerKey, IDownloadCallback listener, int type, boolean autoInstallWithoutNotify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(listenerKey);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(type);
                    data.writeInt(autoInstallWithoutNotify ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 55, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Writes the null marker that every nullable Parcelable in this file uses: 0 alone for
         * null, or 1 followed by the object. Every reader checks readInt() != 0 before calling a
         * CREATOR, so writer and reader must both use it.
         */
        private static void writeParcelable(Parcel parcel, android.os.Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }
    }
}
