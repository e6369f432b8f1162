/*
 * Reports connectivity by asking ConnectivityManager about network type 0 (TYPE_MOBILE) and type 1
 * (TYPE_WIFI). The device counts as online when either is connected, and the service name given to
 * getSystemService comes from the table.
 */
package li.xue.verify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static short[] encoded = {7242, 7238, 7239, 7239, 7244, 7242, 7261, 7232, 7263, 7232, 7261, 7248, 9659, 9655,
            9654, 9654, 9661, 9659, 9644, 9649, 9646, 9649, 9644, 9633};

    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(decode(0, 12, 7209))).getNetworkInfo(0);
        // getNetworkInfo returns null when the device lacks that network type, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(decode(12, 24, 9688))).getNetworkInfo(1);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Both checks run on each call: mobile down with Wi-Fi connected gives true, both down gives
     * false. Other types, such as Ethernet, are not checked.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean mobileConnected = isMobileConnected(context);
        boolean wifiConnected = isWifiConnected(context);
        return mobileConnected || wifiConnected;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
