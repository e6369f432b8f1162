/*
 * Defines a one-method Binder interface whose remote side answers a yes/no question, together with
 * its serving stub and client proxy. A caller turns an IBinder into the interface with
 * asInterface, which returns the same-process object directly or wraps the binder in a proxy. The
 * proxy sends the call as transaction code 1. The stub's onTransact unpacks that call, runs the
 * subclass's isEnabled and writes the answer back as an int. Each class decodes its descriptor at
 * runtime from a private char table. The proxy's static defaultImpl is a shared fallback for calls
 * the remote leaves unhandled.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BooleanQueryService extends IInterface {

    /**
     * The serving subclass implements this. On a proxy it becomes a synchronous cross-process
     * call, so a dead binder surfaces as RemoteException.
     */
    boolean isEnabled() throws RemoteException;

    /**
     * Serving-side base class: a subclass supplies isEnabled, and Binder routes incoming calls for
     * this object to onTransact.
     */
    abstract class BooleanQueryStub extends Binder implements BooleanQueryService {
        // XOR-decodes the slice [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Holds three encoded descriptor strings back to back, each read with its own key. The
         * slices used are [0,68), [68,136) and [136,204), so each decoded string is 68 chars long.
         */
        private static short[] encodedStrings = {6326, 6330, 6328, 6395, 6310, 6310, 6395, 6324, 6331, 6321, 6311, 6330, 6332, 6321, 6395, 6310, 6330, 6326, 6332, 6324, 6329, 6327, 6324, 6310, 6320, 6395, 6321, 6330, 6306, 6331, 6329, 6330, 6324, 6321, 6320, 6311, 6395, 6321, 6320, 6309, 6320, 6331, 6321, 6395, 6300, 6289, 6330, 6306, 6331, 6329, 6330, 6324, 6321, 6292, 6332, 6321, 6329, 6300, 6331, 6305, 6320, 6311, 6326, 6320, 6309, 6305, 6330, 6311, 1569, 1581, 1583, 1644, 1585, 1585, 1644, 1571, 1580, 1574, 1584, 1581, 1579, 1574, 1644, 1585, 1581, 1569, 1579, 1571, 1582, 1568, 1571, 1585, 1575, 1644, 1574, 1581, 1589, 1580, 1582, 1581, 1571, 1574, 1575, 1584, 1644, 1574, 1575, 1586, 1575, 1580, 1574, 1644, 1547, 1542, 1581, 1589, 1580, 1582, 1581, 1571, 1574, 1539, 1579, 1574, 1582, 1547, 1580, 1590, 1575, 1584, 1569, 1575, 1586, 1590, 1581, 1584, -11379, -11391, -11389, -11328, -11363, -11363, -11328, -11377, -11392, -11382, -11364, -11391, -11385, -11382, -11328, -11363, -11391, -11379, -11385, -11377, -11390, -11380, -11377, -11363, -11381, -11328, -11382, -11391, -11367, -11392, -11390, -11391, -11377, -11382, -11381, -11364, -11328, -11382, -11381, -11362, -11381, -11392, -11382, -11328, -11353, -11350, -11391, -11367, -11392, -11390, -11391, -11377, -11382, -11345, -11385, -11382, -11390, -11353, -11392, -11366, -11381, -11364, -11379, -11381, -11362, -11366, -11391, -11364};
        /**
         * A null binder gives null. queryLocalInterface returns the object attached under an equal
         * descriptor only when that object lives in this process. In that case the caller uses it
         * directly and no parceling happens. Otherwise, including when the descriptor differs, the
         * caller gets a new proxy around the binder.
         */
        public static BooleanQueryService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(decode(68, 136, 1602));
            return (queryLocalInterface == null || !(queryLocalInterface instanceof BooleanQueryService)) ? new BooleanQueryProxy(iBinder) : (BooleanQueryService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the proxy's static field, which stays null until something assigns it. The proxy
         * consults it only when transact returns false.
         */
        public static BooleanQueryService getDefaultImpl() {
            return BooleanQueryProxy.defaultImpl;
        }

        /**
         * Attaching under the decoded descriptor is what lets asInterface on this binder, in the
         * same process, find this object instead of building a proxy.
         */
        public BooleanQueryStub() {
            attachInterface(this, decode(0, 68, 6357));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Decoded on every transaction. It must equal the token the proxy wrote, or
            // enforceInterface throws before any argument is read.
            String descriptor = decode(136, 204, -11282);
            // Code 1 is the single method and is the code the proxy sends for isEnabled.
            if (code == 1) {
                data.enforceInterface(descriptor);
                boolean isEnabled = isEnabled();
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false; the proxy reads any
                // nonzero value as true.
                reply.writeInt(isEnabled ? 1 : 0);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        /**
         * Client-side wrapper that keeps only the remote binder as state, so one instance serves
         * any number of calls.
         */
        private static class BooleanQueryProxy implements BooleanQueryService {
            /**
             * Static and public, so one value is shared by every proxy instance. It is null unless
             * assigned elsewhere.
             */
            public static BooleanQueryService defaultImpl;
            private IBinder remote;
            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }


            private static short[] encodedStrings = {8268, 8256, 8258, 8193, 8284, 8284, 8193, 8270, 8257, 8267, 8285, 8256, 8262, 8267, 8193, 8284, 8256, 8268, 8262, 8270, 8259, 8269, 8270, 8284, 8266, 8193, 8267, 8256, 8280, 8257, 8259, 8256, 8270, 8267, 8266, 8285, 8193, 8267, 8266, 8287, 8266, 8257, 8267, 8193, 8294, 8299, 8256, 8280, 8257, 8259, 8256, 8270, 8267, 8302, 8262, 8267, 8259, 8294, 8257, 8283, 8266, 8285, 8268, 8266, 8287, 8283, 8256, 8285};
            BooleanQueryProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the stub checks it before reading anything
                    // else.
                    data.writeInterfaceToken(decode(0, 68, 8239));
                    boolean z = false;
                    // falls back to the default implementation when the transaction is not handled
                    if (this.remote.transact(1, data, reply, 0) || BooleanQueryStub.getDefaultImpl() == null) {
                        // readException rethrows an exception the stub reported. On success it
                        // consumes the header written by writeNoException, so the following
                        // readInt lands on the result.
                        reply.readException();
                        if (reply.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    return BooleanQueryStub.getDefaultImpl().isEnabled();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
