/*
 * Reads the app name, manifest metadata and a JSON settings object for a dialog, building each
 * lookup key at run time with decodeString from the shared encodedStrings table. loadConfig
 * fetches a stored string through Ut and decrypts it with Ut.decry_RC4_string. It then walks a
 * JSON array for the entry whose name field matches, Base64-decodes that entry's payload and keeps
 * the parsed object in cachedConfig. isEnabled and the getConfigKey methods each call loadConfig
 * and read one field, returning false or null when nothing could be loaded. Only a successful load
 * is cached, so failed loads are tried again on every call.
 */
package com.ec.union.ecdialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.ec.union.ad.sdk.Ut;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogConfig {
    /**
     * Set by loadConfig on its first successful parse and returned as is afterwards; being public
     * and static, it is shared by all callers, and setting it back to null forces a fresh load.
     */
    public static JSONObject cachedConfig;

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            // A positive labelRes is resolved through the app's own resources; otherwise loadLabel
            // supplies the label, which covers a label set without a resource id.
            int labelRes = applicationInfo.labelRes;
            String appName;
            if (labelRes > 0){
                appName = context.getResources().getString(labelRes);
            }else{
                appName = (String) applicationInfo.loadLabel(packageManager);
            }

            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, so callers must handle null.
        return null;
    }

    /**
     * Hashes the package name followed by n, so n = 1 hashes packageName + "1"; with no context
     * only n is hashed, and the result is then the same for every app.
     */
    private static String deCodeByHashForLegacy(Context context, int n) {
        String packageName = "";
        if(context!=null) {
            packageName = context.getPackageName();

            return Ut.getSHA(packageName + n);
        }else{
            return Ut.getSHA(String.valueOf(n));
        }
    }

    /**
     * True only when a string resource exists under a decoded name and its value equals one of
     * four decoded strings; a null context, or a resource id below 1 (which is logged), gives
     * false.
     */
    public static boolean checkIfMarkerResourceExists(Context context){
        boolean found = false;

        if (context != null){
            String stringName = decodeString(5,22,8565);
            int n = Ut.getStringId(context, stringName);
            if(n<1){
                Ut.logE(decodeString(22,31, 9528) + n);
            } else {
                String value = context.getResources().getString(n);
                if (decodeString(31,35, 1730).equals(value)
                        || decodeString(35,39, 3364).equals(value)
                        || decodeString(39,43, 5200).equals(value)
                        || decodeString(43,47, 7270).equals(value)){
                    found = true;
                }
            }

        }

        return found;
    }

    private static JSONObject loadConfig(Activity activity) {
        try{
            // The cached object is returned whatever activity is passed, so later callers all get
            // the same settings.
            if(cachedConfig != null ){
                return cachedConfig;
            }

            String encryValue = Ut.getStringParam(activity,
                    Ut.deCode(decodeString(88,100, 9608)),
                    deCodeByHashForLegacy(activity, 1),
                    Ut.deCode(""), 1);
            // An empty stored value means there are no settings; null is returned and nothing is
            // cached.
            if(Ut.isStringEmpty(encryValue)){
                return null;
            }

            String decodeValue = Ut.decry_RC4_string(encryValue);
            JSONObject jo = new JSONObject(decodeValue);
            // optJSONObject yields null when the outer key is absent; the exception that follows
            // lands in the catch below, and the method returns null.
            JSONArray jacs = jo.optJSONObject(decodeString(100,104,6334)).getJSONArray(decodeString(104,105,3134));
            if(jacs!=null && jacs.length()>0){
                int size = jacs.length();
                for(int i=0;i<size;i++){
                    // jo is reused for each array element, since the outer object is no longer
                    // needed once the array is taken.
                    jo = jacs.getJSONObject(i);

                    String stringName = decodeString(105,117, 5263);
                    // Only the first element whose name field matches is used, and later
                    // duplicates are ignored; if none match, the loop ends and null is returned.
                    if (stringName.equals(jo.optString(decodeString(117,119,6122)))){
                        String base64Value = jo.optString(decodeString(119,121, 8219));
                        // Flag 0 is Base64.DEFAULT; the bytes are turned into text with the
                        // platform default charset before parsing.
                        byte[] base64Data = Base64.decode(base64Value, 0);
                        String json = new String(base64Data);
                        cachedConfig = new JSONObject(json);
                        return cachedConfig;
                    }
                }
            }
        }catch(Exception e){
            // Any failure while fetching, decrypting, Base64-decoding or parsing ends here; only a
            // debug log is written and cachedConfig keeps its old value.
            Ut.logD(decodeString(121,132, 4350));
        }

        return null;
    }

    public static boolean isEnabled(Activity activity) {
        boolean nIsEnabled = false;

        JSONObject jsObj = loadConfig(activity);
        if(jsObj!=null){
            // optBoolean gives false for a missing field, which matches the default above.
            nIsEnabled = jsObj.optBoolean(decodeString(75,88, 5230));
        }

        return nIsEnabled;
    }

    public static String getConfigKeyD(Activity activity) {
        String cfgKeyD = null;

        JSONObject jsObj = loadConfig(activity);
        if(jsObj!=null){
            // optString gives "" for a missing field, so an empty string means the settings loaded
            // without this field, while null means nothing loaded.
            cfgKeyD = jsObj.optString(decodeString(63,75,3000));
        }

        return cfgKeyD;
    }

    /**
     * Returns defaultValue for a null context, an empty key, a missing entry or any lookup error;
     * non-string entries such as numbers or booleans become text through String.valueOf.
     */
    public static String getMetaData(Context context, String key, String defaultValue){
        String value = defaultValue;
        if (context != null){
            if(!TextUtils.isEmpty(key)){
                try {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null){
                        // metaData is null when the manifest declares none; the exception that
                        // follows is caught below and defaultValue is kept.
                        Object o = applicationInfo.metaData.get(key);
                        if (o != null){
                            if (o instanceof String){
                                value = (String)o;
                            } else {
                                value = String.valueOf(o);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static String getConfigKeyB(Activity activity) {
        String cfgKeyB = null;

        JSONObject jsObj = loadConfig(activity);
        if(jsObj!=null){
            // optString here follows the same empty-versus-null rule as getConfigKeyD.
            cfgKeyB = jsObj.optString(decodeString(47,56, 9498));
        }

        return cfgKeyB;
    }

    public static String getConfigKeyA(Activity activity) {
        String cfgKeyA = null;

        JSONObject jsObj = loadConfig(activity);
        if(jsObj!=null){
            cfgKeyA = jsObj.optString(decodeString(0,5, 3840));
        }

        return cfgKeyA;
    }

    public static String getConfigKeyC(Activity activity) {
        String cfgKeyC = null;

        JSONObject jsObj = loadConfig(activity);
        if(jsObj!=null){
            cfgKeyC = jsObj.optString(decodeString(56,63,846));
        }

        return cfgKeyC;
    }

    // XORs the slice [i, i2) of the encoded table with key i3
    private static String decodeString(int i,int i2,int i3) {
        // i2 is exclusive, so the length is i2 - i; for example, decodeString(0,5,k) XORs the
        // first five table entries with k, each call building a new String.
        char[] cArr = new char[(i2-i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            // The char cast keeps the low 16 bits of the XOR; callers must pass ranges inside the
            // table, or an ArrayIndexOutOfBoundsException is thrown.
            cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Entries sit back to back in the order of the slices the callers pass, each slice decoded
     * with its own key; the callers' ranges cover indexes 0 to 131.
     */
    private static short[] encodedStrings = {3956,3945,3956,3948,3941,
            8464,8470,8490,8476,8468,8453,8490,8470,8477,8468,
            8475,8475,8464,8473,8490,8476,8465,
            9547,9548,9546,9553,9564,
            9496,9553,9547,
            9496,
            1779,1778,1778,1780,
            3349,3348,3347,3348,
            5217,5216,5216,5223,
            7255,7254,7255,7249,
            9577,9583,9592,9541,9582,9587,9582,9590,9599,
            813,801,800,826,811,800,826,
            3035,3031,3030,3038,3025,3018,3029,3047,3020,3037,3008,3020,
            5127,5149,5169,5149,5126,5121,5145,5169,5131,5120,5146,5148,5143,
            9674,9673,9677,9701,9674,9673,9681,9670,9673,9673,9653,9653,
            6362,6367,6346,6367,
            3151,5322,
            5324,5323,5350,5358,5347,5344,5352,5339,5344,5344,5347,
            6043,6107,
            8298,8232,
            4238,4255,4236,4255,4243,
            4318,4251,4236,4236,4241,4236,
    };
}
