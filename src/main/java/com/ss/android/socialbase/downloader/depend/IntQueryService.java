/*
 * Lets one process ask another for an int computed from a long id, through a Binder stub and proxy
 * pair. asInterface hands back the same-process stub or wraps a foreign binder in IntQueryProxy.
 * The proxy writes the id under transaction code 1. The stub's onTransact reads it, calls the
 * subclass's queryCount and returns the int in the reply. Descriptor strings are decoded from
 * private tables at runtime. A static defaultImpl held on the proxy is used when the remote
 * reports a call unhandled.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IntQueryService extends IInterface {

    /**
     * Implemented by the serving subclass. Through a proxy it is a synchronous call, and binder
     * failures surface as RemoteException.
     */
    int queryCount(long downloadId) throws RemoteException;

    /**
     * Serving-side base class; the subclass's queryCount receives each incoming code-1 call.
     */
    abstract class IntQueryStub extends Binder implements IntQueryService {
        // XOR-decodes the slice [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Three encoded descriptor strings of 67 chars each are stored back to back: [0,67),
         * [67,134) and [134,201), each with its own key.
         */
        private static short[] encodedStrings = {392, 388, 390, 453, 408, 408, 453, 394, 389, 399, 409, 388, 386, 399, 453, 408, 388, 392, 386, 394, 391, 393, 394, 408, 398, 453, 399, 388, 412, 389, 391, 388, 394, 399, 398, 409, 453, 399, 398, 411, 398, 389, 399, 453, 418, 424, 387, 414, 389, 384, 424, 389, 415, 426, 386, 399, 391, 424, 394, 391, 392, 414, 391, 394, 415, 388, 409, 6130, 6142, 6140, 6079, 6114, 6114, 6079, 6128, 6143, 6133, 6115, 6142, 6136, 6133, 6079, 6114, 6142, 6130, 6136, 6128, 6141, 6131, 6128, 6114, 6132, 6079, 6133, 6142, 6118, 6143, 6141, 6142, 6128, 6133, 6132, 6115, 6079, 6133, 6132, 6113, 6132, 6143, 6133, 6079, 6104, 6098, 6137, 6116, 6143, 6138, 6098, 6143, 6117, 6096, 6136, 6133, 6141, 6098, 6128, 6141, 6130, 6116, 6141, 6128, 6117, 6142, 6115, -11735, -11739, -11737, -11676, -11719, -11719, -11676, -11733, -11740, -11730, -11720, -11739, -11741, -11730, -11676, -11719, -11739, -11735, -11741, -11733, -11738, -11736, -11733, -11719, -11729, -11676, -11730, -11739, -11715, -11740, -11738, -11739, -11733, -11730, -11729, -11720, -11676, -11730, -11729, -11718, -11729, -11740, -11730, -11676, -11773, -11767, -11742, -11713, -11740, -11743, -11767, -11740, -11714, -11765, -11741, -11730, -11738, -11767, -11733, -11738, -11735, -11713, -11738, -11733, -11714, -11739, -11720};
        /**
         * Null binder gives null. An object registered in this process under an equal descriptor
         * is returned directly. Otherwise a new proxy wraps the binder, which also happens if the
         * descriptors differ.
         */
        public static IntQueryService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(decode(67, 134, 6033));
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IntQueryService)) ? new IntQueryProxy(iBinder) : (IntQueryService) queryLocalInterface;
        }

        /**
         * Returns the proxy's static fallback, null until assigned.
         */
        public static IntQueryService getDefaultImpl() {
            return IntQueryProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public IntQueryStub() {
            // Attaching under this descriptor lets same-process asInterface calls skip the proxy.
            attachInterface(this, decode(0, 67, 491));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The proxy's token must equal this string or enforceInterface throws before the id is
            // read.
            String descriptor = decode(134, 201, -11702);
            if (code == 1) {
                data.enforceInterface(descriptor);
                // The id travels as an 8-byte long through writeLong and readLong, so both sides
                // must keep the parameter a long.
                int queryCount = queryCount(data.readLong());
                reply.writeNoException();
                // The count follows the writeNoException header, which is the order the proxy
                // reads them in.
                reply.writeInt(queryCount);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        private static class IntQueryProxy implements IntQueryService {
            /**
             * Shared by all proxy instances and null unless something assigns it.
             */
            public static IntQueryService defaultImpl;
            private IBinder remote;
            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }


            private static short[] encodedStrings = {3425, 3437, 3439, 3372, 3441, 3441, 3372, 3427, 3436, 3430, 3440, 3437, 3435, 3430, 3372, 3441, 3437, 3425, 3435, 3427, 3438, 3424, 3427, 3441, 3431, 3372, 3430, 3437, 3445, 3436, 3438, 3437, 3427, 3430, 3431, 3440, 3372, 3430, 3431, 3442, 3431, 3436, 3430, 3372, 3403, 3393, 3434, 3447, 3436, 3433, 3393, 3436, 3446, 3395, 3435, 3430, 3438, 3393, 3427, 3438, 3425, 3447, 3438, 3427, 3446, 3437, 3440};
            IntQueryProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int queryCount(long downloadId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 67, 3330));
                    // Written after the token and before transact, in the position the stub's
                    // readLong expects.
                    data.writeLong(downloadId);
                    // falls back to the default implementation when the transaction is not handled
                    if (this.remote.transact(1, data, reply, 0) || IntQueryStub.getDefaultImpl() == null) {
                        // readException rethrows a reported remote exception. On success readInt
                        // returns the int written after the header.
                        reply.readException();
                        return reply.readInt();
                    }
                    // Reached only when transact returned false and a default implementation
                    // exists; the same id is passed to it locally.
                    return IntQueryStub.getDefaultImpl().queryCount(downloadId);
                } finally {
                    // Both parcels are recycled on every exit, including exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
