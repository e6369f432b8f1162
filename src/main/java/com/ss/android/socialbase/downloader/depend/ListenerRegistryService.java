/*
 * Defines a binder IPC contract whose single call, registerListener, passes a NameListService
 * object to another process and returns whether it was accepted. Stub.asInterface picks either the
 * local Stub or a Proxy. Proxy writes the listener's binder under transaction code 1, and
 * Stub.onTransact turns that binder back into a NameListService through
 * NameListService.Stub.asInterface before calling the implementation. The boolean result travels
 * as an int. Descriptor strings are decoded from encoded tables and must match on both ends.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ListenerRegistryService extends IInterface {
    boolean registerListener(NameListService listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ListenerRegistryService {
        /**
         * Read as three 73-entry slices at offsets 0, 73 and 146, used by the constructor,
         * asInterface and onTransact, each with a different key.
         */
        private static short[] stringTable = {2345, 2341, 2343, 2404, 2361, 2361, 2404, 2347, 2340, 2350, 2360, 2341, 2339, 2350, 2404, 2361, 2341, 2345, 2339, 2347, 2342, 2344, 2347, 2361, 2351, 2404, 2350, 2341, 2365, 2340, 2342, 2341, 2347, 2350, 2351, 2360, 2404, 2350, 2351, 2362, 2351, 2340, 2350, 2404, 2307, 2318, 2341, 2365, 2340, 2342, 2341, 2347, 2350, 2316, 2341, 2360, 2344, 2339, 2350, 2350, 2351, 2340, 2315, 2339, 2350, 2342, 2306, 2347, 2340, 2350, 2342, 2351, 2360, 2718, 2706, 2704, 2771, 2702, 2702, 2771, 2716, 2707, 2713, 2703, 2706, 2708, 2713, 2771, 2702, 2706, 2718, 2708, 2716, 2705, 2719, 2716, 2702, 2712, 2771, 2713, 2706, 2698, 2707, 2705, 2706, 2716, 2713, 2712, 2703, 2771, 2713, 2712, 2701, 2712, 2707, 2713, 2771, 2740, 2745, 2706, 2698, 2707, 2705, 2706, 2716, 2713, 2747, 2706, 2703, 2719, 2708, 2713, 2713, 2712, 2707, 2748, 2708, 2713, 2705, 2741, 2716, 2707, 2713, 2705, 2712, 2703, -10551, -10555, -10553, -10620, -10535, -10535, -10620, -10549, -10556, -10546, -10536, -10555, -10557, -10546, -10620, -10535, -10555, -10551, -10557, -10549, -10554, -10552, -10549, -10535, -10545, -10620, -10546, -10555, -10531, -10556, -10554, -10555, -10549, -10546, -10545, -10536, -10620, -10546, -10545, -10534, -10545, -10556, -10546, -10620, -10525, -10514, -10555, -10531, -10556, -10554, -10555, -10549, -10546, -10516, -10555, -10536, -10552, -10557, -10546, -10546, -10545, -10556, -10517, -10557, -10546, -10554, -10526, -10549, -10556, -10546, -10554, -10545, -10536};

        public static ListenerRegistryService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local object is found only when this decoded descriptor equals the one the
            // constructor passed to attachInterface.
            IInterface localInterface = iBinder.queryLocalInterface(decode(73, 146, 2813));
            // A missing or foreign local interface falls back to a Proxy; a matching one is
            // returned as it is, so same-process calls skip parceling.
            return (localInterface == null || !(localInterface instanceof ListenerRegistryService)) ? new Proxy(iBinder) : (ListenerRegistryService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Anything other than code 1 and 1598968902 (IBinder.INTERFACE_TRANSACTION) goes to
            // Binder's default handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(decode(146, 219, -10582));
            } else {
                // A caller whose token differs from this descriptor gets a SecurityException, and
                // registerListener is not run.
                data.enforceInterface(decode(146, 219, -10582));
                // NameListService.Stub.asInterface gives null for a null binder, the local object
                // when the listener lives in this process, and otherwise a Proxy whose calls cross
                // back to the sender.
                boolean registered = registerListener(NameListService.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(registered ? 1 : 0);
            }
            // Both handled codes return true, which the caller's transact sees as handled.
            return true;
        }

        private static class Proxy implements ListenerRegistryService {
            private IBinder remote;
            /**
             * Fallback read through Stub.getDefaultImpl; it stays null unless something assigns
             * it.
             */
            public static ListenerRegistryService defaultImpl;
            private static short[] stringTable = {3196, 3184, 3186, 3121, 3180, 3180, 3121, 3198, 3185, 3195, 3181, 3184, 3190, 3195, 3121, 3180, 3184, 3196, 3190, 3198, 3187, 3197, 3198, 3180, 3194, 3121, 3195, 3184, 3176, 3185, 3187, 3184, 3198, 3195, 3194, 3181, 3121, 3195, 3194, 3183, 3194, 3185, 3195, 3121, 3158, 3163, 3184, 3176, 3185, 3187, 3184, 3198, 3195, 3161, 3184, 3181, 3197, 3190, 3195, 3195, 3194, 3185, 3166, 3190, 3195, 3187, 3159, 3198, 3185, 3195, 3187, 3194, 3181};

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public boolean registerListener(NameListService nameListService) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean success = false;
                try {
                    // This token must equal the descriptor Stub.onTransact enforces.
                    data.writeInterfaceToken(decode(0, 73, 3103));
                    data.writeStrongBinder(nameListService != null ? nameListService.asBinder() : null);
                    // When transact reports the code unhandled and a fallback is set, the call is
                    // forwarded. Otherwise readException rethrows any remote exception before the
                    // int result is read.
                    if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerListener(nameListService);
                    }
                    reply.readException();
                    // Any non-zero int counts as true.
                    if (reply.readInt() != 0) {
                        success = true;
                    }
                    return success;
                } finally {
                    // Runs on every path, including the forwarded return and rethrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            // Decodes a slice of the XOR-encoded string table.
            private static String decode(int start, int end, int key) {
                // end is exclusive, so decode(73, 146, k) yields 73 characters from entries 73
                // through 145.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (stringTable[start + i] ^ key);
                }
                return new String(chars);
            }
        }

        // Decodes a slice of the XOR-encoded string table.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (stringTable[start + i] ^ key);
            }
            return new String(chars);
        }

        public static ListenerRegistryService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public Stub() {
            // Registers this object under the slice-0 descriptor. asInterface finds it only if its
            // own slice decodes to the same string.
            attachInterface(this, decode(0, 73, 2378));
        }
    }
}
