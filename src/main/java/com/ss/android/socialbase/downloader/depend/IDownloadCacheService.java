/*
 * Defines a Binder IPC contract with one call that sends two ints and gets back a long, along with
 * the Stub and Proxy pair that carries it between processes. A caller turns an IBinder into the
 * interface with Stub.asInterface. That returns the object itself for an in-process Stub and a
 * Proxy otherwise. The Proxy writes the interface token and both ints and sends transaction code
 * 1; on the serving side, Stub.onTransact reads them back in the same order, calls getCacheValue
 * and writes the long. When transact returns false and a static default implementation is set, the
 * Proxy answers from that instead.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCacheService extends IInterface
{
    /**
     * Implemented by the serving side; the two ints arrive in argument order, so onTransact must
     * read them in that order.
     */
    long getCacheValue(int p0, int p1) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadCacheService {
        /**
         * Encoded descriptor characters; each decodeString call reads a slice [start, end) with
         * its own key, so the slice bounds and keys used below must stay in step with this table.
         */
        private static short[] encodedStrings = {2966, 2970, 2968, 3035, 2950, 2950, 3035, 2964, 2971, 2961, 2951, 2970, 2972, 2961,
                3035, 2950, 2970, 2966, 2972, 2964, 2969, 2967, 2964, 2950, 2960, 3035, 2961, 2970, 2946, 2971, 2969,
                2970, 2964, 2961, 2960, 2951, 3035, 2961, 2960, 2949, 2960, 2971, 2961, 3035, 3004, 2983, 2960, 2945,
                2951, 2956, 2993, 2960, 2969, 2964, 2956, 2977, 2972, 2968, 2960, 2996, 2972, 2961, 2969, 2998, 2964,
                2969, 2966, 2944, 2969, 2964, 2945, 2970, 2951, 4556, 4544, 4546, 4481, 4572, 4572, 4481, 4558, 4545,
                4555, 4573, 4544, 4550, 4555, 4481, 4572, 4544, 4556, 4550, 4558, 4547, 4557, 4558, 4572, 4554, 4481,
                4555, 4544, 4568, 4545, 4547, 4544, 4558, 4555, 4554, 4573, 4481, 4555, 4554, 4575, 4554, 4545, 4555,
                4481, 4582, 4605, 4554, 4571, 4573, 4566, 4587, 4554, 4547, 4558, 4566, 4603, 4550, 4546, 4554, 4590,
                4550, 4555, 4547, 4588, 4558, 4547, 4556, 4570, 4547, 4558, 4571, 4544, 4573, -15547, -15543, -15541,
                -15608, -15531, -15531, -15608, -15545, -15544, -15550, -15532, -15543, -15537, -15550, -15608, -15531,
                -15543, -15547, -15537, -15545, -15542, -15548, -15545, -15531, -15549, -15608, -15550, -15543, -15535,
                -15544, -15542, -15543, -15545, -15550, -15549, -15532, -15608, -15550, -15549, -15530, -15549, -15544,
                -15550, -15608, -15505, -15500, -15549, -15534, -15532, -15521, -15518, -15549, -15542, -15545, -15521,
                -15502, -15537, -15541, -15549, -15513, -15537, -15550, -15542, -15515, -15545, -15542, -15547, -15533,
                -15542, -15545, -15534, -15543, -15532};

        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface return this object to
            // same-process callers, who then call it directly without parceling.
            this.attachInterface(this, decodeString(0, 73, 3061));
        }

        public static IDownloadCacheService asInterface(IBinder binder)
        {
            IDownloadCacheService service;
            // A null binder yields null rather than a Proxy, so callers have to check the result.
            if (binder == null)
            {
                service = null;
            }
            else
            {
                // Non-null only when the binder is a local Binder that attached a matching
                // descriptor; any other binder is wrapped in a Proxy.
                IInterface local = binder.queryLocalInterface(decodeString(73, 146, 4527));
                if (local != null && local instanceof IDownloadCacheService)
                {
                    service = (IDownloadCacheService) local;
                }
                else
                {
                    service = new Proxy(binder);
                }
            }

            return service;
        }

        /**
         * Returns the fallback the Proxy consults when transact returns false; it is null unless
         * Proxy.defaultImpl has been assigned.
         */
        public static IDownloadCacheService getDefaultImpl()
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
            // The descriptor is decoded on each call; it is both checked against the incoming
            // token and returned for the interface query.
            String descriptor = decodeString(146, 219, -15578);
            switch (code)
            {
                case 1:
                {
                    // enforceInterface throws SecurityException when the token the Proxy wrote
                    // differs from this descriptor, so nothing is read or called for a mismatched
                    // caller.
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the first readInt is the Proxy's
                    // first argument and the second readInt is its second.
                    long value = this.getCacheValue(data.readInt(), data.readInt());
                    // The exception header has to precede the long, because the Proxy calls
                    // readException before readLong.
                    reply.writeNoException();
                    reply.writeLong(value);
                    break;
                }
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902:
                    reply.writeString(descriptor);
                    break;
                default:
                    // Codes other than these two fall to Binder's own handling.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        // XOR-decodes the slice [start, end) of encodedStrings with the given key
        private static String decodeString(int start, int end, int key) {
            // The length is end minus start; for the constructor's slice (0, 73) that gives 73
            // characters.
            char[] chars = new char[end - start];

            for (int i = 0; i < end - start; ++i) {
                // The XOR is computed as an int from the short and the key, either of which may be
                // negative, and the char cast keeps only its low 16 bits.
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }

            return new String(chars);
        }

        /**
         * Client-side implementation over a remote IBinder that turns each call into a parcel
         * transaction.
         */
        private static class Proxy implements IDownloadCacheService {
            private static short[] encodedStrings = {9866, 9862, 9860, 9927, 9882, 9882, 9927, 9864, 9863, 9869, 9883, 9862, 9856,
                    9869, 9927, 9882, 9862, 9866, 9856, 9864, 9861, 9867, 9864, 9882, 9868, 9927, 9869, 9862, 9886,
                    9863, 9861, 9862, 9864, 9869, 9868, 9883, 9927, 9869, 9868, 9881, 9868, 9863, 9869, 9927, 9888,
                    9915, 9868, 9885, 9883, 9872, 9901, 9868, 9861, 9864, 9872, 9917, 9856, 9860, 9868, 9896, 9856,
                    9869, 9861, 9898, 9864, 9861, 9866, 9884, 9861, 9864, 9885, 9862, 9883};

            /**
             * Shared by every Proxy of this interface and read only after transact returns false.
             */
            public static IDownloadCacheService defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public long getCacheValue(int first, int second) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // exit, including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                long value;
                delegated:
                {
                    try {
                        // The token must equal the descriptor that the Stub enforces, or the
                        // serving side rejects the call.
                        data.writeInterfaceToken(decodeString(0, 73, 9961));
                        data.writeInt(first);
                        data.writeInt(second);
                        // Delegation happens only when transact returns false and a default is
                        // set; in every other case the reply is read.
                        if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            value = Stub.getDefaultImpl().getCacheValue(first, second);
                            // Leaving the labelled block still runs the finally, so the parcels
                            // are recycled before the delegated value is returned.
                            break delegated;
                        }

                        // readException rethrows an exception the Stub wrote in place of
                        // writeNoException; the long is read only if there was none.
                        reply.readException();
                        value = reply.readLong();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return value;
                }

                return value;
            }

            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];

                for (int i = 0; i < end - start; ++i) {
                    chars[i] = (char) (encodedStrings[start + i] ^ key);
                }

                return new String(chars);
            }
        }
    }
}
