/*
 * Allows silent install for an ad only when the ROM, an API level below 29, the host config
 * callback, a per-ad setting and the model's own flag all agree.
 */
package com.ss.android.downloadlib.guide;

import android.os.Build;
import android.support.annotation.NonNull;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;

public class SilentInstallChecker {
    private static short[] encoded = {6735, 6728, 6736, 6729, 6733, 6723, 6777, 6727, 6742, 6742, 6777, 6720, 6729, 6740,
            6731, 6777, 6724, 6727, 6725, 6733, 6721, 6740, 6729, 6739, 6728, 6722, 6777, 6741, 6737, 6735, 6738, 6725,
            6734};

    public static boolean canInstallSilently(@NonNull com.ss.android.downloadad.api.model.AdDataSource model) {
        // The checks short-circuit in order. The null test on the config callback runs before its
        // method is called, and the per-ad setting must equal exactly 1.
        if (RomUtils.isSupportedRom() && Build.VERSION.SDK_INT < 29 && AdDownloadGlobals.getDownloadConfigCallback() != null && AdDownloadGlobals.getDownloadConfigCallback().isSilentInstallAllowed() && AdInfoUtils.getSettings(model).getIntValue(decode(0, 33, 6694)) == 1 && model.isSilentInstallEnabled()) {
            return true;
        }
        return false;
    }

    // Decodes an XOR-masked string from the table above
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
