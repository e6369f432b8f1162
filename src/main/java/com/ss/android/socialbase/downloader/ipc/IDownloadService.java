package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The cache service's binder interface (DownloadDatabase is its stub). For now it holds only the
 * calls the database adds to the store's: its load listener, a reload that reports to it, the
 * cancel write and the row check. Calls from another process wait for the whole interface.
 */
public interface IDownloadService extends IInterface {
    void registerCallback(IMapCallback callback) throws RemoteException;

    void clearAll() throws RemoteException;

    DownloadInfo getDownloadInfoByStatus(int id, long curBytes) throws RemoteException;

    boolean isDownloadRunning(int id) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = IDownloadService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service, or null for a binder of another process. */
        public static IDownloadService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadService ? (IDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
