/*
 * Defines a binder IPC contract with one call, queryWithCallback, which sends a download id, a
 * start value and a notifier callback to another process and returns a boolean. Callers get an
 * implementation from Stub.asInterface. It hands back the local Stub when the binder lives in this
 * process and otherwise wraps it in Proxy. Proxy packs the arguments into a Parcel under
 * transaction code 1, and Stub.onTransact unpacks them in the same order, calls the implementation
 * and writes the result back. Descriptor strings come from decode over encoded tables, and both
 * sides must produce equal ones.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ChunkQueryService extends IInterface {
    boolean queryWithCallback(long downloadId, long start, IDownloadNotifier callback) throws RemoteException;

    public static abstract class Stub extends Binder implements ChunkQueryService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor is decoded once per incoming transaction and serves both the caller's
            // token check and the reply to descriptor queries.
            String interfaceName = decode(146, 219, -12527);
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the token the caller wrote
                    // differs from this descriptor, so a mismatched client never reaches
                    // queryWithCallback.
                    data.enforceInterface(interfaceName);
                    // Arguments are read in the order Proxy writes them: downloadId, then start,
                    // then the callback binder; changing the order on one side only would shift
                    // every field.
                    boolean result = queryWithCallback(
                            data.readLong(),
                            data.readLong(),
                            IDownloadNotifier.DownloadNotifierStub.asInterface(data.readStrongBinder())
                    );
                    // The exception header must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, the platform's request for the
                // interface descriptor; it needs no token check.
                case 1598968902:
                    reply.writeString(interfaceName);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static ChunkQueryService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the object only if this descriptor equals the one given
            // to attachInterface in the Stub constructor; otherwise even a same-process Stub is
            // wrapped in a Proxy.
            IInterface iface = binder.queryLocalInterface(decode(73, 146, 2885));
            if (iface != null && iface instanceof ChunkQueryService) {
                return (ChunkQueryService) iface;
            }
            // A remote binder gets a Proxy, so every call is marshalled through transact.
            return new Proxy(binder);
        }

        public Stub() {
            // Registers this object under its descriptor so that asInterface on the same binder
            // can return it directly and skip parceling.
            attachInterface(this, decode(0, 73, 5648));
        }

        private static class Proxy implements ChunkQueryService {
            private IBinder remote;
            /**
             * Fallback used when transact reports the code unhandled; it is null unless something
             * assigns it, and Stub.getDefaultImpl reads it.
             */
            public static ChunkQueryService defaultImpl;
            private static short[] stringTable = {9173, 9177, 9179, 9112, 9157, 9157, 9112, 9175, 9176, 9170, 9156, 9177, 9183, 9170, 9112, 9157, 9177, 9173, 9183, 9175, 9178, 9172, 9175, 9157, 9171, 9112, 9170, 9177, 9153, 9176, 9178, 9177, 9175, 9170, 9171, 9156, 9112, 9170, 9171, 9158, 9171, 9176, 9170, 9112, 9215, 9202, 9177, 9153, 9176, 9178, 9177, 9175, 9170, 9202, 9183, 9157, 9181, 9189, 9158, 9175, 9173, 9171, 9207, 9183, 9170, 9178, 9214, 9175, 9176, 9170, 9178, 9171, 9156};

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean queryWithCallback(long downloadId, long start, IDownloadNotifier callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean success = false;
                try {
                    // The token must equal the descriptor the Stub enforces, or the remote side
                    // throws before running the call.
                    data.writeInterfaceToken(decode(0, 73, 9142));
                    data.writeLong(downloadId);
                    data.writeLong(start);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call. transact returns false when the
                    // code was not handled, and only then, with a fallback set, does the call go
                    // to the fallback instead of reading the reply.
                    if (remote.transact(1, data, reply, 0)
                            || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        success = reply.readInt() != 0;
                    } else {
                        // Returning here still runs the finally block, so both parcels are
                        // recycled.
                        return Stub.getDefaultImpl().queryWithCallback(downloadId, start, callback);
                    }
                } finally {
                    // Parcels come from a pool and go back to it on every exit path, including
                    // exceptions rethrown by readException.
                    reply.recycle();
                    data.recycle();
                }
                return success;
            }

            // Decodes a slice of the XOR-encoded string table.
            private static String decode(int start, int length, int keyByte) {
                // The second argument is an end index, not a count: decode(0, 73, k) yields 73
                // characters from entries 0 through 72. Each entry is XORed with the key and cast
                // to char, which keeps the low 16 bits, so negative keys work with the
                // sign-extended shorts.
                char[] characters = new char[length - start];
                for (int i = 0; i < length - start; i++) {
                    characters[i] = (char) (stringTable[start + i] ^ keyByte);
                }
                return new String(characters);
            }
        }

        public static ChunkQueryService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        // Decodes a slice of the XOR-encoded string table.
        private static String decode(int start, int length, int keyByte) {
            char[] characters = new char[length - start];
            for (int i = 0; i < length - start; i++) {
                characters[i] = (char) (stringTable[start + i] ^ keyByte);
            }
            return new String(characters);
        }

        /**
         * Read as three 73-entry slices starting at 0, 73 and 146, for the constructor,
         * asInterface and onTransact, each with its own key.
         */
        private static short[] stringTable = {5747, 5759, 5757, 5694, 5731, 5731, 5694, 5745, 5758, 5748, 5730, 5759, 5753, 5748, 5694, 5731, 5759, 5747, 5753, 5745, 5756, 5746, 5745, 5731, 5749, 5694, 5748, 5759, 5735, 5758, 5756, 5759, 5745, 5748, 5749, 5730, 5694, 5748, 5749, 5728, 5749, 5758, 5748, 5694, 5721, 5716, 5759, 5735, 5758, 5756, 5759, 5745, 5748, 5716, 5753, 5731, 5755, 5699, 5728, 5745, 5747, 5749, 5713, 5753, 5748, 5756, 5720, 5745, 5758, 5748, 5756, 5749, 5730, 2854, 2858, 2856, 2923, 2870, 2870, 2923, 2852, 2859, 2849, 2871, 2858, 2860, 2849, 2923, 2870, 2858, 2854, 2860, 2852, 2857, 2855, 2852, 2870, 2848, 2923, 2849, 2858, 2866, 2859, 2857, 2858, 2852, 2849, 2848, 2871, 2923, 2849, 2848, 2869, 2848, 2859, 2849, 2923, 2828, 2817, 2858, 2866, 2859, 2857, 2858, 2852, 2849, 2817, 2860, 2870, 2862, 2838, 2869, 2852, 2854, 2848, 2820, 2860, 2849, 2857, 2829, 2852, 2859, 2849, 2857, 2848, 2871, -12430, -12418, -12420, -12481, -12446, -12446, -12481, -12432, -12417, -12427, -12445, -12418, -12424, -12427, -12481, -12446, -12418, -12430, -12424, -12432, -12419, -12429, -12432, -12446, -12428, -12481, -12427, -12418, -12442, -12417, -12419, -12418, -12432, -12427, -12428, -12445, -12481, -12427, -12428, -12447, -12428, -12417, -12427, -12481, -12456, -12459, -12418, -12442, -12417, -12419, -12418, -12432, -12427, -12459, -12424, -12446, -12422, -12478, -12447, -12432, -12430, -12428, -12464, -12424, -12427, -12419, -12455, -12432, -12417, -12427, -12419, -12428, -12445};
    }
}
