/*
 * Fetches a token for a caller-supplied client id from a bound remote service over Binder.
 * getToken binds on first use and blocks its worker thread on lock until the connection callback
 * stores the proxy and notifies, or until three seconds pass. queryRemote then sends this app's
 * package name, a hex digest of its first signing certificate and the client id in one
 * transaction. The package name and digest are cached in fields after the first success, and
 * Holder.shared gives one instance created on first access. Failures reach getToken's caller as an
 * empty string rather than an exception.
 */
package app.remote.id;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RemoteIdClient {
    /**
     * Character data for decode; each string is a slice of this array XORed with a per-call key.
     */
    private static short[] encodedStrings = {4797, 4774, 4783, 4831, 280, 365, 338, 327, 332, 363, 358, 362, 327, 334, 338, 327, 336, 7368, 7364, 7366, 7301, 7363, 7374, 7378, 7391, 7370, 7387, 7301, 7364, 7387, 7374, 7365, 7362, 7375, 7301, 7394, 7396, 7387, 7374, 7365, 7394, 7407, 4567, 4565, 4548, 4607, 4544, 4565, 4574, 4601, 4596, 4490, 10782, 10770, 10768, 10835, 10773, 10776, 10756, 10761, 10780, 10765, 10835, 10770, 10765, 10776, 10771, 10772, 10777, 4444, 4432, 4434, 4369, 4439, 4442, 4422, 4427, 4446, 4431, 4369, 4432, 4431, 4442, 4433, 4438, 4443, 4369, 4470, 4443, 4442, 4433, 4427, 4438, 4441, 4422, 4460, 4442, 4429, 4425, 4438, 4444, 4442, 4317, 4319, 4296, 4309, 4307, 4306, 4242, 4319, 4307, 4305, 4242, 4308, 4313, 4293, 4296, 4317, 4300, 4242, 4307, 4300, 4313, 4306, 4309, 4312, 4242, 4339, 4332, 4345, 4338, 4323, 4341, 4344, 4323, 4335, 4345, 4334, 4330, 4341, 4351, 4345};
    public IRemoteId service = null;
    public String packageName = null;  // 包名
    public String signatureHash = null;  // 软件包签名
    /**
     * Monitor shared by getToken, which waits on it after binding, and onServiceConnected, which
     * notifies it once the service field is set.
     */
    public final Object lock = new Object();
    public ServiceConnection serviceConnection = new ServiceConnection() {
        private static short[] encodedStrings = {-21121, -21133, -21135, -21198, -21132, -21127, -21147, -21144, -21123, -21140, -21198, -21133, -21140, -21127, -21134, -21131, -21128, -21198, -21163, -21165, -21140, -21127, -21134, -21163, -21160};

        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            IRemoteId remoteId;
            if (service == null) {
                remoteId = null;
            } else {
                // A binder from the same process returns its local object here; otherwise a Proxy
                // wraps the raw binder for cross-process calls.
                IInterface local = service.queryLocalInterface(decode(0, 25, -21220));
                remoteId = local instanceof IRemoteId ? (IRemoteId) local : new IRemoteId.Stub.Proxy(service);
            }
            // The field is assigned before notify so the waiting thread finds the service when it
            // wakes.
            RemoteIdClient.this.service = remoteId;
            synchronized (RemoteIdClient.this.lock) {
                RemoteIdClient.this.lock.notify();
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next getToken bind again instead of calling a dead
            // proxy.
            RemoteIdClient.this.service = null;
        }

        private static String decode(int start, int end, int key) {
            char[] buffer = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                buffer[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(buffer);
        }
    };

    public static class Holder {
        /**
         * Holder is initialized only when shared is first read, so the client is created lazily
         * and once per class loader.
         */
        public static final RemoteIdClient shared = new RemoteIdClient();
    }

    /**
     * Returns the token, or an empty string when called on the main thread, when binding fails or
     * times out, or when the transaction throws. Synchronizing on this serializes callers, so only
     * one bind and wait runs at a time.
     */
    public String getToken(Context context, String clientId) {
        String result;
        synchronized (this) {
            String message = decode(42, 52, 4528) + clientId;
            // The main thread is refused outright because the path below can block for up to 3000
            // ms.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                result = "";
            } else {
                if (this.service == null) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(decode(52, 69, 10877), decode(69, 102, 4415)));
                    intent.setAction(decode(102, 142, 4284));
                    // Flag 1 is Context.BIND_AUTO_CREATE; if bindService returns false no callback
                    // will come, so the wait is skipped.
                    boolean isSuccess = context.bindService(intent, this.serviceConnection, 1);
                    if (isSuccess) {
                        synchronized (this.lock) {
                            try {
                                // Wakes on notify from onServiceConnected or after 3000 ms; an
                                // interrupt is swallowed and treated like a timeout, since the
                                // null check below decides the outcome.
                                this.lock.wait(3000L);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    if (this.service == null) {
                        result = "";
                    } else {
                        try {
                            result = queryRemote(context, clientId);
                        } catch (RemoteException e) {
                            result = "";
                        }
                    }
                } else {
                    try {
                        result = queryRemote(context, clientId);
                    } catch (RemoteException e) {
                        result = "";
                    }
                }
            }
        }
        return result;
    }

    public final String queryRemote(Context context, String clientId) throws RemoteException {
        // Both values are cached, but the digest is recomputed on every call while it stays null,
        // such as when no signatures were found.
        if (TextUtils.isEmpty(this.packageName)) {
            this.packageName = context.getPackageName();
        }
        if (TextUtils.isEmpty(this.signatureHash)) {
            Signature[] packageSignature = null;
            try {
                PackageManager pm = context.getPackageManager();
                // Flag 64 is PackageManager.GET_SIGNATURES, needed for pi.signatures to be filled.
                PackageInfo pi = pm.getPackageInfo(this.packageName, 64);
                packageSignature = pi.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageSignature == null || packageSignature.length <= 0) {
                this.signatureHash = null;
            } else {
                this.signatureHash = computeAppHash(packageSignature[0], decode(0, 4, 4846));
            }
        }
        String token = "";
        IRemoteId remoteId = this.service;
        if (remoteId == null) {
            String message = context.getPackageName() + decode(4, 17, 290);
        } else {
            // 通过 Binder 事务向远程服务查询
            IRemoteId.Stub.Proxy proxy = (IRemoteId.Stub.Proxy) remoteId;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String descriptor = decode(17, 42, 7339);
            try {
                data.writeInterfaceToken(descriptor);
                data.writeString(this.packageName);
                data.writeString(this.signatureHash);
                data.writeString(clientId);
                // Transaction code 1 and the three strings in this exact order must match what the
                // service reads; readException rethrows an exception the service reported, and a
                // null or empty reply string becomes "".
                proxy.remote.transact(1, data, reply, 0);
                reply.readException();
                token = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
        }
        return token;
    }

    // 返回签名摘要的十六进制字符串，失败时返回 null
    private static String computeAppHash(Signature signature, String algorithm) {
        byte[] signatureBytes = signature.toByteArray();
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            if (digest != null) {
                byte[] hash = digest.digest(signatureBytes);
                StringBuilder builder = new StringBuilder();
                for (byte b : hash) {
                    // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a zero-padded
                    // pair: byte 0x0a becomes 0x10a, "10a", then "0a"; byte -1 becomes 0x1ff,
                    // giving "ff".
                    builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
                }
                return builder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each output char is encodedStrings[start + i] XOR key, giving end - start chars.
     */
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }
}
