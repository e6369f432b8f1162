/*
 * Defines a cross-process contract that passes DownloadInfo objects through two calls:
 * pushDownloadInfo (code 1, no result) and offerDownloadInfo (code 2, returns a boolean). For each
 * call the proxy writes the interface token, then a presence flag of 1 or 0, and the parceled
 * DownloadInfo only when the flag is 1. The stub reads the flag and rebuilds the object with
 * DownloadInfo.CREATOR, so a null argument arrives as null. The result of offerDownloadInfo
 * travels back as an int, 1 or 0, after the exception header. asInterface uses the object
 * registered in the constructor when it is local, and otherwise builds a proxy around the binder.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadTaskCallback extends IInterface {
    boolean offerDownloadInfo(DownloadInfo downloadInfo) throws RemoteException;

    void pushDownloadInfo(DownloadInfo downloadInfo) throws RemoteException;

    public static abstract class DownloadTaskCallbackStub extends Binder implements IDownloadTaskCallback {
        /**
         * Three slices of 72 entries each are decoded with separate keys: [0,72) in the
         * constructor, [72,144) in asInterface and [144,216) in onTransact.
         */
        private static short[] ENCODED = {4206, 4194, 4192, 4131, 4222, 4222, 4131, 4204, 4195, 4201, 4223, 4194, 4196, 4201, 4131, 4222, 4194, 4206, 4196, 4204, 4193, 4207, 4204, 4222, 4200, 4131, 4201, 4194, 4218, 4195, 4193, 4194, 4204, 4201, 4200, 4223, 4131, 4201, 4200, 4221, 4200, 4195, 4201, 4131, 4164, 4169, 4194, 4218, 4195, 4193, 4194, 4204, 4201, 4174, 4194, 4192, 4221, 4193, 4200, 4217, 4200, 4172, 4196, 4201, 4193, 4165, 4204, 4195, 4201, 4193, 4200, 4223, 2886, 2890, 2888, 2827, 2902, 2902, 2827, 2884, 2891, 2881, 2903, 2890, 2892, 2881, 2827, 2902, 2890, 2886, 2892, 2884, 2889, 2887, 2884, 2902, 2880, 2827, 2881, 2890, 2898, 2891, 2889, 2890, 2884, 2881, 2880, 2903, 2827, 2881, 2880, 2901, 2880, 2891, 2881, 2827, 2924, 2913, 2890, 2898, 2891, 2889, 2890, 2884, 2881, 2918, 2890, 2888, 2901, 2889, 2880, 2897, 2880, 2916, 2892, 2881, 2889, 2925, 2884, 2891, 2881, 2889, 2880, 2903, -14790, -14794, -14796, -14729, -14806, -14806, -14729, -14792, -14793, -14787, -14805, -14794, -14800, -14787, -14729, -14806, -14794, -14790, -14800, -14792, -14795, -14789, -14792, -14806, -14788, -14729, -14787, -14794, -14802, -14793, -14795, -14794, -14792, -14787, -14788, -14805, -14729, -14787, -14788, -14807, -14788, -14793, -14787, -14729, -14832, -14819, -14794, -14802, -14793, -14795, -14794, -14792, -14787, -14822, -14794, -14796, -14807, -14795, -14788, -14803, -14788, -14824, -14800, -14787, -14795, -14831, -14792, -14793, -14787, -14795, -14788, -14805};

        private static class DownloadTaskCallbackProxy implements IDownloadTaskCallback {
            /**
             * Two slices of 72 entries each: [0,72) is the token for pushDownloadInfo and [72,144)
             * the token for offerDownloadInfo, each decoded with its own key.
             */
            private static short[] ENCODED = {3334, 3338, 3336, 3403, 3350, 3350, 3403, 3332, 3339, 3329, 3351, 3338, 3340, 3329, 3403, 3350, 3338, 3334, 3340, 3332, 3337, 3335, 3332, 3350, 3328, 3403, 3329, 3338, 3346, 3339, 3337, 3338, 3332, 3329, 3328, 3351, 3403, 3329, 3328, 3349, 3328, 3339, 3329, 3403, 3372, 3361, 3338, 3346, 3339, 3337, 3338, 3332, 3329, 3366, 3338, 3336, 3349, 3337, 3328, 3345, 3328, 3364, 3340, 3329, 3337, 3373, 3332, 3339, 3329, 3337, 3328, 3351, 6696, 6692, 6694, 6757, 6712, 6712, 6757, 6698, 6693, 6703, 6713, 6692, 6690, 6703, 6757, 6712, 6692, 6696, 6690, 6698, 6695, 6697, 6698, 6712, 6702, 6757, 6703, 6692, 6716, 6693, 6695, 6692, 6698, 6703, 6702, 6713, 6757, 6703, 6702, 6715, 6702, 6693, 6703, 6757, 6658, 6671, 6692, 6716, 6693, 6695, 6692, 6698, 6703, 6664, 6692, 6694, 6715, 6695, 6702, 6719, 6702, 6666, 6690, 6703, 6695, 6659, 6698, 6693, 6703, 6695, 6702, 6713};
            /**
             * Used as the fallback when transact returns false, and read through
             * DownloadTaskCallbackStub.getDefaultImpl; while it is null, both proxy methods always
             * read the reply.
             */
            public static IDownloadTaskCallback sDefault;
            private IBinder mRemote;

            DownloadTaskCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void pushDownloadInfo(DownloadInfo downloadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 72, 3429));
                    // The flag comes before the object so that the receiver knows whether any
                    // DownloadInfo bytes follow; a null argument is sent as the flag 0 alone.
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 selects pushDownloadInfo on the stub. The call goes to the default
                    // implementation only when transact returns false and one is set; otherwise
                    // any exception written by the receiver is rethrown here.
                    if (this.mRemote.transact(1, data, reply, 0) || DownloadTaskCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DownloadTaskCallbackStub.getDefaultImpl().pushDownloadInfo(downloadInfo);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean offerDownloadInfo(DownloadInfo downloadInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(decode(72, 144, 6731));
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean accepted = true;
                    // Code 2 selects offerDownloadInfo; the reply carries an exception header
                    // followed by an int.
                    if (this.mRemote.transact(2, data, reply, 0) || DownloadTaskCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                        // Any nonzero int counts as true: a reply of 1 gives true, and 0 gives
                        // false.
                        if (reply.readInt() == 0) {
                            accepted = false;
                        }
                        result = accepted;
                    } else {
                        // The default implementation's answer is returned as it is, without any
                        // parceling.
                        result = DownloadTaskCallbackStub.getDefaultImpl().offerDownloadInfo(downloadInfo);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // XOR-decodes the slice [start, end) of ENCODED with the given key.
            private static String decode(int start, int end, int key) {
                // The output length is end minus start, so each 72-entry slice yields 72
                // characters.
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ ENCODED[start + index]);
                }
                return new String(chars);
            }
        }

        public static IDownloadTaskCallback getDefaultImpl() {
            return DownloadTaskCallbackProxy.sDefault;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IDownloadTaskCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object is found only if it was registered in this process with
            // attachInterface and implements this interface; otherwise the binder is wrapped in a
            // proxy.
            IInterface localInterface = binder.queryLocalInterface(decode(72, 144, 2853));
            return (localInterface == null || !(localInterface instanceof IDownloadTaskCallback)) ? new DownloadTaskCallbackProxy(binder) : (IDownloadTaskCallback) localInterface;
        }

        public DownloadTaskCallbackStub() {
            // Registers this object under its descriptor so that asInterface in the same process
            // returns it directly.
            attachInterface(this, decode(0, 72, 4109));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean hasInfo = false;
            String descriptor = decode(144, 216, -14759);
            if (code == 1) {
                data.enforceInterface(descriptor);
                // A nonzero flag makes CREATOR build a DownloadInfo from the bytes that follow; a
                // flag of 0 passes null to pushDownloadInfo.
                pushDownloadInfo(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface(descriptor);
                if (data.readInt() != 0) {
                    hasInfo = true;
                }
                // The same flag rule as for code 1 decides between a rebuilt DownloadInfo and
                // null.
                boolean offerDownloadInfo = offerDownloadInfo(hasInfo ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                // The boolean is written after the exception header, which is the order in which
                // the proxy reads it back.
                reply.writeInt(offerDownloadInfo ? 1 : 0);
                return true;
            } else if (code != 1598968902) {
                // Any other code except 1598968902 goes to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // For code 1598968902 only the descriptor string is written.
                reply.writeString(descriptor);
                return true;
            }
        }

        // XOR-decodes the slice [start, end) of ENCODED with the given key.
        private static String decode(int start, int end, int key) {
            // The stub's helper works like the proxy's but reads from the stub's own table.
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (key ^ ENCODED[start + index]);
            }
            return new String(chars);
        }
    }
}
