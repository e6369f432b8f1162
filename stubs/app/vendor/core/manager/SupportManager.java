/*
 * Stand-in for a device vendor's feature manager, which is part of the device and not rebuilt.
 * This device is not the vendor's, so the feature is not supported.
 */
package app.vendor.core.manager;

import android.content.Context;

public class SupportManager {
    private static final SupportManager INSTANCE = new SupportManager();

    public static SupportManager getInstance() {
        return INSTANCE;
    }

    public boolean checkSupport(Context context, boolean refresh) {
        return false;
    }
}
