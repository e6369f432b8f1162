/*
 * Stand-in for a device vendor's identifier settings provider, which is part of the device and
 * not rebuilt. Here the device keeps the ids as system settings: type 0 under "vendor_id_0",
 * types 1 and 2 under "vendor_id_<type>_<package>" in Settings.Global. A missing setting gives
 * null; an observer refetches a value when its setting changes.
 */
package app.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

public class SettingsBridge {
    public static String primaryValue, secondaryValue, tertiaryValue;
    public static Object globalObserver, userObserver, hostObserver;
    public static Context appContext;

    public static SettingsBridge getInstance(Context context) {
        if (context == null) {
            return null;
        }
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        return new SettingsBridge();
    }

    private static String key(int type, String pkg) {
        return "vendor_id_" + type + (pkg == null ? "" : "_" + pkg);
    }

    public void fetchValue(int type, String pkg) {
        String value = Settings.Global.getString(appContext.getContentResolver(), key(type, pkg));
        if (type == 0) {
            primaryValue = value;
        } else if (type == 1) {
            secondaryValue = value;
        } else if (type == 2) {
            tertiaryValue = value;
        }
    }

    public static void registerObserver(final Context context, final int type, final String pkg) {
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                getInstance(context).fetchValue(type, pkg);
            }
        };
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(key(type, pkg)), false, observer);
        if (type == 0) {
            globalObserver = observer;
        } else if (type == 1) {
            userObserver = observer;
        } else if (type == 2) {
            hostObserver = observer;
        }
    }
}
