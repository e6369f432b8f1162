/*
 * Reads an identifier for a caller-supplied aid from a separately installed service over Binder.
 * isSupported checks that a given package is installed with a positive version code. getOaid binds
 * to a fixed component and waits on lock up to three seconds for service to become non-null, then
 * calls queryIdentity. queryIdentity sends the caller's package name, a hex digest of its first
 * signing certificate and the aid. packageName and signature are worked out once and cached, and a
 * non-null service lets later calls skip binding.
 */
package org.dranetix.aidl.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.dranetix.aidl.IIdentifierService;

public class IdentifierHelper {
    /**
     * Each range of entries decodes, with its own key, to one string used below.
     */
    private static short[] encodedChars = { 7051, 7047, 7045, 7110, 7040, 7053, 7057, 7068, 7049, 7064, 7110, 7047, 7064,
            7053, 7046, 7041, 7052, 5527, 5531, 5529, 5594, 5532, 5521, 5517, 5504, 5525, 5508, 5594, 5531, 5508, 5521,
            5530, 5533, 5520, 5594, 5565, 5520, 5521, 5530, 5504, 5533, 5522, 5517, 5543, 5521, 5510, 5506, 5533, 5527,
            5521, 3226, 3224, 3215, 3218, 3220, 3221, 3285, 3224, 3220, 3222, 3285, 3219, 3230, 3202, 3215, 3226, 3211,
            3285, 3220, 3211, 3230, 3221, 3218, 3231, 3285, 3252, 3243, 3262, 3253, 3236, 3250, 3263, 3236, 3240, 3262,
            3241, 3245, 3250, 3256, 3262, 8156, 8190, 8177, 8177, 8176, 8171, 8127, 8173, 8170, 8177, 8127, 8176, 8177,
            8127, 8146, 8190, 8182, 8177, 8139, 8183, 8173, 8186, 8190, 8187, 6682, 6678, 6676, 6743, 6673, 6684, 6656,
            6669, 6680, 6665, 6743, 6678, 6665, 6684, 6679, 6672, 6685, 5012, 5007, 4998, 5110 };
    /**
     * Nothing in this class assigns it; getOaid treats null as not connected and checks it again
     * after waiting.
     */
    public IIdentifierService service = null;
    public String packageName = null;
    public String signature = null;
    /**
     * Monitor that getOaid waits on after binding; a notify on it ends the wait early.
     */
    public final Object lock = new Object();
    public ServiceConnection connection = new IdentifierConnection(this);

    /**
     * The shared instance is created when Holder is first used, not when IdentifierHelper loads.
     */
    public static class Holder {
        public static final IdentifierHelper INSTANCE = new IdentifierHelper(null);
    }

    public IdentifierHelper(IdentifierConnection connection) {
    }

    private static String decodeString(int start, int end, int key) {

        char[] chars = new char[end - start];
        for(int i = 0; i < (end - start); i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * If the package lookup or hashing fails, signature stays null and is computed again on the
     * next call. A null or empty reply becomes an empty string.
     */
    public final String queryIdentity(Context context, String aid) throws RemoteException {
        String str = null;
        String concat;
        if (TextUtils.isEmpty(this.packageName)) {
            this.packageName = context.getPackageName();
        }
        if (TextUtils.isEmpty(this.signature)) {
            String currentPackage = this.packageName;
            Signature[] signatureArr = null;
            try {
                signatureArr = context.getPackageManager().getPackageInfo(currentPackage, PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (signatureArr != null && signatureArr.length > 0) {
                Signature signature = signatureArr[0];
                String algorithm = decodeString(131, 135, 5063);
                byte[] signatureBytes = signature.toByteArray();
                try {
                    MessageDigest instance = MessageDigest.getInstance(algorithm);
                    if (instance != null) {
                        byte[] digest = instance.digest(signatureBytes);
                        StringBuilder sb = new StringBuilder();
                        // 每个字节转为两位小写十六进制
                        for (byte b2 : digest) {
                            // OR with 256 forces three hex digits, and substring(1, 3) drops the
                            // leading 1 so a zero nibble survives. For example, byte 0x0A gives
                            // 266, then "10a", then "0a"; byte -1 masks to 255, then 511, "1ff",
                            // "ff".
                            sb.append(Integer.toHexString(b2 & 255 | 256).substring(1, 3));
                        }
                        str = sb.toString();
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            this.signature = str;
        }
        IIdentifierService iIdentifierService = this.service;
        String currentPackage = this.packageName;
        concat = ( (IIdentifierService.Stub.Proxy2) iIdentifierService).queryIdentifier(currentPackage,
                this.signature, aid);
        return TextUtils.isEmpty(concat) ? "" : concat;
    }

    /**
     * Returns true only when the package is installed with a version code of at least 1; a missing
     * package logs and returns false. From API 28 the long version code is read, and before that
     * the int field.
     */
    public boolean isSupported(Context context) {
        boolean z = false;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(decodeString(114, 131, 6777), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                if (!(packageInfo == null || packageInfo.getLongVersionCode() < 1)) {
                    z = true;
                }
            } else if (!(packageInfo == null || packageInfo.versionCode < 1)) {
                z = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Holding this monitor lets only one thread bind and wait at a time. The main thread is
     * refused because the method can block for up to three seconds.
     */
    public String getOaid(Context context, String aid) {
        String empty;
        synchronized (this) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(
                        decodeString(90, 114, 8095));
            }
            if (this.service == null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(decodeString(0, 17, 7144),
                        decodeString(17, 50, 5620)));
                intent.setAction(decodeString(50, 90, 3323));
                // If binding is refused, the wait is skipped and the result is an empty string.
                if (context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
                    // 等待服务连接回调，最多 3 秒
                    synchronized (this.lock) {
                        try {
                            this.lock.wait(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The wait can also end by timeout or interrupt, so a still-null service gives an
                // empty string.
                if (this.service == null) {
                    empty = "";
                } else {
                    try {
                        empty = queryIdentity(context, aid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        empty = "";
                    }
                }
            } else {
                // Already connected, so the service is queried directly; a failed remote call
                // yields an empty string.
                try {
                    empty = queryIdentity(context, aid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    empty = "";
                }
            }
        }
        return empty;
    }
}
