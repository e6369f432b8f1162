package com.ss.android.socialbase.downloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import java.util.List;

/**
 *  The SQL cache service's store as another process calls it (DownloadDatabase is its Stub, DownloadServiceConnection its client): the store's slots, the load listener (registerCallback), a reload that reports to it (clearAll), the cancel write and the row check.
 * Hand-written binder interface: each call is one transaction, numbered in the order below;
 * the Stub unpacks it for the service, the Proxy packs it for the client.
 */
public interface IDownloadService extends IInterface {
    void registerCallback(IMapCallback callback) throws RemoteException;

    void clearAll() throws RemoteException;

    DownloadInfo getDownloadInfoByStatus(int id, long curBytes) throws RemoteException;

    boolean isDownloadRunning(int id) throws RemoteException;

    List<DownloadInfo> getAllDownloadInfos() throws RemoteException;

    boolean isCacheReady() throws RemoteException;

    boolean ensureInit() throws RemoteException;

    void clearData() throws RemoteException;

    boolean saveDownloadInfo(DownloadInfo info) throws RemoteException;

    void updateDownloadInfo(DownloadInfo info) throws RemoteException;

    void addDownloadChunk(DownloadSegment chunk) throws RemoteException;

    void updateDownloadChunk(DownloadSegment chunk) throws RemoteException;

    List<DownloadInfo> getDownloadInfosByUrl(String url) throws RemoteException;

    List<DownloadInfo> getFailedDownloadInfos(String mimeType) throws RemoteException;

    List<DownloadInfo> getSuccessfulDownloadInfos(String mimeType) throws RemoteException;

    List<DownloadInfo> getUnfinishedDownloadInfos(String mimeType) throws RemoteException;

    DownloadInfo getDownloadInfo(int id) throws RemoteException;

    DownloadInfo onDownloadPrepare(int id) throws RemoteException;

    DownloadInfo onDownloadStarted(int id) throws RemoteException;

    DownloadInfo onDownloadRetry(int id) throws RemoteException;

    DownloadInfo onDownloadInterrupted(int id) throws RemoteException;

    List<DownloadSegment> getDownloadChunks(int id) throws RemoteException;

    boolean removeDownloadInfo(int id) throws RemoteException;

    boolean removeDownloadTaskData(int id) throws RemoteException;

    void removeAllDownloadChunks(int id) throws RemoteException;

    void saveChunks(int id, List<DownloadSegment> chunks) throws RemoteException;

    void updateChunks(int id, List<DownloadSegment> chunks) throws RemoteException;

    DownloadInfo updateChunkCount(int id, int chunkCount) throws RemoteException;

    DownloadInfo updateCurBytes(int id, long curBytes) throws RemoteException;

    DownloadInfo onDownloadCompleted(int id, long totalBytes) throws RemoteException;

    DownloadInfo onDownloadError(int id, long curBytes) throws RemoteException;

    DownloadInfo onDownloadPaused(int id, long curBytes) throws RemoteException;

    void updateChunkOffset(int id, int chunkIndex, long offset) throws RemoteException;

    void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) throws RemoteException;

    void updateSubChunkOffset(int id, int chunkIndex, int hostChunkIndex, long offset) throws RemoteException;

    DownloadInfo updateTotalInfo(int id, long totalBytes, String eTag, String name) throws RemoteException;

    /**
     * The Stub registers itself under DESCRIPTOR, so asInterface in the same process finds this
     * object instead of wrapping it in a Proxy.
     */
    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Both sides must use this exact string. Each Proxy call writes it first and
         * enforceInterface checks it, so a binder of another interface fails the call instead of
         * misreading the arguments.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.ipc.IDownloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service itself, or a Proxy for a binder of another process. */
        public static IDownloadService asInterface(IBinder binder) {
            // A null binder gives a null service, for example before a connection has delivered
            // one.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the service's own process, calls go straight to the Stub's methods as plain Java
            // calls with no Parcel in between. In any other process they go through a Proxy and
            // are marshalled.
            return local instanceof IDownloadService ? (IDownloadService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The system's interface query is answered with the descriptor alone, before any token
            // check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // 35 is the offset of the last case. Adding a call means raising this bound, adding a
            // case, and giving a Proxy method the same offset. Codes outside the range go to
            // Binder's own handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 35) {
                return super.onTransact(code, data, reply, flags);
            }
            // This must come before any argument is read: it consumes the token that
            // writeInterfaceToken put at the head of the data.
            data.enforceInterface(DESCRIPTOR);
            // The case numbers are offsets from FIRST_CALL_TRANSACTION and follow the method order
            // of the interface. The Proxy below sends the same offsets, so both must change
            // together.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // The callback arrives as a binder, so the store can call back into the
                    // process that registered it.
                    IMapCallback callback = IMapCallback.MapCallbackStub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    // writeNoException comes before any result because the Proxy's readException
                    // reads this header first.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    clearAll();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    // Arguments are read in the order and with the widths the Proxy wrote them: an
                    // int, then a long. A width mismatch shifts every field after it.
                    int id = data.readInt();
                    long curBytes = data.readLong();
                    DownloadInfo result = getDownloadInfoByStatus(id, curBytes);
                    reply.writeNoException();
                    // Writes a 0 or 1 flag and then the object. The Proxy reads the flag to decide
                    // between null and the unparcelled DownloadInfo.
                    writeParcelable(reply, result);
                    return true;
                }
                case 3: {
                    int id = data.readInt();
                    boolean result = isDownloadRunning(id);
                    reply.writeNoException();
                    // Booleans travel as an int: 1 for true, 0 for false. The Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    List<DownloadInfo> result = getAllDownloadInfos();
                    reply.writeNoException();
                    // writeTypedList writes the size and then each element. A null list is written
                    // as size -1, and createTypedArrayList turns that back into null on the other
                    // side.
                    reply.writeTypedList(result);
                    return true;
                }
                case 5: {
                    boolean result = isCacheReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    boolean result = ensureInit();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    clearData();
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    // Mirrors writeParcelable on the Proxy side: a 0 flag hands null to the
                    // method, otherwise DownloadInfo's CREATOR reads the fields its writeToParcel
                    // wrote.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = saveDownloadInfo(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 9: {
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    updateDownloadInfo(info);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    // The same flag convention as for a DownloadInfo, read through
                    // DownloadSegment's CREATOR.
                    DownloadSegment chunk = data.readInt() != 0 ? DownloadSegment.CREATOR.createFromParcel(data) : null;
                    addDownloadChunk(chunk);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    DownloadSegment chunk = data.readInt() != 0 ? DownloadSegment.CREATOR.createFromParcel(data) : null;
                    updateDownloadChunk(chunk);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    // A string may be null; readString returns null for one written as null.
                    String url = data.readString();
                    List<DownloadInfo> result = getDownloadInfosByUrl(url);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 13: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getFailedDownloadInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 14: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getSuccessfulDownloadInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 15: {
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getUnfinishedDownloadInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 16: {
                    int id = data.readInt();
                    DownloadInfo result = getDownloadInfo(id);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 17: {
                    int id = data.readInt();
                    DownloadInfo result = onDownloadPrepare(id);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 18: {
                    int id = data.readInt();
                    DownloadInfo result = onDownloadStarted(id);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 19: {
                    int id = data.readInt();
                    DownloadInfo result = onDownloadRetry(id);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 20: {
                    int id = data.readInt();
                    DownloadInfo result = onDownloadInterrupted(id);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 21: {
                    int id = data.readInt();
                    List<DownloadSegment> result = getDownloadChunks(id);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 22: {
                    int id = data.readInt();
                    boolean result = removeDownloadInfo(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 23: {
                    int id = data.readInt();
                    boolean result = removeDownloadTaskData(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 24: {
                    int id = data.readInt();
                    removeAllDownloadChunks(id);
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    int id = data.readInt();
                    // chunks is null when the Proxy sent a null list, and empty when it sent an
                    // empty one.
                    List<DownloadSegment> chunks = data.createTypedArrayList(DownloadSegment.CREATOR);
                    saveChunks(id, chunks);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    int id = data.readInt();
                    List<DownloadSegment> chunks = data.createTypedArrayList(DownloadSegment.CREATOR);
                    updateChunks(id, chunks);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    int id = data.readInt();
                    int chunkCount = data.readInt();
                    DownloadInfo result = updateChunkCount(id, chunkCount);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 28: {
                    int id = data.readInt();
                    long curBytes = data.readLong();
                    DownloadInfo result = updateCurBytes(id, curBytes);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 29: {
                    int id = data.readInt();
                    long totalBytes = data.readLong();
                    DownloadInfo result = onDownloadCompleted(id, totalBytes);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 30: {
                    int id = data.readInt();
                    long curBytes = data.readLong();
                    DownloadInfo result = onDownloadError(id, curBytes);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 31: {
                    int id = data.readInt();
                    long curBytes = data.readLong();
                    DownloadInfo result = onDownloadPaused(id, curBytes);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case 32: {
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    // Two ints and then a long. The order must match updateChunkOffset in the
                    // Proxy.
                    long offset = data.readLong();
                    updateChunkOffset(id, chunkIndex, offset);
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    int hostChunkIndex = data.readInt();
                    // Four ints in a row. Exchanging any two of them on one side goes unnoticed
                    // and silently exchanges the indexes.
                    int newChunkIndex = data.readInt();
                    updateSubChunkIndex(id, chunkIndex, hostChunkIndex, newChunkIndex);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    int hostChunkIndex = data.readInt();
                    long offset = data.readLong();
                    updateSubChunkOffset(id, chunkIndex, hostChunkIndex, offset);
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    int id = data.readInt();
                    long totalBytes = data.readLong();
                    // eTag is read before name, just as the Proxy writes them. Both are strings,
                    // so swapping one side swaps the values with no error.
                    String eTag = data.readString();
                    String name = data.readString();
                    DownloadInfo result = updateTotalInfo(id, totalBytes, eTag, name);
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                // Every code that passes the range check has a case. This line hands anything else
                // to Binder.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method obtains two Parcels, writes the token and then the arguments in the order
         * the Stub reads them, and makes a synchronous transact. It rethrows what the Stub
         * reported and recycles both Parcels in finally, even when transact throws.
         */
        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder itself, so the Proxy can be passed on in another Parcel or
                // watched for the death of its process.
                return remote;
            }

            @Override
            public void registerCallback(IMapCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a two-way call: the calling thread blocks until the store
                    // replies, including when it is called from the main thread.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    // readException rethrows an exception the Stub side reported. After
                    // writeNoException it only consumes the header.
                    reply.readException();
                } finally {
                    // Recycled in finally. Any result must therefore be read out in the try block
                    // before this runs.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo getDownloadInfoByStatus(int id, long curBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(curBytes);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    // The DownloadInfo is built from the reply before finally recycles it, so the
                    // returned object does not depend on the Parcel.
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloadRunning(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getAllDownloadInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                    // Null when the store returned a null list.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCacheReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean ensureInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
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
                    // A flag of 0 or 1 and then the fields. The Stub unpacks them with
                    // DownloadInfo's CREATOR, so DownloadInfo's writeToParcel and CREATOR must
                    // agree.
                    writeParcelable(data, info);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateDownloadInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(data, info);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addDownloadChunk(DownloadSegment chunk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag convention as for a DownloadInfo, unpacked with DownloadSegment's
                    // CREATOR.
                    writeParcelable(data, chunk);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateDownloadChunk(DownloadSegment chunk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeParcelable(data, chunk);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getDownloadInfosByUrl(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null url is written as a null string and arrives as null.
                    data.writeString(url);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getFailedDownloadInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getSuccessfulDownloadInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getUnfinishedDownloadInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadPrepare(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadStarted(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 18, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadRetry(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadInterrupted(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 20, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadSegment> getDownloadChunks(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 21, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadSegment.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeDownloadInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 22, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean removeDownloadTaskData(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 23, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAllDownloadChunks(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(FIRST_CALL_TRANSACTION + 24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveChunks(int id, List<DownloadSegment> chunks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // A null list is written as size -1 and arrives in saveChunks as null.
                    data.writeTypedList(chunks);
                    remote.transact(FIRST_CALL_TRANSACTION + 25, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateChunks(int id, List<DownloadSegment> chunks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Written the same way as in saveChunks. Only the transaction offset tells the
                    // two calls apart.
                    data.writeTypedList(chunks);
                    remote.transact(FIRST_CALL_TRANSACTION + 26, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo updateChunkCount(int id, int chunkCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkCount);
                    remote.transact(FIRST_CALL_TRANSACTION + 27, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo updateCurBytes(int id, long curBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(curBytes);
                    remote.transact(FIRST_CALL_TRANSACTION + 28, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadCompleted(int id, long totalBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // A long, read by readLong on the Stub side. Writing an int here would
                    // misalign the reply reading.
                    data.writeLong(totalBytes);
                    remote.transact(FIRST_CALL_TRANSACTION + 29, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadError(int id, long curBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(curBytes);
                    remote.transact(FIRST_CALL_TRANSACTION + 30, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo onDownloadPaused(int id, long curBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(curBytes);
                    remote.transact(FIRST_CALL_TRANSACTION + 31, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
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
                    // The id and the index are ints and the offset is a long, in the order the
                    // Stub reads them.
                    data.writeLong(offset);
                    remote.transact(FIRST_CALL_TRANSACTION + 32, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSubChunkIndex(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeInt(hostChunkIndex);
                    // Written in the declared order: chunkIndex, hostChunkIndex, newChunkIndex.
                    data.writeInt(newChunkIndex);
                    remote.transact(FIRST_CALL_TRANSACTION + 33, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSubChunkOffset(int id, int chunkIndex, int hostChunkIndex, long offset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeInt(hostChunkIndex);
                    // The offset is a long and is written last, after the three ints.
                    data.writeLong(offset);
                    remote.transact(FIRST_CALL_TRANSACTION + 34, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo updateTotalInfo(int id, long totalBytes, String eTag, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(totalBytes);
                    // eTag is written before name, matching the Stub's reads.
                    data.writeString(eTag);
                    data.writeString(name);
                    remote.transact(FIRST_CALL_TRANSACTION + 35, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Used by both the Stub's replies and the Proxy's arguments. The leading flag is what
         * every reader checks before unparcelling. The object is written with flags 0.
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
