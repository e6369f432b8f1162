/*
 * Sends download lifecycle callbacks (start, progress, pause, resume, wait, success, failure,
 * retry failure, warning, cancel, delete, remove) and a count query across Android Binder as an
 * IPC interface. The interface lists the operations. Stub is the receiving side: onTransact reads
 * a transaction code and arguments from a Parcel and calls the matching method. Proxy is the
 * sending side: each method writes the same arguments in the same order, calls transact with the
 * matching code, and reads back the reply. Stub.asInterface picks one of the two for a given
 * IBinder. Both sides depend on the codes 1 to 13 and the argument order agreeing exactly.
 */
package com.ss.android.socialbase.downloader.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Every method may throw RemoteException because, through Proxy, the call crosses a process
 * boundary. Implementations subclass Stub, and callers usually reach them through
 * Stub.asInterface.
 */
public interface IDownloadCallback extends IInterface
{
    /**
     * Transaction code 1, and the only method that returns a value; the int is written after the
     * no-exception header of the reply.
     */
    int getDownloadCount() throws RemoteException;

    /**
     * Codes 2 to 6 and 8 to 10 and 13 carry a single nullable DownloadInfo; each is sent as a
     * presence flag followed, if non-null, by the parcelled object.
     */
    void onStart(DownloadInfo downloadInfo) throws RemoteException;

    /**
     * Code 7. The DownloadInfo is written first and the BaseException second, and Stub reads them
     * back in that order.
     */
    void onFailed(DownloadInfo downloadInfo, BaseException baseException) throws RemoteException;

    void onPause(DownloadInfo downloadInfo) throws RemoteException;

    void onResume(DownloadInfo downloadInfo) throws RemoteException;

    void onSuccess(DownloadInfo downloadInfo) throws RemoteException;

    void onCancel(DownloadInfo downloadInfo) throws RemoteException;

    void onWait(DownloadInfo downloadInfo) throws RemoteException;

    void onProgress(DownloadInfo downloadInfo) throws RemoteException;

    void onDelete(DownloadInfo downloadInfo) throws RemoteException;

    /**
     * Code 11, with the same two-argument layout as onFailed.
     */
    void onRetryFailed(DownloadInfo downloadInfo, BaseException baseException) throws RemoteException;

    /**
     * Code 12, with the same two-argument layout as onFailed.
     */
    void onWarn(DownloadInfo downloadInfo, BaseException baseException) throws RemoteException;

    void onRemove(DownloadInfo downloadInfo) throws RemoteException;

    /**
     * Receiving half of the IPC: a Binder subclass whose onTransact unpacks incoming Parcels and
     * calls the abstract interface methods, which a concrete subclass implements.
     */
    public static abstract class Stub extends Binder implements IDownloadCallback
    {
        // XOR-decodes the slice [start, end) of the encoded table with the given key
        private static String decode(int start, int end, int key) {
            // The result length is end - start, so decode(65, 130, 7720) yields a 65-char string;
            // end must not be below start, and end must not pass the table length.
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                // The XOR is done on ints, and the cast to char keeps the low 16 bits, so negative
                // table entries and negative keys such as -7857 still give one char each.
                chars[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(chars);
        }

        /**
         * The calls in Stub read indices 0 to 194 in three 65-entry slices, each decoded with its
         * own key: the constructor uses the first, asInterface the second and onTransact the
         * third.
         */
        private static short[] encoded = {9320, 9316, 9318, 9253, 9336, 9336, 9253, 9322, 9317, 9327, 9337, 9316, 9314, 9327, 9253, 9336, 9316, 9320, 9314, 9322, 9319, 9321, 9322, 9336, 9326, 9253, 9327, 9316, 9340, 9317, 9319, 9316, 9322, 9327, 9326, 9337, 9253, 9327, 9326, 9339, 9326, 9317, 9327, 9253, 9282, 9295, 9316, 9340, 9317, 9319, 9316, 9322, 9327, 9290, 9314, 9327, 9319, 9287, 9314, 9336, 9343, 9326, 9317, 9326, 9337, 7755, 7751, 7749, 7686, 7771, 7771, 7686, 7753, 7750, 7756, 7770, 7751, 7745, 7756, 7686, 7771, 7751, 7755, 7745, 7753, 7748, 7754, 7753, 7771, 7757, 7686, 7756, 7751, 7775, 7750, 7748, 7751, 7753, 7756, 7757, 7770, 7686, 7756, 7757, 7768, 7757, 7750, 7756, 7686, 7777, 7788, 7751, 7775, 7750, 7748, 7751, 7753, 7756, 7785, 7745, 7756, 7748, 7780, 7745, 7771, 7772, 7757, 7750, 7757, 7770, -7892, -7904, -7902, -7839, -7876, -7876, -7839, -7890, -7903, -7893, -7875, -7904, -7898, -7893, -7839, -7876, -7904, -7892, -7898, -7890, -7901, -7891, -7890, -7876, -7894, -7839, -7893, -7904, -7880, -7903, -7901, -7904, -7890, -7893, -7894, -7875, -7839, -7893, -7894, -7873, -7894, -7903, -7893, -7839, -7930, -7925, -7904, -7880, -7903, -7901, -7904, -7890, -7893, -7922, -7898, -7893, -7901, -7933, -7898, -7876, -7877, -7894, -7903, -7894, -7875};

        /**
         * Returns null for null input, the local object itself when the binder lives in this
         * process, and otherwise a Proxy that marshals every call through transact.
         */
        public static IDownloadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface only returns an object when attachInterface was called on this
            // binder in this process with an equal descriptor string.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(decode(65, 130, 7720));
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDownloadCallback)) {
                // A remote binder, or a local one of some other type, is wrapped, so callers
                // always get an IDownloadCallback and never have to check which kind it is.
                return new Proxy(iBinder);
            }
            return (IDownloadCallback) queryLocalInterface;
        }

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it directly and skips parcelling.
            attachInterface(this, decode(0, 65, 9227));
        }

        /**
         * Returns whatever is stored in Proxy.sDefaultImpl, possibly null. Proxy calls this
         * fallback only when transact reports that the remote side did not handle the code.
         */
        public static IDownloadCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so handing this to another process lets it build a Proxy
            // around it.
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Shared null default for the single-argument cases; each case assigns it at most
            // once, so it stays null when the sender's presence flag is 0.
            DownloadInfo downloadInfo = null;
            // Decoded again on every transaction; it is both the token that enforceInterface
            // checks and the answer to INTERFACE_TRANSACTION.
            String decode = decode(130, 195, -7857);
            switch (i) {
                case 1:
                    // enforceInterface reads the token that Proxy wrote first and throws
                    // SecurityException if it does not match. It must run before any argument is
                    // read, because the token sits at the head of the Parcel.
                    parcel.enforceInterface(decode);
                    int downloadCount = getDownloadCount();
                    // The no-exception header has to come before the int, because Proxy calls
                    // readException and only then readInt.
                    parcel2.writeNoException();
                    parcel2.writeInt(downloadCount);
                    return true;

                case 2:
                    parcel.enforceInterface(decode);
                    // Any non-zero flag means an object follows; Proxy writes 1 for present and 0
                    // for null, so a null argument reaches the implementation as null.
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    // Any RuntimeException thrown by the implementation escapes before
                    // writeNoException; how it reaches the caller is left to Binder.
                    onStart(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 3:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onPause(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 4:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onResume(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 5:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onSuccess(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 6:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onCancel(downloadInfo);
                    parcel2.writeNoException();
                    return true;



                // Uses its own locals instead of the shared downloadInfo because two nullable
                // values are read. The DownloadInfo flag and body must be read before the
                // BaseException flag, the order Proxy.onFailed wrote them.
                case 7:
                    parcel.enforceInterface(decode);
                    DownloadInfo createFromParcel;
                    if (parcel.readInt() != 0) {
                        createFromParcel = DownloadInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel = null;
                    }
                    // Same presence-flag rule as the DownloadInfo; a flag of 0 passes null to
                    // onFailed.
                    BaseException createFromParcel2 = parcel.readInt() != 0 ? BaseException.CREATOR.createFromParcel(parcel) : null;
                    onFailed(createFromParcel, createFromParcel2);
                    parcel2.writeNoException();
                    return true;

                case 8:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onWait(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 9:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onProgress(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 10:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onDelete(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                case 11:
                    // Decoding matches case 7: first the DownloadInfo, then the BaseException,
                    // each preceded by its own flag.
                    parcel.enforceInterface(decode);

                    DownloadInfo createFromParcel1;
                    if (parcel.readInt() != 0) {
                        createFromParcel1 = DownloadInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel1 = null;
                    }
                    BaseException createFromParcel3 = parcel.readInt() != 0 ? BaseException.CREATOR.createFromParcel(parcel) : null;
                    onRetryFailed(createFromParcel1, createFromParcel3);
                    parcel2.writeNoException();
                    return true;

                case 12:
                    // Decoding matches case 7, but it dispatches to onWarn.
                    parcel.enforceInterface(decode);
                    DownloadInfo createFromParcel4;
                    if (parcel.readInt() != 0) {
                        createFromParcel4 = DownloadInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        createFromParcel4 = null;
                    }
                    BaseException createFromParcel5 = parcel.readInt() != 0 ? BaseException.CREATOR.createFromParcel(parcel) : null;
                    onWarn(createFromParcel4, createFromParcel5);
                    parcel2.writeNoException();
                    return true;

                case 13:
                    parcel.enforceInterface(decode);
                    if (parcel.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(parcel);
                    }
                    onRemove(downloadInfo);
                    parcel2.writeNoException();
                    return true;

                // Descriptor query from the framework. It is answered without enforceInterface
                // because the request carries no token.
                case IBinder.INTERFACE_TRANSACTION:
                    parcel2.writeString(decode);
                    return true;

                default:
                    // Unknown codes go to Binder.onTransact, which reports them as not handled, so
                    // Proxy on the other side may fall back to the default implementation.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Sending half of the IPC: it holds a remote IBinder and turns each interface call into a
         * synchronous transact. Every method follows one pattern: get two pooled Parcels, write
         * the token and the arguments, transact, use the default implementation if the call was
         * not handled, otherwise read the reply, and always recycle.
         */
        private static class Proxy implements IDownloadCallback
        {
            /**
             * Static fallback, shared by all Proxy instances and read through Stub.getDefaultImpl.
             * It is only used when transact returns false and it is non-null.
             */
            public static IDownloadCallback sDefaultImpl;

            // XOR-decodes the slice [start, end) of the encoded table with the given key
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            private static short[] encoded = {1781, 1785, 1787, 1720, 1765, 1765, 1720, 1783, 1784, 1778, 1764, 1785, 1791, 1778, 1720, 1765, 1785, 1781, 1791, 1783, 1786, 1780, 1783, 1765, 1779, 1720, 1778, 1785, 1761, 1784, 1786, 1785, 1783, 1778, 1779, 1764, 1720, 1778, 1779, 1766, 1779, 1784, 1778, 1720, 1759, 1746, 1785, 1761, 1784, 1786, 1785, 1783, 1778, 1751, 1791, 1778, 1786, 1754, 1791, 1765, 1762, 1779, 1784, 1779, 1764, 995, 1007, 1005, 942, 1011, 1011, 942, 993, 1006, 996, 1010, 1007, 1001, 996, 942, 1011, 1007, 995, 1001, 993, 1004, 994, 993, 1011, 997, 942, 996, 1007, 1015, 1006, 1004, 1007, 993, 996, 997, 1010, 942, 996, 997, 1008, 997, 1006, 996, 942, 969, 964, 1007, 1015, 1006, 1004, 1007, 993, 996, 961, 1001, 996, 1004, 972, 1001, 1011, 1012, 997, 1006, 997, 1010, 6481, 6493, 6495, 6428, 6465, 6465, 6428, 6483, 6492, 6486, 6464, 6493, 6491, 6486, 6428, 6465, 6493, 6481, 6491, 6483, 6494, 6480, 6483, 6465, 6487, 6428, 6486, 6493, 6469, 6492, 6494, 6493, 6483, 6486, 6487, 6464, 6428, 6486, 6487, 6466, 6487, 6492, 6486, 6428, 6523, 6518, 6493, 6469, 6492, 6494, 6493, 6483, 6486, 6515, 6491, 6486, 6494, 6526, 6491, 6465, 6470, 6487, 6492, 6487, 6464, 6576, 6588, 6590, 6653, 6560, 6560, 6653, 6578, 6589, 6583, 6561, 6588, 6586, 6583, 6653, 6560, 6588, 6576, 6586, 6578, 6591, 6577, 6578, 6560, 6582, 6653, 6583, 6588, 6564, 6589, 6591, 6588, 6578, 6583, 6582, 6561, 6653, 6583, 6582, 6563, 6582, 6589, 6583, 6653, 6554, 6551, 6588, 6564, 6589, 6591, 6588, 6578, 6583, 6546, 6586, 6583, 6591, 6559, 6586, 6560, 6567, 6582, 6589, 6582, 6561, 2644, 2648, 2650, 2585, 2628, 2628, 2585, 2646, 2649, 2643, 2629, 2648, 2654, 2643, 2585, 2628, 2648, 2644, 2654, 2646, 2651, 2645, 2646, 2628, 2642, 2585, 2643, 2648, 2624, 2649, 2651, 2648, 2646, 2643, 2642, 2629, 2585, 2643, 2642, 2631, 2642, 2649, 2643, 2585, 2686, 2675, 2648, 2624, 2649, 2651, 2648, 2646, 2643, 2678, 2654, 2643, 2651, 2683, 2654, 2628, 2627, 2642, 2649, 2642, 2629, 4870, 4874, 4872, 4939, 4886, 4886, 4939, 4868, 4875, 4865, 4887, 4874, 4876, 4865, 4939, 4886, 4874, 4870, 4876, 4868, 4873, 4871, 4868, 4886, 4864, 4939, 4865, 4874, 4882, 4875, 4873, 4874, 4868, 4865, 4864, 4887, 4939, 4865, 4864, 4885, 4864, 4875, 4865, 4939, 4908, 4897, 4874, 4882, 4875, 4873, 4874, 4868, 4865, 4900, 4876, 4865, 4873, 4905, 4876, 4886, 4881, 4864, 4875, 4864, 4887, 5934, 5922, 5920, 5987, 5950, 5950, 5987, 5932, 5923, 5929, 5951, 5922, 5924, 5929, 5987, 5950, 5922, 5934, 5924, 5932, 5921, 5935, 5932, 5950, 5928, 5987, 5929, 5922, 5946, 5923, 5921, 5922, 5932, 5929, 5928, 5951, 5987, 5929, 5928, 5949, 5928, 5923, 5929, 5987, 5892, 5897, 5922, 5946, 5923, 5921, 5922, 5932, 5929, 5900, 5924, 5929, 5921, 5889, 5924, 5950, 5945, 5928, 5923, 5928, 5951, 1959, 1963, 1961, 2026, 1975, 1975, 2026, 1957, 1962, 1952, 1974, 1963, 1965, 1952, 2026, 1975, 1963, 1959, 1965, 1957, 1960, 1958, 1957, 1975, 1953, 2026, 1952, 1963, 1971, 1962, 1960, 1963, 1957, 1952, 1953, 1974, 2026, 1952, 1953, 1972, 1953, 1962, 1952, 2026, 1933, 1920, 1963, 1971, 1962, 1960, 1963, 1957, 1952, 1925, 1965, 1952, 1960, 1928, 1965, 1975, 1968, 1953, 1962, 1953, 1974, 2061, 2049, 2051, 2112, 2077, 2077, 2112, 2063, 2048, 2058, 2076, 2049, 2055, 2058, 2112, 2077, 2049, 2061, 2055, 2063, 2050, 2060, 2063, 2077, 2059, 2112, 2058, 2049, 2073, 2048, 2050, 2049, 2063, 2058, 2059, 2076, 2112, 2058, 2059, 2078, 2059, 2048, 2058, 2112, 2087, 2090, 2049, 2073, 2048, 2050, 2049, 2063, 2058, 2095, 2055, 2058, 2050, 2082, 2055, 2077, 2074, 2059, 2048, 2059, 2076, 928, 940, 942, 1005, 944, 944, 1005, 930, 941, 935, 945, 940, 938, 935, 1005, 944, 940, 928, 938, 930, 943, 929, 930, 944, 934, 1005, 935, 940, 948, 941, 943, 940, 930, 935, 934, 945, 1005, 935, 934, 947, 934, 941, 935, 1005, 906, 903, 940, 948, 941, 943, 940, 930, 935, 898, 938, 935, 943, 911, 938, 944, 951, 934, 941, 934, 945, 7069, 7057, 7059, 7120, 7053, 7053, 7120, 7071, 7056, 7066, 7052, 7057, 7063, 7066, 7120, 7053, 7057, 7069, 7063, 7071, 7058, 7068, 7071, 7053, 7067, 7120, 7066, 7057, 7049, 7056, 7058, 7057, 7071, 7066, 7067, 7052, 7120, 7066, 7067, 7054, 7067, 7056, 7066, 7120, 7095, 7098, 7057, 7049, 7056, 7058, 7057, 7071, 7066, 7103, 7063, 7066, 7058, 7090, 7063, 7053, 7050, 7067, 7056, 7067, 7052, 2449, 2461, 2463, 2524, 2433, 2433, 2524, 2451, 2460, 2454, 2432, 2461, 2459, 2454, 2524, 2433, 2461, 2449, 2459, 2451, 2462, 2448, 2451, 2433, 2455, 2524, 2454, 2461, 2437, 2460, 2462, 2461, 2451, 2454, 2455, 2432, 2524, 2454, 2455, 2434, 2455, 2460, 2454, 2524, 2491, 2486, 2461, 2437, 2460, 2462, 2461, 2451, 2454, 2483, 2459, 2454, 2462, 2494, 2459, 2433, 2438, 2455, 2460, 2455, 2432, 6879, 6867, 6865, 6802, 6863, 6863, 6802, 6877, 6866, 6872, 6862, 6867, 6869, 6872, 6802, 6863, 6867, 6879, 6869, 6877, 6864, 6878, 6877, 6863, 6873, 6802, 6872, 6867, 6859, 6866, 6864, 6867, 6877, 6872, 6873, 6862, 6802, 6872, 6873, 6860, 6873, 6866, 6872, 6802, 6901, 6904, 6867, 6859, 6866, 6864, 6867, 6877, 6872, 6909, 6869, 6872, 6864, 6896, 6869, 6863, 6856, 6873, 6866, 6873, 6862};
            /**
             * The binder handed to asInterface. Every call is forwarded to it, and asBinder
             * returns it.
             */
            private IBinder remote;

            @Override
            public void onFailed(DownloadInfo downloadInfo, BaseException baseException) throws RemoteException {
                // The first Parcel carries the request and the second receives the reply; both
                // come from the platform pool and are given back in the finally block.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token has to be written first, because the receiving onTransact calls
                    // enforceInterface before reading any argument.
                    obtain.writeInterfaceToken(decode(130, 195, 6450));
                    if (downloadInfo != null) {
                        // Flag 1 followed by the object; the receiving side treats any non-zero
                        // flag as present.
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (baseException != null) {
                        obtain.writeInt(1);
                        baseException.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Code 7 must match the onFailed case in Stub.onTransact. Flags 0 make the
                    // call synchronous, so it blocks until the remote side has written its reply.
                    boolean transact = remote.transact(7, obtain, obtain2, 0);
                    // A false return means the remote did not handle the code. If a default
                    // implementation is set, the call is redirected to it and the reply Parcel is
                    // not read.
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFailed(downloadInfo, baseException);
                        return;
                    }
                    // Rethrows on this side an exception that the remote recorded in its reply;
                    // after a normal return it just consumes the no-exception header.
                    obtain2.readException();
                } finally {
                    // Runs on every path, including the early return and any thrown exception, so
                    // the pooled Parcels are always given back.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onPause(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(195, 260, 6611));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(3, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPause(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(650, 715, 7166));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(9, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onResume(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(325, 390, 4965));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(4, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResume(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onWait(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(585, 650, 963));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(8, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onWait(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onStart(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(65, 130, 896));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(2, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStart(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onRetryFailed(DownloadInfo downloadInfo, BaseException baseException) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(260, 325, 2615));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (baseException != null) {
                        obtain.writeInt(1);
                        baseException.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(11, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRetryFailed(downloadInfo, baseException);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onWarn(DownloadInfo downloadInfo, BaseException baseException) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(390, 455, 5965));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (baseException != null) {
                        obtain.writeInt(1);
                        baseException.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(12, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onWarn(downloadInfo, baseException);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onDelete(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(715, 780, 2546));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(10, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDelete(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(780, 845, 6844));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(13, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRemove(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Only Stub.asInterface creates a Proxy, and only with a non-null binder, since
             * asInterface returns null for null input.
             */
            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getDownloadCount() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(0, 65, 1686));
                    boolean transact = remote.transact(1, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        // With the fallback in place, the count comes from the default
                        // implementation and not from the reply Parcel.
                        return Stub.getDefaultImpl().getDownloadCount();

                    }
                    // readException has to come first because Stub wrote the no-exception header
                    // before the int; reading the int first would take the header value instead.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(520, 585, 2158));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(6, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCancel(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode(455, 520, 1988));
                    if (downloadInfo != null) {
                        obtain.writeInt(1);
                        downloadInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    boolean transact = remote.transact(5, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess(downloadInfo);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
