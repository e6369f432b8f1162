/*
 * Fetches an identifier string from another process over Binder. Stub.asInterface turns an IBinder
 * into an IIdentifierService: it returns the in-process object when the binder hosts one, and
 * otherwise wraps the binder in a Proxy2. Proxy2.queryIdentifier writes three strings into a
 * Parcel, sends transaction 1 and reads back one string. Each class rebuilds its strings at run
 * time from its own encoded table.
 */
package org.dranetix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdentifierService extends IInterface {
    abstract class Stub extends Binder implements IIdentifierService {
        /**
         * Each entry XORed with a key gives one char of a string rebuilt by Stub.decodeString.
         */
        private static short[] encodedChars = { 4744, 4740, 4742, 4805, 4739, 4750, 4754, 4767, 4746, 4763, 4805, 4740,
                4763, 4750, 4741, 4738, 4751, 4805, 4770, 4772, 4763, 4750, 4741, 4770, 4783 };

        public static class Proxy2 implements IIdentifierService {
            private static short[] encodedChars = { 3123, 3135, 3133, 3198, 3128, 3125, 3113, 3108, 3121, 3104, 3198,
                    3135, 3104, 3125, 3134, 3129, 3124, 3198, 3097, 3103, 3104, 3125, 3134, 3097, 3092 };
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * The service must read the three strings in this order and reply with an exception
             * header and then one string. Flag 0 makes the call block until that reply arrives.
             */
            public String queryIdentifier(String pkg, String sig, String aid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String descriptor = decodeString(0, 25, 3152);
                try {
                    data.writeInterfaceToken(descriptor);
                    data.writeString(pkg);
                    data.writeString(sig);
                    data.writeString(aid);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service reported before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Produces end minus start chars, each entry XORed with key. For example, 0 and 25
             * yield 25 chars spanning the whole table.
             */
            private static String decodeString(int start, int end, int key) {

                char[] chars = new char[end - start];
                for(int i = 0; i < (end - start); i++) {
                    chars[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(chars);
            }
        }

        private static String decodeString(int start, int end, int key) {

            char[] chars = new char[end - start];
            for(int i = 0; i < (end - start); i++) {
                chars[i] = (char) (encodedChars[start + i] ^ key);
            }
            return new String(chars);
        }

        /**
         * Returns null for a null binder. A same-process object that implements IIdentifierService
         * is returned directly, so calls skip marshalling. Any other binder is wrapped in a new
         * Proxy2.
         */
        public static IIdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface(Stub.decodeString(0, 25, 4843));
            if (queryLocalInterface == null
                    || !(queryLocalInterface instanceof IIdentifierService)) {
                return new Proxy2(iBinder);
            }
            return (IIdentifierService) queryLocalInterface;
        }
    }
}
