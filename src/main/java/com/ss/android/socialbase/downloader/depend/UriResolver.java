/*
 * Resolves two strings into a Uri in another process through a Binder stub and proxy pair.
 * asInterface returns the same-process stub if one is registered under the matching descriptor, or
 * else wraps the binder in UriResolverProxy. The proxy writes both strings under transaction code
 * 1. The stub's onTransact reads them in the same order, calls the subclass's resolveUri and
 * writes back either a Uri or a null marker. Descriptors are decoded from private tables at
 * runtime. A static defaultImpl on the proxy serves calls the remote leaves unhandled.
 */
package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UriResolver extends IInterface {

    /**
     * The serving subclass may return null; the stub and proxy carry that through as a flag of 0.
     */
    Uri resolveUri(String first, String second) throws RemoteException;

    /**
     * Serving-side base class whose subclass implements resolveUri; onTransact unpacks each code-1
     * call into it.
     */
    abstract class UriResolverStub extends Binder implements UriResolver {
        // XOR-decodes the slice [start, end) of encodedStrings with the given key
        private static String decode(int start, int end, int key) {
            char[] chars = new char[(end - start)];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedStrings[start + index] ^ key);
            }
            return new String(chars);
        }

        /**
         * Three encoded descriptor strings of 69 chars each sit back to back: [0,69), [69,138) and
         * [138,207), each with its own key.
         */
        private static short[] encodedStrings = {6758, 6762, 6760, 6699, 6774, 6774, 6699, 6756, 6763, 6753, 6775, 6762, 6764, 6753, 6699, 6774, 6762, 6758, 6764, 6756, 6761, 6759, 6756, 6774, 6752, 6699, 6753, 6762, 6770, 6763, 6761, 6762, 6756, 6753, 6752, 6775, 6699, 6753, 6752, 6773, 6752, 6763, 6753, 6699, 6732, 6721, 6762, 6770, 6763, 6761, 6762, 6756, 6753, 6724, 6764, 6753, 6761, 6723, 6764, 6761, 6752, 6741, 6775, 6762, 6771, 6764, 6753, 6752, 6775, 5133, 5121, 5123, 5184, 5149, 5149, 5184, 5135, 5120, 5130, 5148, 5121, 5127, 5130, 5184, 5149, 5121, 5133, 5127, 5135, 5122, 5132, 5135, 5149, 5131, 5184, 5130, 5121, 5145, 5120, 5122, 5121, 5135, 5130, 5131, 5148, 5184, 5130, 5131, 5150, 5131, 5120, 5130, 5184, 5159, 5162, 5121, 5145, 5120, 5122, 5121, 5135, 5130, 5167, 5127, 5130, 5122, 5160, 5127, 5122, 5131, 5182, 5148, 5121, 5144, 5127, 5130, 5131, 5148, -14833, -14845, -14847, -14782, -14817, -14817, -14782, -14835, -14846, -14840, -14818, -14845, -14843, -14840, -14782, -14817, -14845, -14833, -14843, -14835, -14848, -14834, -14835, -14817, -14839, -14782, -14840, -14845, -14821, -14846, -14848, -14845, -14835, -14840, -14839, -14818, -14782, -14840, -14839, -14820, -14839, -14846, -14840, -14782, -14811, -14808, -14845, -14821, -14846, -14848, -14845, -14835, -14840, -14803, -14843, -14840, -14848, -14806, -14843, -14848, -14839, -14788, -14818, -14845, -14822, -14843, -14840, -14839, -14818};
        /**
         * Null binder gives null. A same-process object attached under an equal descriptor is
         * returned directly. Otherwise a new proxy wraps the binder, which also covers a
         * descriptor mismatch.
         */
        public static UriResolver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(decode(69, 138, 5230));
            return (queryLocalInterface == null || !(queryLocalInterface instanceof UriResolver)) ? new UriResolverProxy(iBinder) : (UriResolver) queryLocalInterface;
        }

        public UriResolverStub() {
            // This registration is what queryLocalInterface in asInterface matches.
            attachInterface(this, decode(0, 69, 6661));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the proxy's static fallback, null until assigned.
         */
        public static UriResolver getDefaultImpl() {
            return UriResolverProxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Must equal the proxy's token, or enforceInterface throws before the strings are
            // read.
            String descriptor = decode(138, 207, -14740);
            if (code == 1) {
                data.enforceInterface(descriptor);
                // Java evaluates arguments left to right, so the first readString fills first and
                // the second fills second, matching the proxy's write order.
                Uri resolveUri = resolveUri(data.readString(), data.readString());
                reply.writeNoException();
                // A null result becomes flag 0 alone. Otherwise flag 1 precedes the Uri. The Uri
                // is written with flag 1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE, because it is
                // a return value.
                if (resolveUri != null) {
                    reply.writeInt(1);
                    resolveUri.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        private static class UriResolverProxy implements UriResolver {
            /**
             * One mutable static shared by every proxy, null unless assigned elsewhere.
             */
            public static UriResolver defaultImpl;
            private IBinder remote;
            // XOR-decodes the slice [start, end) of encodedStrings with the given key
            private static String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }


            private static short[] encodedStrings = {3737, 3733, 3735, 3796, 3721, 3721, 3796, 3739, 3732, 3742, 3720, 3733, 3731, 3742, 3796, 3721, 3733, 3737, 3731, 3739, 3734, 3736, 3739, 3721, 3743, 3796, 3742, 3733, 3725, 3732, 3734, 3733, 3739, 3742, 3743, 3720, 3796, 3742, 3743, 3722, 3743, 3732, 3742, 3796, 3763, 3774, 3733, 3725, 3732, 3734, 3733, 3739, 3742, 3771, 3731, 3742, 3734, 3772, 3731, 3734, 3743, 3754, 3720, 3733, 3724, 3731, 3742, 3743, 3720};
            UriResolverProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Uri resolveUri(String first, String second) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 69, 3834));
                    // first then second: the order the stub reads them back in.
                    data.writeString(first);
                    data.writeString(second);
                    // falls back to the default implementation when the transaction is not handled
                    if (this.remote.transact(1, data, reply, 0) || UriResolverStub.getDefaultImpl() == null) {
                        // readException rethrows a remote exception. Then the flag decides between
                        // rebuilding the Uri with Uri.CREATOR and returning null.
                        reply.readException();
                        return reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
                    }
                    // Used only when transact returned false and a default exists; both strings
                    // are passed to it unchanged.
                    return UriResolverStub.getDefaultImpl().resolveUri(first, second);
                } finally {
                    // Both parcels are recycled on every exit, including thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
