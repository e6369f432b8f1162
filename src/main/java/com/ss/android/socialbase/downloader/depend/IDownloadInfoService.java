/*
 * Defines a Binder IPC contract with three yes/no queries about a DownloadInfo, together with its
 * Stub and Proxy pair: canInstall uses transaction code 1, canResume code 2 and canRetry code 3.
 * The Proxy writes the interface token, then an int flag followed by the parcelled DownloadInfo,
 * or the flag 0 alone when the info is null. The Stub reads the flag, rebuilds the info through
 * DownloadInfo.CREATOR only when the flag is non-zero, calls the matching method and replies with
 * 1 or 0. The Proxy turns any non-zero reply into true, and falls back to a static default
 * implementation when transact returns false and one is set.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadInfoService extends IInterface
{
    /**
     * These methods can receive null when the caller passed null, because a 0 flag makes the Stub
     * skip reading a DownloadInfo.
     */
    boolean canInstall(DownloadInfo p0) throws RemoteException;

    boolean canResume(DownloadInfo p0) throws RemoteException;

    boolean canRetry(DownloadInfo p0) throws RemoteException;

    /**
     * Subclassed by the serving side; the constructor registers the object under the decoded
     * descriptor, and onTransact unpacks each call and dispatches it by code.
     */
    abstract class Stub extends Binder implements IDownloadInfoService {
        /**
         * Holds three encoded descriptor slices, read as [0,74), [74,148) and [148,222) by the
         * constructor, asInterface and onTransact, each with its own key.
         */
        private static short[] encodedStrings = {5097, 5093, 5095, 5028, 5113, 5113, 5028, 5099, 5092, 5102, 5112, 5093, 5091, 5102,
                5028, 5113, 5093, 5097, 5091, 5099, 5094, 5096, 5099, 5113, 5103, 5028, 5102, 5093, 5117, 5092, 5094,
                5093, 5099, 5102, 5103, 5112, 5028, 5102, 5103, 5114, 5103, 5092, 5102, 5028, 5059, 5060, 5093, 5118,
                5091, 5100, 5091, 5097, 5099, 5118, 5091, 5093, 5092, 5065, 5094, 5091, 5097, 5089, 5067, 5091, 5102,
                5094, 5065, 5099, 5094, 5094, 5096, 5099, 5097, 5089, 2707, 2719, 2717, 2782, 2691, 2691, 2782, 2705,
                2718, 2708, 2690, 2719, 2713, 2708, 2782, 2691, 2719, 2707, 2713, 2705, 2716, 2706, 2705, 2691, 2709,
                2782, 2708, 2719, 2695, 2718, 2716, 2719, 2705, 2708, 2709, 2690, 2782, 2708, 2709, 2688, 2709, 2718,
                2708, 2782, 2745, 2750, 2719, 2692, 2713, 2710, 2713, 2707, 2705, 2692, 2713, 2719, 2718, 2739, 2716,
                2713, 2707, 2715, 2737, 2713, 2708, 2716, 2739, 2705, 2716, 2716, 2706, 2705, 2707, 2715, -11143,
                -11147, -11145, -11212, -11159, -11159, -11212, -11141, -11148, -11138, -11160, -11147, -11149, -11138,
                -11212, -11159, -11147, -11143, -11149, -11141, -11146, -11144, -11141, -11159, -11137, -11212, -11138,
                -11147, -11155, -11148, -11146, -11147, -11141, -11138, -11137, -11160, -11212, -11138, -11137, -11158,
                -11137, -11148, -11138, -11212, -11181, -11180, -11147, -11154, -11149, -11140, -11149, -11143, -11141,
                -11154, -11149, -11147, -11148, -11175, -11146, -11149, -11143, -11151, -11173, -11149, -11138, -11146,
                -11175, -11141, -11146, -11146, -11144, -11141, -11143, -11151};

        public Stub()
        {
            // attachInterface lets queryLocalInterface hand this object to same-process callers,
            // so they call the methods directly and the DownloadInfo is never parcelled.
            this.attachInterface(this, decodeString(0, 74, 5002));
        }

        public static IDownloadInfoService getDefaultImpl()
        {
            return Proxy.defaultImpl;
        }

        /**
         * Returns null for a null binder, the object itself when the binder is an in-process Stub
         * with the matching descriptor, and a new Proxy otherwise.
         */
        public static IDownloadInfoService asInterface(IBinder binder)
        {
            IDownloadInfoService service;
            if (binder == null)
            {
                service = null;
            }
            else
            {
                IInterface local = binder.queryLocalInterface(decodeString(74, 148, 2800));
                if (local != null && local instanceof IDownloadInfoService)
                {
                    service = (IDownloadInfoService) local;
                }
                else
                {
                    service = new Proxy(binder);
                }
            }

            return service;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // info stays null unless the presence flag is non-zero, so a caller that sent null
            // reaches the method with null.
            DownloadInfo info = null;
            // Serves as the false reply in cases 2 and 3, while case 1 uses a byte literal;
            // writeInt receives 0 either way.
            int falseValue = 0;
            boolean handled = true;
            String descriptor = decodeString(148, 222, -11238);
            boolean result;
            switch (code)
            {
                case 1:
                {
                    // Throws SecurityException on a token mismatch, before any payload is read.
                    data.enforceInterface(descriptor);
                    // This is the Proxy's presence flag: 0 means the caller passed null and no
                    // DownloadInfo follows in the parcel.
                    if (data.readInt() != 0)
                    {
                        info = DownloadInfo.CREATOR.createFromParcel(data);
                    }

                    result = this.canInstall(info);
                    // The exception header precedes the result because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    byte installValue;
                    if (result)
                    {
                        installValue = 1;
                    }
                    else
                    {
                        installValue = 0;
                    }

                    // Booleans cross the binder as ints: 1 for true and 0 for false.
                    reply.writeInt(installValue);
                    break;
                }
                // Same parcel layout as case 1, answering canResume.
                case 2:
                {
                    data.enforceInterface(descriptor);
                    if (data.readInt() != 0)
                    {
                        info = DownloadInfo.CREATOR.createFromParcel(data);
                    }

                    result = this.canResume(info);
                    reply.writeNoException();
                    int resumeValue;
                    if (result)
                    {
                        resumeValue = 1;
                    }
                    else
                    {
                        resumeValue = falseValue;
                    }

                    reply.writeInt(resumeValue);
                    break;
                }
                // Same parcel layout again, answering canRetry.
                case 3:
                {
                    data.enforceInterface(descriptor);
                    if (data.readInt() != 0)
                    {
                        info = DownloadInfo.CREATOR.createFromParcel(data);
                    }

                    result = this.canRetry(info);
                    reply.writeNoException();
                    int retryValue;
                    if (result)
                    {
                        retryValue = 1;
                    }
                    else
                    {
                        retryValue = falseValue;
                    }

                    reply.writeInt(retryValue);
                    break;
                }
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902:
                    reply.writeString(descriptor);
                    break;
                default:
                    // Any other code falls to Binder's own handling.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        // XOR-decodes the slice [start, end) of encodedStrings with the given key
        private static String decodeString(int start, int end, int key) {
            // Every slice used in this class is 74 long; for example (148, 222) yields 74
            // characters.
            char[] chars = new char[end - start];

            for (int i = 0; i < end - start; ++i) {
                // The XOR is done in int, and the char cast keeps the low 16 bits, so negative
                // table entries and keys still produce characters.
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }

            return new String(chars);
        }

        /**
         * Client-side implementation over a remote IBinder; its three methods share one request
         * layout and differ only in the code and the token slice.
         */
        private static class Proxy implements IDownloadInfoService {
            /**
             * Holds three encoded token slices, one per method: canInstall reads [0,74), canResume
             * [74,148) and canRetry [148,222).
             */
            private static short[] encodedStrings = {280, 276, 278, 341, 264, 264, 341, 282, 277, 287, 265, 276, 274, 287, 341, 264,
                    276, 280, 274, 282, 279, 281, 282, 264, 286, 341, 287, 276, 268, 277, 279, 276, 282, 287, 286, 265,
                    341, 287, 286, 267, 286, 277, 287, 341, 306, 309, 276, 271, 274, 285, 274, 280, 282, 271, 274, 276,
                    277, 312, 279, 274, 280, 272, 314, 274, 287, 279, 312, 282, 279, 279, 281, 282, 280, 272, 5991,
                    5995, 5993, 5930, 6007, 6007, 5930, 5989, 5994, 5984, 6006, 5995, 5997, 5984, 5930, 6007, 5995,
                    5991, 5997, 5989, 5992, 5990, 5989, 6007, 5985, 5930, 5984, 5995, 6003, 5994, 5992, 5995, 5989,
                    5984, 5985, 6006, 5930, 5984, 5985, 6004, 5985, 5994, 5984, 5930, 5965, 5962, 5995, 6000, 5997,
                    5986, 5997, 5991, 5989, 6000, 5997, 5995, 5994, 5959, 5992, 5997, 5991, 5999, 5957, 5997, 5984,
                    5992, 5959, 5989, 5992, 5992, 5990, 5989, 5991, 5999, 1192, 1188, 1190, 1253, 1208, 1208, 1253,
                    1194, 1189, 1199, 1209, 1188, 1186, 1199, 1253, 1208, 1188, 1192, 1186, 1194, 1191, 1193, 1194,
                    1208, 1198, 1253, 1199, 1188, 1212, 1189, 1191, 1188, 1194, 1199, 1198, 1209, 1253, 1199, 1198,
                    1211, 1198, 1189, 1199, 1253, 1154, 1157, 1188, 1215, 1186, 1197, 1186, 1192, 1194, 1215, 1186,
                    1188, 1189, 1160, 1191, 1186, 1192, 1184, 1162, 1186, 1199, 1191, 1160, 1194, 1191, 1191, 1193,
                    1194, 1192, 1184};

            /**
             * Static fallback read only when transact returns false; it is null unless something
             * assigns it.
             */
            public static IDownloadInfoService defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean canInstall(DownloadInfo info) throws RemoteException {
                // This is the answer for a non-zero reply, and the starting point when a delegated
                // answer is copied.
                boolean defaultResult = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean delegatedResult;
                boolean result;
                // The method has three exits. The 'delegated' block is left when the default
                // implementation answered, and the 'rejected' block when the reply int was 0.
                // Falling out of the try returns true.
                delegated:
                {
                    rejected:
                    {
                        try {
                            data.writeInterfaceToken(decodeString(0, 74, 379));
                            // The 1 or 0 flag tells the Stub whether a parcelled DownloadInfo
                            // follows, and the Stub reads the two in that order.
                            if (info != null) {
                                data.writeInt(1);
                                info.writeToParcel(data, 0);
                            } else {
                                data.writeInt(0);
                            }

                            // Delegation requires both a false return from transact and a set
                            // default; otherwise the reply is read.
                            if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                delegatedResult = Stub.getDefaultImpl().canInstall(info);
                                // The finally block recycles both parcels before control reaches
                                // the code after the labelled block.
                                break delegated;
                            }

                            reply.readException();
                            // A reply of 0 means false; any other value falls through to true, so
                            // a reply of 1 returns defaultResult, which is true.
                            if (reply.readInt() == 0) {
                                break rejected;
                            }
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }

                        result = defaultResult;
                        return result;
                    }

                    result = false;
                    return result;
                }

                // Copies the delegated answer: true stays true, and false turns the result false.
                result = defaultResult;
                if (!delegatedResult) {
                    result = false;
                }

                return result;
            }

            @Override
            public boolean canResume(DownloadInfo info) throws RemoteException {
                boolean defaultResult = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean delegatedResult;
                boolean result;
                delegated:
                {
                    rejected:
                    {
                        try {
                            // Code 2 and the second token slice pair with the Stub's case 2.
                            data.writeInterfaceToken(decodeString(74, 148, 5892));
                            if (info != null) {
                                data.writeInt(1);
                                info.writeToParcel(data, 0);
                            } else {
                                data.writeInt(0);
                            }

                            // As in canInstall, the default is used only when transact returns
                            // false and a default exists.
                            if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                delegatedResult = Stub.getDefaultImpl().canResume(info);
                                break delegated;
                            }

                            reply.readException();
                            // A reply of 0 gives false; any non-zero reply gives true.
                            if (reply.readInt() == 0) {
                                break rejected;
                            }
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }

                        result = defaultResult;
                        return result;
                    }

                    result = false;
                    return result;
                }

                result = defaultResult;
                if (!delegatedResult) {
                    result = false;
                }

                return result;
            }

            @Override
            public boolean canRetry(DownloadInfo info) throws RemoteException {
                boolean defaultResult = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean delegatedResult;
                boolean result;
                delegated:
                {
                    rejected:
                    {
                        try {
                            // Code 3 and the third token slice pair with the Stub's case 3.
                            data.writeInterfaceToken(decodeString(148, 222, 1227));
                            if (info != null) {
                                data.writeInt(1);
                                info.writeToParcel(data, 0);
                            } else {
                                data.writeInt(0);
                            }

                            if (!this.remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                                delegatedResult = Stub.getDefaultImpl().canRetry(info);
                                break delegated;
                            }

                            reply.readException();
                            // As in the other two methods, 0 means false and anything else means
                            // true.
                            if (reply.readInt() == 0) {
                                break rejected;
                            }
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }

                        result = defaultResult;
                        return result;
                    }

                    result = false;
                    return result;
                }

                result = defaultResult;
                if (!delegatedResult) {
                    result = false;
                }

                return result;
            }

            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decodeString(int start, int end, int key) {
                // Each slice here is 74 long, and the characters come out in table order.
                char[] chars = new char[end - start];

                for (int i = 0; i < end - start; ++i) {
                    chars[i] = (char) (encodedStrings[start + i] ^ key);
                }

                return new String(chars);
            }
        }
    }
}
