/*
 * Defines a cross-process contract with a single notification call, onDownloadEvent, and the
 * stub/proxy pair that carries it over Binder. A caller passes an IBinder to asInterface, which
 * returns the object itself when it lives in this process under a matching descriptor, and
 * otherwise wraps the binder in a proxy. The proxy writes an interface token into a Parcel and
 * transacts code 1. On the receiving side, onTransact checks that token, calls the onDownloadEvent
 * a subclass supplies, and writes a reply with no exception. Each descriptor string is built at
 * run time by the decode helper of its class, from that class's ENCODED table.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadNotifier extends IInterface {
    void onDownloadEvent() throws RemoteException;

    public static abstract class DownloadNotifierStub extends Binder implements IDownloadNotifier {
        /**
         * The stub's decode reads three 74-entry slices of this table, each with its own key:
         * [0,74) in the constructor, [74,148) in asInterface and [148,222) in onTransact.
         */
        private static short[] ENCODED = {2445, 2433, 2435, 2496, 2461, 2461, 2496, 2447, 2432, 2442, 2460, 2433, 2439, 2442, 2496, 2461, 2433, 2445, 2439, 2447, 2434, 2444, 2447, 2461, 2443, 2496, 2442, 2433, 2457, 2432, 2434, 2433, 2447, 2442, 2443, 2460, 2496, 2442, 2443, 2462, 2443, 2432, 2442, 2496, 2471, 2474, 2433, 2457, 2432, 2434, 2433, 2447, 2442, 2474, 2439, 2461, 2437, 2493, 2462, 2447, 2445, 2443, 2479, 2439, 2442, 2434, 2477, 2447, 2434, 2434, 2444, 2447, 2445, 2437, 8324, 8328, 8330, 8393, 8340, 8340, 8393, 8326, 8329, 8323, 8341, 8328, 8334, 8323, 8393, 8340, 8328, 8324, 8334, 8326, 8331, 8325, 8326, 8340, 8322, 8393, 8323, 8328, 8336, 8329, 8331, 8328, 8326, 8323, 8322, 8341, 8393, 8323, 8322, 8343, 8322, 8329, 8323, 8393, 8366, 8355, 8328, 8336, 8329, 8331, 8328, 8326, 8323, 8355, 8334, 8340, 8332, 8372, 8343, 8326, 8324, 8322, 8358, 8334, 8323, 8331, 8356, 8326, 8331, 8331, 8325, 8326, 8324, 8332, -6515, -6527, -6525, -6464, -6499, -6499, -6464, -6513, -6528, -6518, -6500, -6527, -6521, -6518, -6464, -6499, -6527, -6515, -6521, -6513, -6526, -6516, -6513, -6499, -6517, -6464, -6518, -6527, -6503, -6528, -6526, -6527, -6513, -6518, -6517, -6500, -6464, -6518, -6517, -6498, -6517, -6528, -6518, -6464, -6489, -6486, -6527, -6503, -6528, -6526, -6527, -6513, -6518, -6486, -6521, -6499, -6523, -6467, -6498, -6513, -6515, -6517, -6481, -6521, -6518, -6526, -6483, -6513, -6526, -6526, -6516, -6513, -6515, -6523};

        private static class DownloadNotifierProxy implements IDownloadNotifier {
            /**
             * Only the slice [0,74) is read, to build the 74-character token that is written
             * before each transaction.
             */
            private static short[] ENCODED = {1376, 1388, 1390, 1325, 1392, 1392, 1325, 1378, 1389, 1383, 1393, 1388, 1386, 1383, 1325, 1392, 1388, 1376, 1386, 1378, 1391, 1377, 1378, 1392, 1382, 1325, 1383, 1388, 1396, 1389, 1391, 1388, 1378, 1383, 1382, 1393, 1325, 1383, 1382, 1395, 1382, 1389, 1383, 1325, 1354, 1351, 1388, 1396, 1389, 1391, 1388, 1378, 1383, 1351, 1386, 1392, 1384, 1360, 1395, 1378, 1376, 1382, 1346, 1386, 1383, 1391, 1344, 1378, 1391, 1391, 1377, 1378, 1376, 1384};
            /**
             * Used as the fallback when transact returns false, and read through
             * DownloadNotifierStub.getDefaultImpl; while it is null the proxy always reads the
             * reply instead.
             */
            public static IDownloadNotifier sDefault;
            /**
             * The binder of the other side; asBinder returns it, so the proxy maps back to the
             * same IBinder it was built from.
             */
            private IBinder mRemote;

            DownloadNotifierProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDownloadEvent() throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 74, 1283));
                    // The call goes to the default implementation only if transact returns false
                    // and one is set; otherwise readException rethrows any exception the receiving
                    // side wrote into the reply.
                    if (this.mRemote.transact(1, data, reply, 0) || DownloadNotifierStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DownloadNotifierStub.getDefaultImpl().onDownloadEvent();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // XOR-decodes the slice [start, end) of ENCODED with the given key.
            private static String decode(int start, int end, int key) {
                // The output length is end minus start, so decode(0, 74, key) yields 74
                // characters; an end beyond ENCODED.length throws ArrayIndexOutOfBoundsException.
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ ENCODED[start + index]);
                }
                return new String(chars);
            }
        }

        public static IDownloadNotifier getDefaultImpl() {
            return DownloadNotifierProxy.sDefault;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IDownloadNotifier asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was registered in this
            // process through attachInterface; that object is then used directly, with no
            // parceling.
            IInterface localInterface = binder.queryLocalInterface(decode(74, 148, 8423));
            return (localInterface == null || !(localInterface instanceof IDownloadNotifier)) ? new DownloadNotifierProxy(binder) : (IDownloadNotifier) localInterface;
        }

        public DownloadNotifierStub() {
            // Registers this object under its descriptor, which is what makes the same-process
            // lookup in asInterface succeed.
            attachInterface(this, decode(0, 74, 2542));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = decode(148, 222, -6418);
            if (code == 1) {
                // Reads the token the proxy wrote and throws a SecurityException when it differs
                // from the descriptor.
                data.enforceInterface(descriptor);
                onDownloadEvent();
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // For code 1598968902 the stub answers with its descriptor string alone, without
                // an exception header.
                reply.writeString(descriptor);
                return true;
            }
        }

        // XOR-decodes the slice [start, end) of ENCODED with the given key.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (key ^ ENCODED[start + index]);
            }
            return new String(chars);
        }
    }
}
