/*
 * Defines a two-call binder IPC contract: setNameList sends a list of strings to the
 * implementation, and isReady asks it for a boolean. Stub.asInterface returns the local Stub or
 * wraps a remote binder in Proxy. Proxy marshals setNameList as transaction code 1 and isReady as
 * code 2, and Stub.onTransact dispatches on those codes to the implementation. Both sides check a
 * descriptor token decoded from encoded tables, so the strings each side decodes must be equal.
 * ListenerRegistryService.registerListener carries objects of this type between processes.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface NameListService extends IInterface {
    boolean isReady() throws RemoteException;

    void setNameList(List<String> names) throws RemoteException;

    public static abstract class Stub extends Binder implements NameListService {
        public static NameListService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Uses the middle 74-entry slice; the local object is returned only if this string
            // equals the one the constructor attached.
            IInterface iface = binder.queryLocalInterface(decode(74, 148, 8824));
            if (iface != null && iface instanceof NameListService) {
                return (NameListService) iface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Decoded once per transaction and shared by both token checks and the descriptor
            // reply.
            String descriptor = decode(148, 222, -8207);
            if (code == 1) {
                data.enforceInterface(descriptor);
                // createStringArrayList reads what writeStringList wrote; a null list sent by the
                // proxy arrives as null, so implementations receive null rather than an empty
                // list.
                setNameList(data.createStringArrayList());
                // setNameList returns nothing, so the reply carries only the exception header that
                // the proxy's readException consumes.
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface(descriptor);
                boolean ready = isReady();
                reply.writeNoException();
                // The boolean is sent as 1 or 0, and the proxy treats any non-zero value as true.
                reply.writeInt(ready ? 1 : 0);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        private static class Proxy implements NameListService {
            /**
             * Fallback returned by Stub.getDefaultImpl; null unless assigned elsewhere.
             */
            public static NameListService defaultImpl;
            private IBinder remote;

            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean success = false;
                try {
                    // isReady and setNameList decode their tokens from different slices and keys
                    // of the Proxy table, and both must equal the descriptor Stub.onTransact
                    // enforces.
                    data.writeInterfaceToken(decode(74, 148, 8107));
                    // Code 2 matches the isReady branch in onTransact. The fallback is used only
                    // if transact returns false and a fallback is set.
                    if (remote.transact(2, data, reply, 0)
                            || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        success = reply.readInt() != 0;
                    } else {
                        // The finally block still recycles both parcels after this return.
                        return Stub.getDefaultImpl().isReady();
                    }
                    return success;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setNameList(List<String> names) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decode(0, 74, 5174));
                    data.writeStringList(names);
                    // Code 1 matches the setNameList branch, and the list is written before
                    // transact, so the stub reads it first.
                    if (remote.transact(1, data, reply, 0)
                            || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Returning here skips the fallback, and the finally block still recycles
                        // both parcels.
                        return;
                    }
                    // Reached only when transact returned false and a fallback exists; the remote
                    // reply is not read.
                    Stub.getDefaultImpl().setNameList(names);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }

            Proxy(IBinder binder) {
                remote = binder;
            }

            // Decodes a slice of the XOR-encoded string table.
            private static String decode(int start, int length, int keyByte) {
                // The second argument is an end index: decode(74, 148, k) builds 74 characters
                // from entries 74 through 147, each XORed with the key and cut to 16 bits by the
                // char cast.
                char[] chars = new char[length - start];
                for (int i = 0; i < length - start; i++) {
                    chars[i] = (char) (stringTable[start + i] ^ keyByte);
                }
                return new String(chars);
            }

            /**
             * Two 74-entry slices: offset 0 for setNameList's token and offset 74 for isReady's.
             */
            private static short[] stringTable = {5205, 5209, 5211, 5144, 5189, 5189, 5144, 5207, 5208, 5202, 5188, 5209, 5215, 5202, 5144, 5189, 5209, 5205, 5215, 5207, 5210, 5204, 5207, 5189, 5203, 5144, 5202, 5209, 5185, 5208, 5210, 5209, 5207, 5202, 5203, 5188, 5144, 5202, 5203, 5190, 5203, 5208, 5202, 5144, 5247, 5234, 5209, 5185, 5208, 5210, 5209, 5207, 5202, 5232, 5209, 5188, 5204, 5215, 5202, 5202, 5203, 5208, 5239, 5215, 5202, 5210, 5237, 5207, 5210, 5210, 5204, 5207, 5205, 5213, 8136, 8132, 8134, 8069, 8152, 8152, 8069, 8138, 8133, 8143, 8153, 8132, 8130, 8143, 8069, 8152, 8132, 8136, 8130, 8138, 8135, 8137, 8138, 8152, 8142, 8069, 8143, 8132, 8156, 8133, 8135, 8132, 8138, 8143, 8142, 8153, 8069, 8143, 8142, 8155, 8142, 8133, 8143, 8069, 8162, 8175, 8132, 8156, 8133, 8135, 8132, 8138, 8143, 8173, 8132, 8153, 8137, 8130, 8143, 8143, 8142, 8133, 8170, 8130, 8143, 8135, 8168, 8138, 8135, 8135, 8137, 8138, 8136, 8128};
        }

        public static NameListService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public Stub() {
            // Attaches the slice-0 descriptor so that asInterface on this binder can return the
            // object itself.
            attachInterface(this, decode(0, 74, 9310));
        }

        /**
         * Three 74-entry slices at 0, 74 and 148 feed the constructor, asInterface and onTransact,
         * each decoded with its own key.
         */
        private static short[] stringTable = {9277, 9265, 9267, 9328, 9261, 9261, 9328, 9279, 9264, 9274, 9260, 9265, 9271, 9274, 9328, 9261, 9265, 9277, 9271, 9279, 9266, 9276, 9279, 9261, 9275, 9328, 9274, 9265, 9257, 9264, 9266, 9265, 9279, 9274, 9275, 9260, 9328, 9274, 9275, 9262, 9275, 9264, 9274, 9328, 9239, 9242, 9265, 9257, 9264, 9266, 9265, 9279, 9274, 9240, 9265, 9260, 9276, 9271, 9274, 9274, 9275, 9264, 9247, 9271, 9274, 9266, 9245, 9279, 9266, 9266, 9276, 9279, 9277, 9269, 8731, 8727, 8725, 8790, 8715, 8715, 8790, 8729, 8726, 8732, 8714, 8727, 8721, 8732, 8790, 8715, 8727, 8731, 8721, 8729, 8724, 8730, 8729, 8715, 8733, 8790, 8732, 8727, 8719, 8726, 8724, 8727, 8729, 8732, 8733, 8714, 8790, 8732, 8733, 8712, 8733, 8726, 8732, 8790, 8753, 8764, 8727, 8719, 8726, 8724, 8727, 8729, 8732, 8766, 8727, 8714, 8730, 8721, 8732, 8732, 8733, 8726, 8761, 8721, 8732, 8724, 8763, 8729, 8724, 8724, 8730, 8729, 8731, 8723, -8302, -8290, -8292, -8225, -8318, -8318, -8225, -8304, -8289, -8299, -8317, -8290, -8296, -8299, -8225, -8318, -8290, -8302, -8296, -8304, -8291, -8301, -8304, -8318, -8300, -8225, -8299, -8290, -8314, -8289, -8291, -8290, -8304, -8299, -8300, -8317, -8225, -8299, -8300, -8319, -8300, -8289, -8299, -8225, -8264, -8267, -8290, -8314, -8289, -8291, -8290, -8304, -8299, -8265, -8290, -8317, -8301, -8296, -8299, -8299, -8300, -8289, -8272, -8296, -8299, -8291, -8270, -8304, -8291, -8291, -8301, -8304, -8302, -8294};

        // Decodes a slice of the XOR-encoded string table.
        private static String decode(int start, int length, int keyByte) {
            char[] chars = new char[length - start];
            for (int i = 0; i < length - start; i++) {
                chars[i] = (char) (stringTable[start + i] ^ keyByte);
            }
            return new String(chars);
        }
    }
}
