/*
 * Static helpers that report device support and read three kinds of id. checkReflectiveSupport
 * reaches a Context through a reflective static call and asks SupportManager. The id getters go
 * through the SettingsBridge singleton, whose static fields cache each value and its observer, so
 * a value is fetched only while its cache is null and an observer is registered only while its
 * observer field is null. initPackageCheck records once, in hasPackage, whether a given package is
 * installed.
 */
package app.remote.support;

import app.remote.id.RemoteIdClient;
import app.settings.SettingsBridge;
import app.vendor.core.manager.SupportManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class IdHelper {
    private static short[] encodedStrings = {7140, 7147, 7137, 7159, 7146, 7148, 7137, 7083, 7140, 7157, 7157, 7083, 7108, 7142, 7153, 7148, 7155, 7148, 7153, 7164, 7121, 7149, 7159, 7136, 7140, 7137, 10806, 10784, 10791, 10791, 10800, 10811, 10785, 10772, 10789, 10789, 10809, 10812, 10806, 10804, 10785, 10812, 10810, 10811, 713, 747, 764, 737, 766, 737, 764, 753, 732, 736, 762, 749, 745, 748, 690, 747, 765, 762, 762, 749, 742, 764, 713, 760, 760, 740, 737, 747, 745, 764, 737, 743, 742, 680, 677, 677, 694, 680, 11980, 11968, 11970, 11905, 11975, 11978, 11990, 11995, 11982, 11999, 11905, 11968, 11999, 11978, 11969, 11974, 11979};
    public static boolean hasPackage = false;
    public static boolean initialized = false;

    /**
     * Returns false whenever the reflective lookup throws or yields null, so SupportManager is
     * consulted only with a non-null Context.
     */
    public static final boolean checkReflectiveSupport() {
        boolean supported = false;
        String className = decode(0, 26, 7045);
        Context ctx = null;
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(decode(26, 44, 10837));
            method.setAccessible(true);
            // A null receiver means the looked-up method must be static; a non-static one throws
            // and lands in the catch.
            ctx = (Context) method.invoke(null, new Object[0]);
        } catch (Exception e) {
            String message = decode(44, 82, 648) + e.toString();
        }
        if (ctx == null) {
            supported = false;
        } else {
            SupportManager manager = SupportManager.getInstance();
            supported = manager.checkSupport(ctx, false);
        }
        return supported;
    }

    /**
     * Kind 1 with an explicit package name. Unlike kind 0, the observer is registered only when
     * the fetch produced a value, so a failed fetch leaves it unregistered and the next call
     * fetches again.
     */
    public static String resolveIdType1(Context context, String packageName) {
        SettingsBridge bridge = SettingsBridge.getInstance(context);
        if (bridge == null) {
            return null;
        }
        if (SettingsBridge.secondaryValue == null) {
            bridge.fetchValue(1, packageName);
            if (SettingsBridge.userObserver == null && SettingsBridge.secondaryValue != null) {
                SettingsBridge.registerObserver(SettingsBridge.appContext, 1, packageName);
            }
        }
        return SettingsBridge.secondaryValue;
    }

    /**
     * Same as resolveIdType1 for kind 2, cached in tertiaryValue with hostObserver.
     */
    public static String resolveIdType2(Context context, String packageName) {
        SettingsBridge bridge = SettingsBridge.getInstance(context);
        if (bridge == null) {
            return null;
        }
        if (SettingsBridge.tertiaryValue == null) {
            bridge.fetchValue(2, packageName);
            if (SettingsBridge.hostObserver == null && SettingsBridge.tertiaryValue != null) {
                SettingsBridge.registerObserver(SettingsBridge.appContext, 2, packageName);
            }
        }
        return SettingsBridge.tertiaryValue;
    }

    /**
     * Kind 0 takes no package name, and its observer is registered after the first fetch even if
     * the value is still null.
     */
    public static String getIdType0(Context context) {
        SettingsBridge bridge = SettingsBridge.getInstance(context);
        if (bridge == null) {
            return null;
        }
        if (SettingsBridge.primaryValue == null) {
            bridge.fetchValue(0, null);
            if (SettingsBridge.globalObserver == null) {
                SettingsBridge.registerObserver(SettingsBridge.appContext, 0, null);
            }
        }
        return SettingsBridge.primaryValue;
    }

    /**
     * Returns null on API level 28; otherwise behaves as resolveIdType1 using the package name of
     * the bridge's own appContext.
     */
    public static String getIdType1(Context context) {
        SettingsBridge bridge = SettingsBridge.getInstance(context);
        if (bridge != null && Build.VERSION.SDK_INT != 28) {
            if (SettingsBridge.secondaryValue == null) {
                String packageName = bridge.appContext.getPackageName();
                bridge.fetchValue(1, packageName);
                if (SettingsBridge.userObserver == null && SettingsBridge.secondaryValue != null) {
                    SettingsBridge.registerObserver(SettingsBridge.appContext, 1, packageName);
                }
            }
            return SettingsBridge.secondaryValue;
        }
        return null;
    }

    /**
     * Kind 2 counterpart of getIdType1, with the same API 28 exclusion.
     */
    public static String getIdType2(Context context) {
        SettingsBridge bridge = SettingsBridge.getInstance(context);
        if (bridge != null && Build.VERSION.SDK_INT != 28) {
            if (SettingsBridge.tertiaryValue == null) {
                String packageName = bridge.appContext.getPackageName();
                bridge.fetchValue(2, packageName);
                if (SettingsBridge.hostObserver == null && SettingsBridge.tertiaryValue != null) {
                    SettingsBridge.registerObserver(SettingsBridge.appContext, 2, packageName);
                }
            }
            return SettingsBridge.tertiaryValue;
        }
        return null;
    }

    /**
     * Runs its body only until initialized is set; hasPackage becomes true only when the package
     * is found with a versionCode of at least 1, and a missing package leaves it false.
     */
    public static void initPackageCheck(Context context) {
        if (!initialized) {
            RemoteIdClient remoteIdClient = RemoteIdClient.Holder.shared;
            Context applicationContext = toApplicationContext(context);
            boolean exists = false;
            try {
                PackageInfo info = applicationContext.getPackageManager().getPackageInfo(decode(82, 99, 11951), 0);
                if (info != null) {
                    exists = info.versionCode >= 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            hasPackage = exists;
            initialized = true;
        }
    }

    public static Context toApplicationContext(Context context) {
        // Falls back to the given context, null included, when it has no application context.
        return (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
    }

    /**
     * Each char is the stored short at start + i XORed with key.
     */
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }
}
