/*
 * Defines a three-call Binder interface for starting a download, switching foreground mode and
 * asking for a service name, with Stub as the receiving side and Proxy2 as the calling side. A
 * caller turns an IBinder into an IDownloadService through Stub.asInterface and gets either the
 * local Stub or a Proxy2. The proxy writes each call into a Parcel and sends it with transaction
 * code 1, 2 or 3. On the receiving side, Stub.onTransact checks the interface token, reads the
 * arguments in the same order and calls the abstract methods a subclass supplies. Each class
 * builds its descriptor strings at run time with decodeString from its own short table.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadService extends IInterface {

    /**
     * Base for the service-side implementation: a subclass supplies the three interface methods,
     * and incoming Binder calls reach them through onTransact.
     */
    abstract class Stub extends Binder implements IDownloadService {

        /**
         * Client-side wrapper that sends each call over the remote IBinder; every method obtains
         * two Parcels and recycles them in finally, so they are released on normal return, on
         * early return and when a RemoteException is thrown.
         */
        private static class Proxy2 implements IDownloadService {
            /**
             * Fallback that is used only when transact returns false; it is read through
             * Stub.getDefaultImpl.
             */
            public static IDownloadService defaultImpl;
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void startDownload(int id, DownloadInfo downloadInfo, String firstText, String secondText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because onTransact checks it with enforceInterface
                    // before it reads any argument.
                    _data.writeInterfaceToken(decodeString(82, 164, 8346));
                    _data.writeInt(id);
                    // A 1 or 0 presence flag goes before the DownloadInfo, so the receiver can
                    // tell a null argument from a written one; onTransact reads the flag and calls
                    // DownloadInfo.CREATOR only when it is nonzero.
                    if (downloadInfo != null) {
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(firstText);
                    _data.writeString(secondText);
                    // transact returning false means the call was not handled remotely; if a
                    // default implementation is set, the same call is replayed on it, otherwise
                    // the code goes on to readException.
                    if (this.remote.transact(1, _data, _reply, 0) == false && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().startDownload(id, downloadInfo, firstText, secondText);
                        return;
                    }
                    // Rethrows on this side any exception the remote side recorded in the reply;
                    // this call has no return value to read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setForegroundMode(boolean enabled) throws RemoteException {
                // Starts as true, and only a reply int of 0 turns it false, which matches
                // onTransact writing 1 or 0 for the boolean.
                boolean result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(decodeString(164, 246, 3635));
                    _data.writeInt(enabled ? 1 : 0);
                    if (this.remote.transact(2, _data, _reply, 0) == false && (Stub.getDefaultImpl() != null)) {
                        return Stub.getDefaultImpl().setForegroundMode(enabled);
                    }
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        result = false;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public String getServiceName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(decodeString(0, 82, 867));
                    if (this.remote.transact(3, _data, _reply, 0) == false && (Stub.getDefaultImpl() != null)) {
                        return Stub.getDefaultImpl().getServiceName();
                    }
                    _reply.readException();
                    // Reads the string that onTransact writes after writeNoException for code 3.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Character table for this class's decodeString; Stub has a separate table, so the
             * slices and keys used here only make sense against this array.
             */
            private static short[] encodedStrings = {768, 780, 782, 845, 784, 784, 845, 770, 781, 775, 785, 780, 778, 775, 845, 784, 780, 768, 778, 770, 783, 769, 770, 784, 774, 845, 775, 780, 788, 781, 783, 780, 770, 775, 774, 785, 845, 775, 774, 787, 774, 781, 775, 845, 810, 807, 780, 788, 781, 783, 780, 770, 775, 813, 780, 791, 778, 773, 778, 768, 770, 791, 778, 780, 781, 806, 789, 774, 781, 791, 802, 778, 775, 783, 815, 778, 784, 791, 774, 781, 774, 785, 8441, 8437, 8439, 8372, 8425, 8425, 8372, 8443, 8436, 8446, 8424, 8437, 8435, 8446, 8372, 8425, 8437, 8441, 8435, 8443, 8438, 8440, 8443, 8425, 8447, 8372, 8446, 8437, 8429, 8436, 8438, 8437, 8443, 8446, 8447, 8424, 8372, 8446, 8447, 8426, 8447, 8436, 8446, 8372, 8403, 8414, 8437, 8429, 8436, 8438, 8437, 8443, 8446, 8404, 8437, 8430, 8435, 8444, 8435, 8441, 8443, 8430, 8435, 8437, 8436, 8415, 8428, 8447, 8436, 8430, 8411, 8435, 8446, 8438, 8406, 8435, 8425, 8430, 8447, 8436, 8447, 8424, 3664, 3676, 3678, 3613, 3648, 3648, 3613, 3666, 3677, 3671, 3649, 3676, 3674, 3671, 3613, 3648, 3676, 3664, 3674, 3666, 3679, 3665, 3666, 3648, 3670, 3613, 3671, 3676, 3652, 3677, 3679, 3676, 3666, 3671, 3670, 3649, 3613, 3671, 3670, 3651, 3670, 3677, 3671, 3613, 3706, 3703, 3676, 3652, 3677, 3679, 3676, 3666, 3671, 3709, 3676, 3655, 3674, 3669, 3674, 3664, 3666, 3655, 3674, 3676, 3677, 3702, 3653, 3670, 3677, 3655, 3698, 3674, 3671, 3679, 3711, 3674, 3648, 3655, 3670, 3677, 3670, 3649};

            // Decodes an XOR-obfuscated slice of encodedStrings.
            private static String decodeString(int start, int end, int key) {
                // Builds end minus start characters, each one the short at start+i XORed with key
                // and narrowed to char; for example the slice 0 to 82 gives an 82-character
                // string, and a start greater than end makes the array size negative and throws
                // NegativeArraySizeException.
                char[] result = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    result[i] = (char)(encodedStrings[start + i] ^ key);
                }
                return new String(result);
            }
        }

        private static short[] encodedStrings = {1088, 1100, 1102, 1037, 1104, 1104, 1037, 1090, 1101, 1095, 1105, 1100, 1098, 1095, 1037, 1104, 1100, 1088, 1098, 1090, 1103, 1089, 1090, 1104, 1094, 1037, 1095, 1100, 1108, 1101, 1103, 1100, 1090, 1095, 1094, 1105, 1037, 1095, 1094, 1107, 1094, 1101, 1095, 1037, 1130, 1127, 1100, 1108, 1101, 1103, 1100, 1090, 1095, 1133, 1100, 1111, 1098, 1093, 1098, 1088, 1090, 1111, 1098, 1100, 1101, 1126, 1109, 1094, 1101, 1111, 1122, 1098, 1095, 1103, 1135, 1098, 1104, 1111, 1094, 1101, 1094, 1105, 7866, 7862, 7860, 7927, 7850, 7850, 7927, 7864, 7863, 7869, 7851, 7862, 7856, 7869, 7927, 7850, 7862, 7866, 7856, 7864, 7861, 7867, 7864, 7850, 7868, 7927, 7869, 7862, 7854, 7863, 7861, 7862, 7864, 7869, 7868, 7851, 7927, 7869, 7868, 7849, 7868, 7863, 7869, 7927, 7824, 7837, 7862, 7854, 7863, 7861, 7862, 7864, 7869, 7831, 7862, 7853, 7856, 7871, 7856, 7866, 7864, 7853, 7856, 7862, 7863, 7836, 7855, 7868, 7863, 7853, 7832, 7856, 7869, 7861, 7829, 7856, 7850, 7853, 7868, 7863, 7868, 7851, -11973, -11977, -11979, -11914, -11989, -11989, -11914, -11975, -11978, -11972, -11990, -11977, -11983, -11972, -11914, -11989, -11977, -11973, -11983, -11975, -11980, -11974, -11975, -11989, -11971, -11914, -11972, -11977, -11985, -11978, -11980, -11977, -11975, -11972, -11971, -11990, -11914, -11972, -11971, -11992, -11971, -11978, -11972, -11914, -12015, -12004, -11977, -11985, -11978, -11980, -11977, -11975, -11972, -12010, -11977, -11988, -11983, -11970, -11983, -11973, -11975, -11988, -11983, -11977, -11978, -12003, -11986, -11971, -11978, -11988, -12007, -11983, -11972, -11980, -12012, -11983, -11989, -11988, -11971, -11978, -11971, -11990};

        public Stub() {
            // Registers this object as the local implementation under the decoded descriptor, so
            // queryLocalInterface in asInterface can return it when the caller and the service
            // share a process.
            attachInterface(this, Stub.decodeString(0, 82, 1059));
        }

        public static IDownloadService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(Stub.decodeString(82, 164, 7897));
            // Falls back to a Proxy2 when no local object is registered or the registered one is
            // not an IDownloadService, so callers get the same interface either way.
            return (iin == null || (iin instanceof IDownloadService) == false) ? new Proxy2(binder) : (IDownloadService) iin;
        }

        public static IDownloadService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This descriptor is checked by every handled code and is also returned for the
            // special code below; despite the variable name, it is not limited to startDownload.
            String strStartDownload_0 = Stub.decodeString(164, 246, -11944);
            // The special code is answered by writing the descriptor into the reply, without
            // enforceInterface; every other code goes through the branches below.
            if (code != 1598968902) {
                boolean result = true;
                if (code != 1) {
                    int ZERO = 0;
                    if (code == 2) {
                        // enforceInterface rejects a Parcel whose leading token does not match,
                        // before any argument is read.
                        data.enforceInterface(strStartDownload_0);
                        boolean startDownload_b = data.readInt() != 0;
                        boolean foregroundMode = setForegroundMode(startDownload_b);
                        reply.writeNoException();
                        // The boolean travels as 1 or 0, and the proxy reads it back as false only
                        // for 0.
                        reply.writeInt(foregroundMode ? 1 : ZERO);
                        return result;
                    } else if (code == 3) {
                        data.enforceInterface(strStartDownload_0);
                        String serviceName = getServiceName();
                        reply.writeNoException();
                        reply.writeString(serviceName);
                        return result;
                    }
                    // Unknown codes go to Binder's default handling, and its result is returned
                    // unchanged.
                    result = super.onTransact(code, data, reply, flags);
                    return result;
                }
                data.enforceInterface(strStartDownload_0);
                // Arguments are read in exactly the order Proxy2.startDownload writes them: id,
                // presence flag, the DownloadInfo if the flag is nonzero, then the two strings.
                // Java evaluates these arguments left to right, so reordering them would misread
                // the Parcel.
                startDownload(data.readInt(), data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString());
                // Writes no return value, only the no-exception marker that the proxy's
                // readException expects.
                reply.writeNoException();
                return result;
            }
            reply.writeString(strStartDownload_0);
            return true;
        }

        // Decodes an XOR-obfuscated slice of encodedStrings.
        private static String decodeString(int start, int end, int key) {
            // Same scheme as the proxy's decoder but over Stub's own table, so the same start, end
            // and key give different text in the two classes.
            char[] result = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                result[i] = (char)(encodedStrings[start + i] ^ key);
            }
            return new String(result);
        }
    }

    String getServiceName() throws RemoteException;

    boolean setForegroundMode(boolean enabled) throws RemoteException;

    /**
     * Implemented by Stub subclasses; through a proxy, a null downloadInfo is sent as a 0 flag and
     * arrives as null.
     */
    void startDownload(int id, DownloadInfo downloadInfo, String firstText, String secondText) throws RemoteException;
}
