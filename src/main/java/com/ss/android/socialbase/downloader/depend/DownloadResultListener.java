/*
 * Carries a download-result callback across processes: a download record, an optional exception
 * and an int reach onDownloadResult on the receiving side. asInterface returns either the
 * in-process stub or a DownloadResultProxy around the binder. The proxy writes the three arguments
 * under transaction code 1. The stub's onTransact reads them back in the same order and calls the
 * subclass. Nothing is returned, so the reply holds only the exception header. Descriptors are
 * decoded at runtime from private tables, and the proxy's static defaultImpl handles calls the
 * remote does not.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadResultListener extends IInterface {

    /**
     * The receiving subclass gets downloadInfo and baseException as new objects rebuilt from the
     * parcel, either of which may be null. The int is passed through unchanged.
     */
    void onDownloadResult(DownloadInfo downloadInfo, BaseException baseException, int i) throws RemoteException;

    /**
     * Serving-side base class: a subclass implements onDownloadResult, and onTransact decodes
     * incoming calls into it.
     */
    abstract class DownloadResultStub extends Binder implements DownloadResultListener {
        // XOR-decodes the slice [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Three encoded descriptor strings of 63 chars each sit back to back here, in the slices
         * [0,63), [63,126) and [126,189), each with its own key.
         */
        private static short[] encodedStrings = {2706, 2718, 2716, 2783, 2690, 2690, 2783, 2704, 2719, 2709, 2691, 2718, 2712, 2709, 2783, 2690, 2718, 2706, 2712, 2704, 2717, 2707, 2704, 2690, 2708, 2783, 2709, 2718, 2694, 2719, 2717, 2718, 2704, 2709, 2708, 2691, 2783, 2709, 2708, 2689, 2708, 2719, 2709, 2783, 2744, 2741, 2718, 2694, 2719, 2717, 2718, 2704, 2709, 2736, 2712, 2709, 2717, 2741, 2708, 2689, 2708, 2719, 2709, 8997, 9001, 9003, 9064, 9013, 9013, 9064, 8999, 9000, 8994, 9012, 9001, 9007, 8994, 9064, 9013, 9001, 8997, 9007, 8999, 9002, 8996, 8999, 9013, 8995, 9064, 8994, 9001, 9009, 9000, 9002, 9001, 8999, 8994, 8995, 9012, 9064, 8994, 8995, 9014, 8995, 9000, 8994, 9064, 8975, 8962, 9001, 9009, 9000, 9002, 9001, 8999, 8994, 8967, 9007, 8994, 9002, 8962, 8995, 9014, 8995, 9000, 8994, -12093, -12081, -12083, -12146, -12077, -12077, -12146, -12095, -12082, -12092, -12078, -12081, -12087, -12092, -12146, -12077, -12081, -12093, -12087, -12095, -12084, -12094, -12095, -12077, -12091, -12146, -12092, -12081, -12073, -12082, -12084, -12081, -12095, -12092, -12091, -12078, -12146, -12092, -12091, -12080, -12091, -12082, -12092, -12146, -12055, -12060, -12081, -12073, -12082, -12084, -12081, -12095, -12092, -12063, -12087, -12092, -12084, -12060, -12091, -12080, -12091, -12082, -12092};
        /**
         * Null binder gives null. A same-process object registered under an equal descriptor is
         * returned as is. Any other binder, or a descriptor mismatch, yields a new proxy.
         */
        public static DownloadResultListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(decode(63, 126, 9030));
            return (queryLocalInterface == null || !(queryLocalInterface instanceof DownloadResultListener)) ? new DownloadResultProxy(iBinder) : (DownloadResultListener) queryLocalInterface;
        }

        /**
         * Exposes the proxy's shared fallback. It is null unless assigned, and the proxy uses it
         * only when transact returns false.
         */
        public static DownloadResultListener getDefaultImpl() {
            return DownloadResultProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public DownloadResultStub() {
            // Registration under this descriptor is what asInterface's queryLocalInterface lookup
            // matches against.
            attachInterface(this, decode(0, 63, 2801));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Must equal the token the proxy writes; enforceInterface below throws otherwise,
            // before any argument is consumed.
            String descriptor = decode(126, 189, -12128);
            if (code == 1) {
                data.enforceInterface(descriptor);
                BaseException baseException = null;
                // Each parcelable is preceded by a presence flag: 0 means null with nothing after
                // it, any other value means a full object follows. The read order (info, then
                // exception, then the int) must mirror the proxy's writes, or every later field is
                // read from the wrong position.
                DownloadInfo downloadInfo = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                if (data.readInt() != 0) {
                    baseException = BaseException.CREATOR.createFromParcel(data);
                }
                // The int is read here, after both objects, matching the proxy, which writes it
                // last.
                onDownloadResult(downloadInfo, baseException, data.readInt());
                // Only the exception header is written; the proxy's readException consumes it and
                // expects nothing after.
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        private static class DownloadResultProxy implements DownloadResultListener {
            /**
             * One mutable static shared by all proxies. It is null unless something assigns it.
             */
            public static DownloadResultListener defaultImpl;
            private IBinder remote;
            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }


            private static short[] encodedStrings = {4240, 4252, 4254, 4317, 4224, 4224, 4317, 4242, 4253, 4247, 4225, 4252, 4250, 4247, 4317, 4224, 4252, 4240, 4250, 4242, 4255, 4241, 4242, 4224, 4246, 4317, 4247, 4252, 4228, 4253, 4255, 4252, 4242, 4247, 4246, 4225, 4317, 4247, 4246, 4227, 4246, 4253, 4247, 4317, 4282, 4279, 4252, 4228, 4253, 4255, 4252, 4242, 4247, 4274, 4250, 4247, 4255, 4279, 4246, 4227, 4246, 4253, 4247};
            DownloadResultProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onDownloadResult(DownloadInfo downloadInfo, BaseException baseException, int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Written first so the stub can verify it before reading arguments.
                    data.writeInterfaceToken(decode(0, 63, 4339));
                    // A null argument is sent as flag 0 alone; flag 1 is followed by the object's
                    // own writeToParcel output. Example: a null downloadInfo, a non-null exception
                    // and i = 3 produce 0, 1, the exception's fields, then 3.
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (baseException != null) {
                        data.writeInt(1);
                        baseException.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(i);
                    // falls back to the default implementation when the transaction is not handled
                    if (this.remote.transact(1, data, reply, 0) || DownloadResultStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DownloadResultStub.getDefaultImpl().onDownloadResult(downloadInfo, baseException, i);
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // the default implementation throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
