/*
 * Defines a Binder IPC contract with a single call, code 1, that passes two ints and returns
 * nothing but a possible exception, along with its Stub and Proxy pair. The Proxy writes the
 * interface token and both ints. The Stub's onTransact checks the token, reads the ints in the
 * same order, calls updateTaskState and then writes an empty exception header, which the Proxy
 * checks with readException. Stub.asInterface returns the object itself for an in-process binder
 * and a Proxy otherwise, and a static default implementation answers when transact returns false.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadStateService extends IInterface
{
    /**
     * The arguments are parcelled first, then second, and the server reads them in that same
     * order.
     */
    void updateTaskState(int p0, int p1) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadStateService {
        /**
         * Holds three encoded descriptor slices, [0,63), [63,126) and [126,189), used by the
         * constructor, asInterface and onTransact with different keys.
         */
        private static short[] encodedStrings = {10237, 10225, 10227, 10160, 10221, 10221, 10160, 10239, 10224, 10234, 10220, 10225,
                10231, 10234, 10160, 10221, 10225, 10237, 10231, 10239, 10226, 10236, 10239, 10221, 10235, 10160, 10234,
                10225, 10217, 10224, 10226, 10225, 10239, 10234, 10235, 10220, 10160, 10234, 10235, 10222, 10235, 10224,
                10234, 10160, 10190, 10220, 10225, 10237, 10235, 10221, 10221, 10207, 10231, 10234, 10226, 10205, 10239,
                10226, 10226, 10236, 10239, 10237, 10229, 4, 8, 10, 73, 20, 20, 73, 6, 9, 3, 21, 8, 14, 3, 73, 20, 8, 4,
                14, 6, 11, 5, 6, 20, 2, 73, 3, 8, 16, 9, 11, 8, 6, 3, 2, 21, 73, 3, 2, 23, 2, 9, 3, 73, 55, 21, 8, 4, 2,
                20, 20, 38, 14, 3, 11, 36, 6, 11, 11, 5, 6, 4, 12, -6564, -6576, -6574, -6639, -6580, -6580, -6639,
                -6562, -6575, -6565, -6579, -6576, -6570, -6565, -6639, -6580, -6576, -6564, -6570, -6562, -6573, -6563,
                -6562, -6580, -6566, -6639, -6565, -6576, -6584, -6575, -6573, -6576, -6562, -6565, -6566, -6579, -6639,
                -6565, -6566, -6577, -6566, -6575, -6565, -6639, -6545, -6579, -6576, -6564, -6566, -6580, -6580, -6530,
                -6570, -6565, -6573, -6532, -6562, -6573, -6573, -6563, -6562, -6564, -6572};

        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface return this object, so
            // same-process callers skip parceling.
            this.attachInterface(this, decodeString(0, 63, 10142));
        }

        public static IDownloadStateService asInterface(IBinder binder)
        {
            IDownloadStateService service;
            // A null binder gives null, not a Proxy.
            if (binder == null)
            {
                service = null;
            }
            else
            {
                // Non-null only for a local Binder that attached a matching descriptor; any other
                // binder is wrapped in a Proxy.
                IInterface local = binder.queryLocalInterface(decodeString(63, 126, 103));
                if (local != null && local instanceof IDownloadStateService)
                {
                    service = (IDownloadStateService) local;
                }
                else
                {
                    service = new Proxy(binder);
                }
            }

            return service;
        }

        public static IDownloadStateService getDefaultImpl()
        {
            return Proxy.defaultImpl;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean handled = true;
            String descriptor = decodeString(126, 189, -6593);
            switch (code)
            {
                case 1:
                    // Rejects the call with SecurityException when the caller's token does not
                    // match.
                    data.enforceInterface(descriptor);
                    // Left-to-right argument evaluation makes the first readInt the Proxy's first
                    // argument.
                    this.updateTaskState(data.readInt(), data.readInt());
                    // The exception header is written even though there is no return value,
                    // because the Proxy always calls readException on a reply it reads.
                    reply.writeNoException();
                    break;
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
            // The loop stops once i reaches end minus start, which is 63 for every slice here, and
            // then returns the built string.
            char[] chars = new char[end - start];
            int i = 0;

            while (true) {
                if (i >= end - start) {
                    return new String(chars);
                }

                // The XOR is done in int, and the char cast keeps its low 16 bits.
                chars[i] = (char) (encodedStrings[start + i] ^ key);
                ++i;
            }
        }

        /**
         * Client-side implementation over a remote IBinder that forwards updateTaskState as
         * transaction code 1.
         */
        private static class Proxy implements IDownloadStateService {
            private static short[] encodedStrings = {1682, 1694, 1692, 1759, 1666, 1666, 1759, 1680, 1695, 1685, 1667, 1694, 1688,
                    1685, 1759, 1666, 1694, 1682, 1688, 1680, 1693, 1683, 1680, 1666, 1684, 1759, 1685, 1694, 1670,
                    1695, 1693, 1694, 1680, 1685, 1684, 1667, 1759, 1685, 1684, 1665, 1684, 1695, 1685, 1759, 1697,
                    1667, 1694, 1682, 1684, 1666, 1666, 1712, 1688, 1685, 1693, 1714, 1680, 1693, 1693, 1683, 1680,
                    1682, 1690};

            /**
             * Static fallback read only when transact returns false; it is null unless something
             * assigns it.
             */
            public static IDownloadStateService defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void updateTaskState(int first, int second) throws RemoteException {
                // Both parcels are recycled in the finally block, whether the call returns,
                // delegates or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(decodeString(0, 63, 1777));
                    data.writeInt(first);
                    data.writeInt(second);
                    // Delegation happens only when transact returns false and a default is set;
                    // the early return still runs the finally block.
                    if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateTaskState(first, second);
                        return;
                    }

                    // Rethrows any exception the remote wrote; otherwise there is nothing more to
                    // read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                int i = 0;

                while (true) {
                    if (i >= end - start) {
                        return new String(chars);
                    }

                    chars[i] = (char) (encodedStrings[start + i] ^ key);
                    ++i;
                }
            }
        }
    }
}
