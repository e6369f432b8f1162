/*
 * Reads a device identifier string from `Settings.Secure` and turns it into a hex-encoded message
 * digest. The settings key, a fallback identifier and the digest algorithm name are all decoded at
 * call time from one character table.
 */
package com.ss.android.downloadlib.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

public class DeviceIdUtils {

    /**
     * `decode` uses slices 0-3 for the algorithm name, 3-13 for the settings key and 13-19 for the
     * fallback value.
     */
    private static short[] encodedChars = {7250,7259,7210,280,279,285,267,278,272,285,294,272,285,3282,3283,3278,3281,3293,3280};

    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            // Any exception is printed, leaving `deviceId` null so the fallback below is used.
            deviceId = Settings.Secure.getString(context.getContentResolver(), decode(3,13,377));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Never returns null or empty: a missing value becomes the decoded fallback.
        return TextUtils.isEmpty(deviceId) ? decode(13,19,3260) : deviceId;
    }

    public static String getDefaultDeviceId() {
        return getDeviceId(AdDownloadGlobals.getContext());
    }

    public static String toHex(byte[] data) {
        return DownloadUtils.bytesToHex(data);
    }

    // Uses the global context; the argument is not read.
    public static String getHashedDeviceId(Context context) {
        String hashId = null;
        try {
            // Takes the `CharSequence` overload of `digest`. Any failure, such as an unknown
            // algorithm, is swallowed and the method returns null.
            hashId = toHex(DigestUtils.digest(getDefaultDeviceId(), decode(0,3,7199)));
        } catch (Exception ignored) {
        }
        return hashId;
    }

    // XORs a slice of the encoded table with the given key.
    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for(int i = 0; i < to - from; i++) {
            chars[i] = (char) (encodedChars[from + i] ^ key);
        }
        return new String(chars);
    }
}
