/*
 * Defines a cross-process contract for a cache object that holds a path string and a list of
 * segment indexes. There are three calls: setCachePath (code 1) sends a string, getCachePath (code
 * 2) returns a string, and getSegmentIndexes (code 3) returns an int array. Each proxy method
 * writes its token and any argument, transacts, reads the exception header and then the result.
 * The stub's onTransact follows the same steps in reverse, calling the methods a subclass
 * implements. asInterface chooses between the local object and a proxy, and the descriptors, 70
 * characters each, come from slices of the ENCODED tables.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteDownloadCache extends IInterface {
    String getCachePath() throws RemoteException;

    int[] getSegmentIndexes() throws RemoteException;

    void setCachePath(String path) throws RemoteException;

    public static abstract class RemoteDownloadCacheStub extends Binder implements IRemoteDownloadCache {
        /**
         * Three slices of 70 entries each are decoded with separate keys: [0,70) in the
         * constructor, [70,140) in asInterface and [140,210) in onTransact.
         */
        private static short[] ENCODED = {8649, 8645, 8647, 8580, 8665, 8665, 8580, 8651, 8644, 8654, 8664, 8645, 8643, 8654, 8580, 8665, 8645, 8649, 8643, 8651, 8646, 8648, 8651, 8665, 8655, 8580, 8654, 8645, 8669, 8644, 8646, 8645, 8651, 8654, 8655, 8664, 8580, 8654, 8655, 8666, 8655, 8644, 8654, 8580, 8675, 8686, 8645, 8669, 8644, 8646, 8645, 8651, 8654, 8683, 8643, 8654, 8646, 8679, 8645, 8644, 8643, 8670, 8645, 8664, 8686, 8655, 8666, 8655, 8644, 8654, 7682, 7694, 7692, 7759, 7698, 7698, 7759, 7680, 7695, 7685, 7699, 7694, 7688, 7685, 7759, 7698, 7694, 7682, 7688, 7680, 7693, 7683, 7680, 7698, 7684, 7759, 7685, 7694, 7702, 7695, 7693, 7694, 7680, 7685, 7684, 7699, 7759, 7685, 7684, 7697, 7684, 7695, 7685, 7759, 7720, 7717, 7694, 7702, 7695, 7693, 7694, 7680, 7685, 7712, 7688, 7685, 7693, 7724, 7694, 7695, 7688, 7701, 7694, 7699, 7717, 7684, 7697, 7684, 7695, 7685, -10808, -10812, -10810, -10875, -10792, -10792, -10875, -10806, -10811, -10801, -10791, -10812, -10814, -10801, -10875, -10792, -10812, -10808, -10814, -10806, -10809, -10807, -10806, -10792, -10802, -10875, -10801, -10812, -10788, -10811, -10809, -10812, -10806, -10801, -10802, -10791, -10875, -10801, -10802, -10789, -10802, -10811, -10801, -10875, -10782, -10769, -10812, -10788, -10811, -10809, -10812, -10806, -10801, -10774, -10814, -10801, -10809, -10778, -10812, -10811, -10814, -10785, -10812, -10791, -10769, -10802, -10789, -10802, -10811, -10801};

        private static class RemoteDownloadCacheProxy implements IRemoteDownloadCache {
            /**
             * Three slices of 70 entries each, one token per method: [0,70) for getCachePath,
             * [70,140) for setCachePath and [140,210) for getSegmentIndexes. This slice order does
             * not follow the transaction codes.
             */
            private static short[] ENCODED = {2286, 2274, 2272, 2211, 2302, 2302, 2211, 2284, 2275, 2281, 2303, 2274, 2276, 2281, 2211, 2302, 2274, 2286, 2276, 2284, 2273, 2287, 2284, 2302, 2280, 2211, 2281, 2274, 2298, 2275, 2273, 2274, 2284, 2281, 2280, 2303, 2211, 2281, 2280, 2301, 2280, 2275, 2281, 2211, 2244, 2249, 2274, 2298, 2275, 2273, 2274, 2284, 2281, 2252, 2276, 2281, 2273, 2240, 2274, 2275, 2276, 2297, 2274, 2303, 2249, 2280, 2301, 2280, 2275, 2281, 7824, 7836, 7838, 7901, 7808, 7808, 7901, 7826, 7837, 7831, 7809, 7836, 7834, 7831, 7901, 7808, 7836, 7824, 7834, 7826, 7839, 7825, 7826, 7808, 7830, 7901, 7831, 7836, 7812, 7837, 7839, 7836, 7826, 7831, 7830, 7809, 7901, 7831, 7830, 7811, 7830, 7837, 7831, 7901, 7866, 7863, 7836, 7812, 7837, 7839, 7836, 7826, 7831, 7858, 7834, 7831, 7839, 7870, 7836, 7837, 7834, 7815, 7836, 7809, 7863, 7830, 7811, 7830, 7837, 7831, 4467, 4479, 4477, 4414, 4451, 4451, 4414, 4465, 4478, 4468, 4450, 4479, 4473, 4468, 4414, 4451, 4479, 4467, 4473, 4465, 4476, 4466, 4465, 4451, 4469, 4414, 4468, 4479, 4455, 4478, 4476, 4479, 4465, 4468, 4469, 4450, 4414, 4468, 4469, 4448, 4469, 4478, 4468, 4414, 4441, 4436, 4479, 4455, 4478, 4476, 4479, 4465, 4468, 4433, 4473, 4468, 4476, 4445, 4479, 4478, 4473, 4452, 4479, 4450, 4436, 4469, 4448, 4469, 4478, 4468};
            /**
             * Used as the fallback when transact returns false, and read through
             * RemoteDownloadCacheStub.getDefaultImpl; while it is null, every proxy method reads
             * the reply.
             */
            public static IRemoteDownloadCache sDefault;
            private IBinder mRemote;

            RemoteDownloadCacheProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void setCachePath(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(70, 140, 7923));
                    // Parcel.writeString accepts null, and the stub reads the value back with
                    // readString, so a null path reaches setCachePath as null.
                    data.writeString(path);
                    // Code 1 selects setCachePath; the call goes to the default implementation
                    // only when transact returns false and one is set.
                    if (this.mRemote.transact(1, data, reply, 0) || RemoteDownloadCacheStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        RemoteDownloadCacheStub.getDefaultImpl().setCachePath(path);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] getSegmentIndexes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(140, 210, 4368));
                    int[] result = null;
                    // Code 3 selects getSegmentIndexes; on the fallback path the default
                    // implementation's array is returned without parceling.
                    if (this.mRemote.transact(3, data, reply, 0) || RemoteDownloadCacheStub.getDefaultImpl() == null) {
                        reply.readException();
                        // createIntArray reads a length and then that many ints, so an empty array
                        // arrives empty, and a null written by the stub arrives as null.
                        result = reply.createIntArray();
                    } else {
                        result = RemoteDownloadCacheStub.getDefaultImpl().getSegmentIndexes();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCachePath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 70, 2189));
                    // This is the same fallback test as in the other methods with the condition
                    // inverted: the default is used only if transact returns false and a default
                    // exists; otherwise control falls through to read the reply.
                    if (!this.mRemote.transact(2, data, reply, 0) && RemoteDownloadCacheStub.getDefaultImpl() != null) {
                        return RemoteDownloadCacheStub.getDefaultImpl().getCachePath();
                    }
                    reply.readException();
                    // The string is read after the header because the stub writes writeNoException
                    // before the path.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // XOR-decodes the slice [start, end) of ENCODED with the given key.
            private static String decode(int start, int end, int key) {
                // The output length is end minus start, so each 70-entry slice yields 70
                // characters.
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (key ^ ENCODED[start + index]);
                }
                return new String(chars);
            }
        }

        public static IRemoteDownloadCache getDefaultImpl() {
            return RemoteDownloadCacheProxy.sDefault;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IRemoteDownloadCache asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object is used only if it was registered in this process and implements this
            // interface; otherwise a proxy is built.
            IInterface localInterface = binder.queryLocalInterface(decode(70, 140, 7777));
            return (localInterface == null || !(localInterface instanceof IRemoteDownloadCache)) ? new RemoteDownloadCacheProxy(binder) : (IRemoteDownloadCache) localInterface;
        }

        public RemoteDownloadCacheStub() {
            // Registers this object under its descriptor so that asInterface in the same process
            // returns it directly.
            attachInterface(this, decode(0, 70, 8618));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = decode(140, 210, -10837);
            // Code 3 is handled in the outer branch and codes 1 and 2 in the switch below; because
            // the codes are distinct, this order does not change which method runs.
            if (code != 3) {
                if (code != 1598968902) {
                    switch (code) {
                        case 1:
                            data.enforceInterface(descriptor);
                            // The path is read in the same form the proxy wrote it, so a null path
                            // stays null.
                            setCachePath(data.readString());
                            reply.writeNoException();
                            return true;
                        case 2:
                            data.enforceInterface(descriptor);
                            String cachePath = getCachePath();
                            reply.writeNoException();
                            // The exception header comes before the value, matching the order in
                            // which the proxy reads the reply.
                            reply.writeString(cachePath);
                            return true;
                        default:
                            // Unknown codes go to Binder's default handling.
                            return super.onTransact(code, data, reply, flags);
                    }
                } else {
                    // For code 1598968902 only the descriptor string is written.
                    reply.writeString(descriptor);
                    return true;
                }
            } else {
                data.enforceInterface(descriptor);
                int[] segmentIndexes = getSegmentIndexes();
                reply.writeNoException();
                // writeIntArray writes the length and then the elements, which is the layout the
                // proxy's createIntArray reads.
                reply.writeIntArray(segmentIndexes);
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
