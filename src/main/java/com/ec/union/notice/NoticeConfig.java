/*
 * Gives static helpers for reading app details (manifest meta-data, the running process name, the
 * app label, one string resource) and for reading flags and strings from a stored config. Every
 * flag and value getter goes through loadConfig, which fetches an encrypted string via Ut and
 * decrypts it. It then walks an array in the parsed JSON, Base64-decodes the JSON of the first
 * matching entry and keeps the result in the shared static cachedConfig. After one successful
 * load, every getter reads that cached object. A failed load returns null without caching, so the
 * next getter call tries again.
 */
package com.ec.union.notice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.ec.union.ad.sdk.Ut;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeConfig {
	/**
	 * Non-String meta-data values are turned into text with String.valueOf, so an integer 5 comes
	 * back as "5". A null context, an empty name or an absent key returns defaultValue unchanged.
	 */
	public static String getMetaDataString(Context context, String name, String defaultValue) {
        try {
            if (context != null && !TextUtils.isEmpty(name)) {
                PackageManager pkgManager = context.getPackageManager();
                ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    // metaData is null when the manifest declares no meta-data. The resulting
                    // NullPointerException is caught below and defaultValue is returned.
                    Object value = applicationInfo.metaData.get(name);
                    if (value != null) {
                        if (value instanceof String) {
                            defaultValue = (String) value;
                        } else {
                            defaultValue = String.valueOf(value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the requested name and the default being returned, so failed lookups can be
            // traced.
            Ut.logD(decodeString(0,26,5589) + name + decodeString(26,34,9979) + defaultValue);
        }
        return defaultValue;
    }

    /**
     * Matches this process's pid against the running app processes and returns that process's
     * name. It returns null when the service is missing, no entry matches, or the list is null
     * (the loop then throws and the exception is caught).
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(decodeString(62,70,4426));
            if (mActivityManager == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Written only by loadConfig after a successful parse and never cleared here, so later config
     * changes are not seen by the getters. Access is not synchronized.
     */
    public static JSONObject cachedConfig = null;
    
    /**
     * Returns true only when config is loaded, the checked key exists and its value reads as
     * boolean true. org.json also accepts the string "true" here.
     */
    public static boolean isFourthFlagSet(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null && object.has(decodeString(204,220,1694))){
    		return object.optBoolean(decodeString(220,236,4796), false);
    	}
    	return false;
    }
    
    public static boolean isSecondFlagSet(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null && object.has(decodeString(70,82,3386))){
    		return object.optBoolean(decodeString(82,94,8526), false);
    	}
    	return false;
    }
    
    public static boolean isFifthFlagSet(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null && object.has(decodeString(236,247,1056))){
    		return object.optBoolean(decodeString(247,258,2670), false);
    	}
    	return false;
    }
    
    /**
     * optString yields "" when the key is absent. This and the other value getters return null
     * only when no config could be loaded, so callers must handle both cases.
     */
    public static String getFifthConfigValue(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null){
    		return object.optString(decodeString(191,204,6921));
    	}
    	return null;
    }
    
    public static String getFourthConfigValue(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null){
    		return object.optString(decodeString(179,191,443));
    	}
    	return null;
    }
    
    public static String getThirdConfigValue(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null){
    		return object.optString(decodeString(172,179,2680));
    	}
    	return null;
    }
    
    public static String getSecondConfigValue(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null){
    		return object.optString(decodeString(163,172,4633));
    	}
    	return null;
    }
    
    public static String getFirstConfigValue(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null){
    		return object.optString(decodeString(158,163,7300));
    	}
    	return null;
    }
    
    public static boolean isThirdFlagSet(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null && object.has(decodeString(94,105,6613))){
    		return object.optBoolean(decodeString(105,116,2943), false);
    	}
    	return false;
    }
    
    public static boolean isFirstFlagSet(Activity activity){
    	JSONObject object = loadConfig(activity);
    	if(object != null && object.has(decodeString(34,48,644))){
    		return object.optBoolean(decodeString(48,62,1698), false);
    	}
    	return false;
    }
    
    /**
     * Prefers the label string resource when labelRes is positive. Otherwise it falls back to
     * applicationInfo.name, the Application class name, which may itself be null.
     */
    public static String getAppLabel(Context context) {  
        String label = null;  
        PackageManager packageManager = context.getPackageManager();  
        PackageInfo packageInfo = null;  
        try {  
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);  
            
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;	
            
            int labelRes = packageInfo.applicationInfo.labelRes;  
            
            if (labelRes > 0) {
                label = context.getResources().getString(labelRes);  
            } else {
                label = applicationInfo.name;  
            }
            
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        // Stays null if the package lookup fails.
        return label;  
    }
    
    /**
     * Resource ids below 1 are treated as "not found" and logged with the id. A found resource
     * matches when its text equals any one of four constants.
     */
    public static boolean isStringResourceMatched(Context ctx){
    	boolean result = false;
    	if(ctx != null){
    		int stringId = Ut.getStringId(ctx, decodeString(116,133,1818));
        	if(stringId < 1){
        		Ut.logE(decodeString(133,142,4576) + stringId);
        	}else{
        		String resValue = ctx.getResources().getString(stringId);
        		if(decodeString(142,146,5464).equals(resValue)
        				|| decodeString(146,150,4534).equals(resValue)
        				|| decodeString(150,154,9191).equals(resValue)
        				|| decodeString(154,158,1263).equals(resValue)
        				){
        			result = true;
        		}
        	}
    	}
    	return result;
    }
    
    /**
     * The default process name equals the package name, so this is true only in the app's main
     * process. A null process name compares unequal and gives false.
     */
    public static boolean isCurrentProcess(Context ctx){
    	if(ctx == null){
    		return false;
    	}
    	return ctx.getPackageName().equals(NoticeConfig.getCurrentProcessName(ctx));
    }
    
    private static JSONObject loadConfig(Activity activity){
    	try{
    		// The cache short-circuits the whole decrypt-and-parse path on every call after the
    		// first success.
    		if(cachedConfig != null){
    			return cachedConfig;
    		}
    		String paramKey =  Ut.deCode(decodeString(258,270,7974));
        	// The preference name is derived from the package name and flag 1, so it differs per
        	// app.
        	String pref_name = buildHashKey(activity, 1);
    		String crypt_orignal_str = Ut.getStringParam(activity, paramKey, pref_name, Ut.deCode(""), 1);
    		// An empty or missing stored value skips parsing and returns null.
    		if(!Ut.isStringEmpty(crypt_orignal_str)){
    		    String original_str = Ut.decry_RC4_string(crypt_orignal_str);
    		    // A missing nested object makes optJSONObject return null, and the chained call
    		    // then throws. The catch below turns that into a null result.
    		    int condtion_flag = new JSONObject(original_str).optJSONObject(decodeString(270,274,6057)).getJSONArray(decodeString(274,275,208)).length();
    		    if(condtion_flag > 0){
    		    	JSONObject configOuter;
    		    	JSONArray configArray;
			    	// The string is parsed a second time to reach the same array that was just
			    	// measured.
			    	configArray = new JSONObject(original_str).optJSONObject(decodeString(270,274,6057)).getJSONArray(decodeString(274,275,208));
		    	    int cfglen = configArray.length();
			    	for(int index = 0; index < cfglen; index++){
			    		configOuter = configArray.getJSONObject(index);
			    		// Entries are scanned in order and the first one whose field equals the
			    		// constant wins, so later duplicates are ignored.
			    		if(decodeString(275,281,9155).equals(configOuter.optString(decodeString(281,283,7665)))){
			    			// the matching entry carries the config as Base64-encoded JSON
			    			String configJson = new String(Base64.decode(configOuter.optString(decodeString(283,285,418)), Base64.DEFAULT));
			    			// Caching happens only here, after the Base64 payload has parsed as a
			    			// JSONObject.
			    			cachedConfig = new JSONObject(configJson);
			    			return cachedConfig;
					    }
				    }
		    	}
    		}
    	}catch(Exception e){
    		// Decryption, Base64 and JSON errors all land here. Because the cache is left unset,
    		// the next call retries the full load.
    		Ut.logD(decodeString(285,296,5682));
    	}
    	return null;
    }
    
    /**
     * Hashes the package name with the flag appended: package "a.b" with flag 1 hashes "a.b1". A
     * null context hashes just "1".
     */
    private static String buildHashKey(Context ctx, int flag){
    	if(ctx == null){
			return Ut.getSHA(String.valueOf(flag));
		}else{
			return Ut.getSHA(ctx.getPackageName() + flag);
		}
    }
    
    private static short[] encodedChars = { 5536, 5537, 5621, 5554, 5552, 5537, 5621, 5560, 5552, 5537, 5556, 5553, 5556, 5537, 5556, 5621, 5555, 5556, 5564, 5561,
                                            5627, 5621, 5566, 5552, 5548, 5608, 9943, 9947, 9869, 9882, 9879, 9870, 9886, 9926,  749,  759,  731,  759,  748,  747,
                                             755,  731,  746,  747,  752,  749,  743,  737, 1739, 1745, 1789, 1745, 1738, 1741, 1749, 1789, 1740, 1741, 1750, 1739,
                                            1729, 1735, 4395, 4393, 4414, 4387, 4412, 4387, 4414, 4403, 3411, 3401, 3429, 3423, 3394, 3411, 3406, 3429, 3421, 3419,
                                            3415, 3423, 8487, 8509, 8465, 8491, 8502, 8487, 8506, 8465, 8489, 8495, 8483, 8491, 6588, 6566, 6538, 6586, 6587, 6585,
                                            6572, 6538, 6586, 6587, 6576, 2838, 2828, 2848, 2832, 2833, 2835, 2822, 2848, 2832, 2833, 2842, 1919, 1913, 1861, 1907,
                                            1915, 1898, 1861, 1913, 1906, 1915, 1908, 1908, 1919, 1910, 1861, 1907, 1918, 4499, 4500, 4498, 4489, 4484, 4544, 4489,
                                            4499, 4544, 5481, 5480, 5480, 5486, 4487, 4486, 4481, 4486, 9174, 9175, 9175, 9168, 1246, 1247, 1246, 1240, 7408, 7405,
                                            7408, 7400, 7393, 4714, 4716, 4731, 4678, 4717, 4720, 4717, 4725, 4732, 2587, 2583, 2582, 2572, 2589, 2582, 2572,  472,
                                             468,  469,  477,  466,  457,  470,  484,  463,  478,  451,  463, 7020, 7025, 7008, 7037, 6998, 7019, 7037, 7015, 6998,
                                            7037, 7020, 7025, 7037, 1783, 1773, 1729, 1773, 1782, 1777, 1769, 1729, 1787, 1766, 1783, 1770, 1729, 1788, 1770, 1776,
                                            4821, 4815, 4835, 4815, 4820, 4819, 4811, 4835, 4825, 4804, 4821, 4808, 4835, 4830, 4808, 4818, 1097, 1107, 1151, 1100,
                                            1097, 1102, 1099, 1151, 1103, 1109, 1108, 2567, 2589, 2609, 2562, 2567, 2560, 2565, 2609, 2561, 2587, 2586, 8036, 8039,
                                            8035, 8011, 8036, 8039, 8063, 8040, 8039, 8039, 7963, 7963, 6093, 6088, 6109, 6088,  161, 9101, 9132, 9143, 9130, 9120,
                                            9126, 7552, 7616,  467,  401, 5698, 5715, 5696, 5715, 5727, 5650, 5719, 5696, 5696, 5725, 5696 };
    // XOR-decodes the slice [start, end) of encodedChars with the given key
    private static String decodeString(int start, int end, int key) {
        // The result has exactly end - start chars, one per short in the slice. For example, an
        // entry of 5 XOR key 3 gives char 6.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }
}
