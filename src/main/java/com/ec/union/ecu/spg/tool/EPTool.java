/*
 * Static helpers for the host Android app: package version and label, asset text, device
 * identifiers, a private SharedPreferences store for order values, process checks, screen
 * orientation, manifest meta-data lookups and reflection calls. Most methods catch exceptions,
 * print them and return a fallback (null, 0, "" or false), so callers must check those values.
 * Constant strings, including the preference file name, settings key, service names, permission
 * and meta-data keys, are rebuilt by decodeString. getAppId, getSdkId, getChannelId and
 * isUseExitBox all read through getMetaDataFromApplication.
 */
package com.ec.union.ecu.spg.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.reflect.Method;

public class EPTool{

    // must be initialized before the fields that decode from it
    private static short encodedChars[] = {7966, 7960, 7950, 7989, 7986, 7988, 7989, 7956, 7977, 7999, 7998, 7977, 7959, 7986, 7976, 7983, -11477, -11484, -11474, -11464, -11483, -11485, -11474, -11499, -11485, -11474, 11949, 11947, 11927, 11937, 11945, 11960, 11927, 11945, 11960, 11960, 11927, 11937, 11948, -16218, -16224, -16228, -16214, -16222, -16205, -16228, -16224, -16213, -16222, -16211, -16211, -16218, -16209, -16228, -16214, -16217, 18085, 18087, 18096, 18093, 18098, 18093, 18096, 18109, -5282, -5306, -5311, -5312, -5301, -4337, -4352, -4342, -4324, -4351, -4345, -4342, -4288, -4322, -4341, -4324, -4349, -4345, -4323, -4323, -4345, -4351, -4352, -4288, -4292, -4309, -4305, -4310, -4303, -4290, -4314, -4319, -4320, -4309, -4303, -4291, -4294, -4305, -4294, -4309, -12785, -12787, -12772, -12728, -12795, -12787, -12772, -12791, -12788, -12791, -12772, -12791, -12728, -12786, -12791, -12799, -12796, -12730, -12728, -12797, -12787, -12783, -12715, -14279, -14283, -14237, -14220, -14215, -14240, -14224, -14296, 20895, 20889, 20901, 20883, 20891, 20874, 20901, 20873, 20894, 20881, 20901, 20883, 20894, -29084, -29058, -29120, -29080, -29063, -29083, -29086, -29079, -29112, -29067, -29084, -29058, -29063, -29139, -29080, -29057, -29057, -29086, -29057, -29120, -29058, -29078, -29129, 13695, 13689, 13637, 13683, 13691, 13674, 13637, 13679, 13673, 13695, 13637, 13695, 13666, 13683, 13678, 13637, 13688, 13685, 13666, 8768, 8775, 8778, 8789, 8771};

    /**
     * getOrderValueForKey, saveOrder and removeOrder all open this file name. Because it is public
     * and not final, reassigning it redirects all three.
     */
    public static String prefsName = decodeString(0, 16, 8027);

    /**
     * Returns null if the package lookup throws or the manifest defines no version name.
     */
    public static String getVersionName(Context context){
        String versionName = null;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 if the lookup throws.
     */
    public static int getVersionCode(Context context) {
        int ver = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            ver = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * The buffer is sized from available() and filled by a single read. Returns null for a null
     * context, an empty name, a missing file or an unknown charset name.
     */
    public static String getStringByAssets(Context context,String fileName,String charsetName){
        if(context!=null&&!TextUtils.isEmpty(fileName)){
            try{
                InputStream is = context.getAssets().open(fileName);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                return new String(buffer,charsetName);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Never returns null: a null context, a thrown lookup, or a null or empty setting all give "".
     */
    public static String getAndroidID(Context context){
        String androidID = "";
        if(context != null){
            try{
                androidID = Settings.Secure.getString(context.getContentResolver(), decodeString(16, 26, -11446));
            }catch (Exception e){
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(androidID)){
                androidID = "";
            }
        }
        return androidID;
    }

    /**
     * Synchronized on the class. On API 29 and above it returns "" without any query. From API 23
     * it reads the id only when the decoded permission check returns 0 (PERMISSION_GRANTED). A
     * null context, a missing service, an exception or an empty result all give "".
     */
    public static synchronized String getImei(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            String imei = "";
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(decodeString(64, 69, -5330));
                if (tm != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (context.checkSelfPermission(decodeString(69, 104, -4242)) != 0) {
                                imei = "";
                            } else {
                                imei = tm.getDeviceId();
                            }
                        } else {
                            imei = tm.getDeviceId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        imei = "";
                    }
                }
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
            return imei;
        }
        return "";
    }

    /**
     * Returns null for a missing key and also for an empty value, so an empty string saved with
     * saveOrder reads back as null.
     */
    public static String getOrderValueForKey(Context context,String key){
        try {
            String value = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key,null);
            if(!TextUtils.isEmpty(value)){
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * commit writes synchronously, and its success flag is returned. The result is also false when
     * an exception is caught.
     */
    public static boolean saveOrder(Context context, String key, String value) {
        boolean isOK = false;
        try {
            isOK = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOK;
    }

    /**
     * Finds the process whose pid matches this one. Returns null when none match, the service is
     * missing, or anything throws; a null process list raises a NullPointerException that is
     * caught here.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(decodeString(56, 64, 18116));
            if (mActivityManager != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the current process name equals the package name exactly. A secondary process
     * such as "package:remote" gives false, as does a name that cannot be found.
     */
    public static boolean isMainProcess(Context context){
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            String currentPragressName = getCurProcessName(context);
            if(!TextUtils.isEmpty(currentPragressName)){
                if(packageName.equals(currentPragressName)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isScreenOriatationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The meta-data value, or the decoded default when it is absent, goes through
     * Boolean.parseBoolean, which gives true only for "true" in any letter case.
     */
    public static boolean isUseExitBox(Context context){
        boolean isUse = false;
        try{
            isUse = Boolean.parseBoolean(getMetaDataFromApplication(context, decodeString(171, 190, 13594), decodeString(190, 195, 8742)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return isUse;
    }

    /**
     * Returns null if the lookup throws.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        String appName = null;
        try {
            PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            appName = packageinfo.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * apply writes asynchronously and reports no result, unlike saveOrder.
     */
    public static void removeOrder(Context context,String key){
        try {
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(key).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the meta-data key is absent.
     */
    public static String getAppId(Context context){
        return getMetaDataFromApplication(context, decodeString(26, 39, 11976), "");
    }

    public static String getSdkId(Context context){
        return getMetaDataFromApplication(context, decodeString(135, 148, 20986), "");
    }

    public static String getChannelId(Context context){
        return getMetaDataFromApplication(context, decodeString(39, 56, -16189), "");
    }

    /**
     * getDeclaredMethod finds only methods declared on clazz itself, private ones included but not
     * inherited ones, and setAccessible allows private ones to be called. clazz is passed as the
     * receiver, which invoke ignores for static methods. Returns null for a null clazz, a failed
     * lookup or call, or a void method.
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object returnValue = null;
        if (clazz!=null) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                returnValue = method.invoke(clazz, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * getMethod finds only public methods, inherited ones included, which differs from the lookup
     * in invokeStaticMethod. Only NoSuchMethodException is caught, so a null clazz throws
     * NullPointerException to the caller.
     */
    public static boolean isMethodExist(Class<?> clazz, String methodName, Class<?>... parameterTypes){
        try {
            Method m = clazz.getMethod(methodName,parameterTypes);
            if(m!=null){
                return true;
            }
        } catch (NoSuchMethodException e) {
            LogTool.i(decodeString(148, 171, -29171)+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Non-string meta-data is converted with String.valueOf; for example, an integer 123 in the
     * manifest comes back as "123". If the app has no meta-data bundle, the resulting
     * NullPointerException is caught and logged, and defaultValue is returned, as it is for a null
     * context or an empty key.
     */
    public static String getMetaDataFromApplication(Context context, String key, String defaultValue){
        String value = defaultValue;
        if(context!=null&&!TextUtils.isEmpty(key)){
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(applicationInfo!=null){
                    Object valueObject = applicationInfo.metaData.get(key);
                    if(valueObject!=null){
                        if(valueObject instanceof  String){
                            value = (String)valueObject;
                        }else{
                            value = String.valueOf(valueObject);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                LogTool.i(decodeString(104, 127, -12696)+ key +decodeString(127, 135, -14315)+ defaultValue);
            }
        }
        return value;
    }

    /**
     * Negative table entries and keys work because the XOR is done on ints and the char cast keeps
     * only the low 16 bits.
     */
    private static String decodeString(int start, int end, int key) {
        int size = end - start;
        char[] chars = new char[size];
        for (int charIndex = 0; charIndex < size; charIndex++) {
            chars[charIndex] = ((char) (encodedChars[start + charIndex] ^ key));
        }
        return new String(chars);
    }
}
