/*
 * Answers whether the device is supported by asking a bound ISupportService. The connection
 * callback wraps the binder, stores it in service and reports success through callback.
 * isSupported then calls the service, returning false while no service is stored or when the call
 * throws.
 */
package app.remote.support;

import app.device.aidl.ISupportService;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public class ServiceSupportChecker implements SupportCallback {
    private static short[] encodedStrings = {5541, 5567, 5535, 5561, 5564, 5564, 5539, 5566, 5560, 5545, 5544, 5622, 7184, 7178, 7210, 7180, 7177, 7177, 7190, 7179, 7181, 7196, 7197, 7257, 7179, 7196, 7181, 7235, 3990, 3980, 4012, 3978, 3983, 3983, 3984, 3981, 3979, 3994, 3995, 4063, 3994, 3975, 3996, 3994, 3983, 3979, 3990, 3984, 3985, 4037};
    public Context context;
    public ISupportService service;
    /**
     * Must be set before the connection is bound, since onServiceConnected calls it without a null
     * check.
     */
    public StateCallback callback;
    public ServiceConnection connection = new ServiceConnection() {
        private static short[] encodedStrings = {-20339, -20351, -20349, -20288, -20337, -20352, -20342, -20324, -20351, -20345, -20342, -20288, -20339, -20324, -20341, -20337, -20326, -20351, -20324, -20288, -20313, -20342, -20323, -20291, -20325, -20322, -20322, -20350, -20345, -20341, -20324};

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes later isSupported calls return false until a new
            // connection arrives.
            ServiceSupportChecker.this.service = null;
        }

        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder service) {
            ISupportService supportService;
            if (service == null) {
                supportService = null;
            } else {
                // A same-process binder yields its local object; otherwise a Proxy forwards the
                // calls across processes.
                IInterface local = service.queryLocalInterface(decode(0, 31, -20242));
                supportService = local instanceof ISupportService ? (ISupportService) local
                        : new ISupportService.Stub.Proxy(service);
            }
            ServiceSupportChecker.this.service = supportService;
            // connectSuccess(true) is reported even when the binder was null and service stays
            // null, so isSupported can still return false afterwards.
            ServiceSupportChecker.this.callback.connectSuccess(true);
        }

        private static String decode(int start, int end, int key) {
            char[] buffer = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                buffer[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(buffer);
        }
    };

    public ServiceSupportChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        boolean result = false;
        ISupportService supportService = this.service;
        if (supportService != null) {
            try {
                // A RemoteException, such as the service process dying, is logged and leaves
                // result false.
                result = supportService.isSupported();
            } catch (RemoteException e) {
                String message = decode(28, 50, 4095) + e.getMessage();
                e.printStackTrace();
            }
        }
        String serviceMessage = decode(0, 12, 5580) + this.service;
        String resultMessage = decode(12, 28, 7289) + result;
        return result;
    }

    /**
     * Each char is encodedStrings[start + i] XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }
}
