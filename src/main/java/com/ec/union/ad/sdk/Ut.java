/*
 * Ut is a static facade that the ad SDK calls for Android resource ids, SQLite access, visual ad
 * control, reflection, encoding, logging, JSON, device and app details, preferences and HTTP
 * requests. Nearly every method forwards its arguments straight to one helper in com.ec.ke.shen,
 * the common package or the preference package, so the rules for its results live in those
 * helpers. The code kept here is mainly string setup: at class load, a static block decodes fixed
 * slices of a short table into the public key constants and the two strings isSystemApp returns. A
 * single stored application Context, set through setContext, serves the resource lookup that takes
 * no Context.
 */
package com.ec.union.ad.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ec.ke.shen.AdConfigLoader;
import com.ec.ke.shen.AdLoader;
import com.ec.ke.shen.AssetUtils;
import com.ec.ke.shen.BaseModel;
import com.ec.ke.shen.CryptoUtil;
import com.ec.ke.shen.CursorMapper;
import com.ec.ke.shen.DbCallback;
import com.ec.ke.shen.DbUtil;
import com.ec.ke.shen.DeviceInfo;
import com.ec.ke.shen.OperationResult;
import com.ec.ke.shen.QueryOptions;
import com.ec.ke.shen.Rc4Codec;
import com.ec.ke.shen.TextDecryptor;
import com.ec.ke.shen.UrlValidator;
import com.ec.ke.shen.VisualAdManager;
import com.ec.union.ad.sdk.common.AppInfoUtil;
import com.ec.union.ad.sdk.common.JsonUtil;
import com.ec.union.ad.sdk.common.LogUtil;
import com.ec.union.ad.sdk.common.Md5Util;
import com.ec.union.ad.sdk.common.ReflectUtil;
import com.ec.union.ad.sdk.common.StringUtil;
import com.ec.union.ad.sdk.common.DateUtil;
import com.ec.union.ad.sdk.platform.IECVisualListener;
import com.ec.union.ecu.spg.tool.preference.DataGet;
import com.ec.union.ecu.spg.tool.preference.DataSet;

import java.io.File;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class Ut {

	/**
	 * Holds encoded text. decodeString turns each contiguous slice [start, end) into a String by
	 * XOR-ing every element with a per-slice key, so editing or reordering any element changes
	 * every string whose slice covers it.
	 */
	private static final short[] SHORT_ARRAY_TEMPLATE = new short[] {4218, 4220, 4219, 4203, 2449, 2454, 2459, 2436, 2450,
			-29800, -29801, -29808, -29804, 17146, 17135, 17135, 17129, 21304, 21301, 21301, 21302, 9281, 9293, 9294,
			9293, 9296, -9529, -9526, -9522, -9530, -9523, -20415, -20393, -20412, -20398, -20412, -20409, -20407,
			-20416, 2778, 2775, -31327, -31322, -31300, -31315, -31313, -31315, -31302, 928, 941, 949, 931, 953, 952,
			27653, 27661, 27654, 27677, -16135, -16136, -16212, -16149, -16151, -16136, -16212, -16159, -16151, -16136,
			-16147, -16152, -16147, -16136, -16147, -16212, -16150, -16147, -16155, -16160, -16222, -16212, -16153,
			-16151, -16139, -16207, -15062, -15066, -14992, -15001, -14998, -14989, -15005, -15045, 4759, 4755, 4746,
			4759, 4763, 4746, 11845, 11865, 11840, 11847, 11860, 11865, 11846, -5849, -5836, -5854, -174, -171, -173,
			-184, -177, -186, -20217, -20224, -20211, -20200, -20207, -739, -10891, -10912, -10911, -13822, -13796,
			-23635, -23642, -23620, -23622, -23631, -23657, -23637, -23644, -23639, -23621, -23621, -23657, -23642,
			-23639, -23643, -23635, -6326, -6324, -6288, -6305, -6310, -6333, -6288, -6334, -6330, -6308, -6309,
			-6336, -6310, -6324, -6329, -6288, -6308, -6312, -6330, -6309, -6324, -6329, 14160, 14166, 14186, 14149,
			14144, 14169, 14186, 14150, 14166, 14160, 14171, 14160, 14186, 14172, 14161, 6634, 6644};

	/**
	 * Decoded once in the static block; callers read it as a key name, and it is only usable after
	 * Ut has been initialized.
	 */
	public static String ENTRY_CLS_NAME_KEY;
	public static String SCENE_ID_KEY;
	public static String MISTOUCH_SWITCH;
	public static String UNKNOWN;
	/**
	 * Shared process-wide through static state: it stays null until setContext runs, and while it
	 * is null the two-argument getResourceId returns -1.
	 */
	private static Context mApplication;
	private static String STR_TRUE;
	private static String STR_FALSE;

	static {
		// Static initializers run in textual order, so SHORT_ARRAY_TEMPLATE is already filled when
		// these decodeString calls read it. Each call pairs a slice of the table with its own key.
		ENTRY_CLS_NAME_KEY = decodeString(125, 141, -23608);
		MISTOUCH_SWITCH = decodeString(141, 163, -6353);
		SCENE_ID_KEY = decodeString(163, 178, 14133);
		UNKNOWN = decodeString(178, 180, 6559);
		STR_TRUE = decodeString(0, 4, 4110);
		STR_FALSE = decodeString(4, 9, 2551);
	}

	/**
	 * start 动画
	 */
	public static int getAnimId(Context context, String resourcesName) {
		// Every typed getter below works the same way: it decodes a fixed slice as the defType and
		// calls the three-argument getResourceId, so a null context gives -1.
		return getResourceId(context, resourcesName,decodeString(9, 13, -29703));
	}

	public static int getAttrId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(13, 17, 17051));
	}
	public static int getBoolId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(17, 21, 21338));
	}
	public static int getColorId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(21, 26, 9250));
	}
	
	/**
	 * start dimens
	 */
	public static int getDimenId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(26, 31, -9565));
	}

	public static int getDrawableId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(31, 39, -20443));
	}

	public static int getId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(39, 41, 2739));
	}


	public static int getIntegerId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(41, 48, -31288));
	}

	public static int getLayoutId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(48, 54, 972));
	}
	
	public static int getMenuId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(54, 58, 27752));
	}

	public static int getMipmapId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(92, 98, 4858));
	}

	public static int getPluralsId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(98, 105, 11829));
	}

	public static int getRawId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(105, 108, -5803));
	}
	
	/**
	 * start string
	 */
	public static int getStringId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(108, 114, -223));
	}
	

	public static int getStyleId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(114, 119, -20108));
	}

	public static int getXmlId(Context context, String resourcesName) {
		return getResourceId(context, resourcesName,decodeString(120, 123, -10995));
	}

	/**
	 * start assets
	 */
	public static void cpAsst(Context context, String assetsName, String path) {
		// The destination is built from the given path string, so the file lands at exactly that
		// path; whether parent directories are made depends on AssetUtils.
		AssetUtils.copyAssetToFile(context, assetsName, new File(path));
	}
	
	/**
	 * start sqlt
	 */
	
	public static <T extends BaseModel> long addEntry(Context context,
			String tableName, String nullColumnHack,
			String[] condition, QueryOptions options, ContentValues values,
			CursorMapper<T> cursorToBean) {
		// The work is left to DbUtil.insertOrUpdate, which receives the condition, options and
		// mapper so it can pick between insert and update. The long it returns is passed back
		// unchanged.
		return DbUtil.insertOrUpdate(context, tableName,
				nullColumnHack, condition, options, values,
				cursorToBean);
	}
	
	public static void setSqliteOpenHandle(Context context, String tableName,
			int mode, DbCallback dbCallback) {
		DbUtil.queryWithCallback(context, tableName, mode, dbCallback);
	}
	
	public static boolean deleteEntries(Context context,
			String tableName) {
		// Clears the whole named table through DbUtil.clearTable, unlike deleteEntry, which
		// removes only the rows that match the condition and args.
		return DbUtil.clearTable(context, tableName);
	}

	public static boolean deleteEntry(Context context, String tableName,
			String condition, String[] args) {
		return DbUtil.delete(context, tableName, condition, args);
	}

	public static <T extends BaseModel> SparseArray<T> getEntries(Context context,
			String table, String[] columns, String condition,
			String[] conditionArgs, QueryOptions options,
			CursorMapper<T> cursorToBean) {
		// Results are keyed by int in a SparseArray, and each row is turned into a model by the
		// supplied CursorMapper.
		return DbUtil.queryList(context, table, columns,
				condition, conditionArgs, options, cursorToBean);
	}
	
	public static <T extends BaseModel> T getEntry(Context context,
			String tableName, String condition,
			String[] conditionArgs, CursorMapper<T> cursorToBean) {
		return DbUtil.queryOne(context, tableName, condition,
				conditionArgs, cursorToBean);
	}
	
	public static int updateEntry(Context context,
			String table, String whereClause,
			String[] whereArgs, ContentValues values) {
		return DbUtil.update(context, table, whereClause,
				whereArgs, values);
	}
	

	
	/**
	 * startVisual and stopVisual go by the same cacheKey, so the key passed here has to match the
	 * one the shown ad was stored under.
	 */
	public static void stopVisual(String cacheKey) {
		VisualAdManager.dismiss(cacheKey);
	}
	
	public static void startVisual(String cacheKey){
		VisualAdManager.show(cacheKey);
	}
	
	public static void initVisual(Context context, String platformName,
			JSONObject mPlatformJson,String payloadParam,IECVisualListener adCallback) {
		// Starts the request; showing it is a separate step through startVisual with a cache key,
		// and results come back through adCallback.
		VisualAdManager.request(context, platformName, mPlatformJson,payloadParam, adCallback);
	}



	public static String deCode(String text) {
		return TextDecryptor.decryptString(text);
	}
	
	public static Object invokeMethod(ClassLoader argLoader, Object argObject,
			String argKey, String argName, Class<?>[] argClass,
			Object... argParam) {
		return ReflectUtil.invokeMethod(argLoader, argObject, argKey,
				argName, argClass, argParam);
	}


	public static Object invokeStaticMethod(Class<?> mapper,
			String methodName, Class<?>[] type, Object... argParam) {
		return ReflectUtil.invokeStaticMethod(mapper, methodName, type,
				argParam);
	}
	
	public static Object invokeStaticMethod(ClassLoader argLoader,
			String argKey, String argName, Class<?>[] argClass,
			Object... argParam) {
		// Resolves the class through getCls with the given loader first, then calls the
		// Class-based overload above, so a class-loading failure is handled by whatever
		// ReflectUtil.loadClass does.
		return invokeStaticMethod(getCls(argLoader, argKey), argName,
				argClass, argParam);
	}
	
	public static Object getFieldValue(ClassLoader argLoader,
			Object argObject, String argKey, String argName) {
		return ReflectUtil.getFieldValue(argLoader, argObject, argKey,
				argName);
	}
	
	public static Object newInstance(ClassLoader argLoader, String argKey,
			Class<?>[] argClass, Object[] argParameter) {
		return ReflectUtil.newInstance(argLoader, argKey, argClass,
				argParameter);
	}
	
	public static Class<?> getCls(ClassLoader argLoader, String argKey) {
		return ReflectUtil.loadClass(argLoader, argKey);
	}
	
	public static boolean isScreenOriatationLandscape(Context context) {
		// Compares only the current resource configuration. A square or undefined orientation
		// counts as not landscape, and a null context throws NullPointerException.
		return context.getResources().getConfiguration().orientation
				 == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	
	public static String encry_RC4_string(String str) {
		// Both RC4 methods use Rc4Codec's default key, so decry_RC4_string reverses
		// encry_RC4_string only when the two sides share that key.
		return Rc4Codec.encryptWithDefaultKey(str);
	}
	
	public static String decry_RC4_string(String str) {
		return Rc4Codec.decryptWithDefaultKey(str);
	}
	
	public static void logD(String msg) {
		LogUtil.logD(msg);
	}

	public static void logE(String msg) {
		LogUtil.logE(msg);
	}

	public static void logI(String msg) {
		LogUtil.logI(msg);
	}
	public static void setDebugMode(boolean isDebug) {
		LogUtil.setDebugMode(isDebug);
	}

	public static String toJson(Object object) {
		return JsonUtil.toJson(object);
	}

	public static <T> T toBean(String json, Class<T> classOfT) {
		return JsonUtil.toBean(json, classOfT);
	}
	
	public static String getCpuAbi() {
		return DeviceInfo.getCpuAbi();
	}
	
	public static String getStringFromAssets(Context context, String fileName) {
		return AssetUtils.readAssetString(context, fileName);
	}

	public static void setContext(Context c) {
		// Stores the exact Context reference passed, with no conversion to the application
		// context; a later call replaces it, and passing null makes the two-argument getResourceId
		// return -1 again.
		Ut.mApplication = c;
	}
	public static Context getContext() {
		return mApplication;
	}
	
	public static int getResourceId(Context context,
			String name, String defType, String defPackage) {
		return AppInfoUtil.findResourceId(context, name, defType,
				defPackage);
	}

	public static int getResourceId(String name, String defType) {
		// Relies on setContext having been called; the lookup package is the stored context's own
		// package.
		return mApplication == null?-1:getResourceId(mApplication,name,defType,mApplication.getPackageName());
	}

	
	public static int getResourceId(Context context, String name, String defType) {
		// Fills defPackage from the context's own package, so resources from another package need
		// the four-argument overload.
		return	context == null?-1:getResourceId(context, name, defType, context.getPackageName());
	}
	
	public static String getMD5String(String t) {
		return Md5Util.md5(t);
	}
	
	public static String getSHA(String text) {
		return CryptoUtil.md5Hex(text);
	}
	
	public static String getAppVersionCode(Context context) {
		return AppInfoUtil.getAppVersionCode(context);
	}

	public static String getAppVersionName(Context context) {
		return AppInfoUtil.getAppVersionName(context);
	}

	public static String getAppName(Context context) {
		return AppInfoUtil.getAppName(context);
	}
	

	public static String getSignatureMd5(Context context) {
		return AppInfoUtil.getSignatureMd5(context);
	}
	

	public static String getCurProcessName(Context context) {
		return AppInfoUtil.getCurProcessName(context);
	}
	

	public static String getAppInstallDir(Context context) {
		return AppInfoUtil.getAppInstallDir(context);
	}

	public static String getAppMd5(Context context) {
		return AppInfoUtil.getAppMd5(context);
	}
	

	public static String getBrand() {
		return DeviceInfo.getBrand();
	}

	public static String getModel() {
		return DeviceInfo.getModel();
	}

	public static String getManufacturer() {
		return DeviceInfo.getManufacturer();
	}

	public static String getAndroidVersion() {
		return DeviceInfo.getOsVersion();
	}
	
	public static String getAndroidLevel() {
		return DeviceInfo.getSdkVersion();
	}
	
	public static boolean isStringEmpty(String str) {
		return StringUtil.isBlank(str);
	}

	public static String getWifiMac(Context context) {
		return DeviceInfo.getMacAddress(context);
	}

	public static String getWifiPhMac(Context context) {
		return DeviceInfo.getMacAddress(context);
	}
	
	public static String getImei(Context context) {
		return DeviceInfo.getDeviceId(context);
	}

	public static String getWifiName(Context context) {
		return DeviceInfo.getWifiName(context);
	}

	public static String getWifiPhIp(Context context) {
		return DeviceInfo.getWifiIpAddress(context);
	}

	public static String getScreenSize(Context context) {
		return DeviceInfo.getScreenSize(context);
	}

	public static String getAvailMemory(Context context) {
		return DeviceInfo.getAvailableMemory(context);
	}


	public static String getTotalMemory(Context context) {
		return DeviceInfo.getTotalMemory(context);
	}


	public static String getLatitude(Context context) {
		return DeviceInfo.getLatitude(context);
	}

	public static String getLongitude(Context context) {
		return DeviceInfo.getLongitude(context);
	}

	/**
	 * 像素单位换算
	 * @param context ctx
	 * @param dip dip
	 * @return dip to px
	 */
	public static int dip2px(Context context, int dip){
		return DeviceInfo.toPx(context, dip);
	}
	
	public static String getRomIdName() {
		return DeviceInfo.getDisplayBuild();
	}
	
	public static String getDeviceDesity(Context context) {
		return DeviceInfo.getDensityDpi(context);
	}
	
	public static String getPlatform() {
		return DeviceInfo.getSerialNumber();
	}

	public static String getOrientation(Context context) {
		return DeviceInfo.getOrientation(context);
	}
	
	public static String getSystemVersionId() {
		return DeviceInfo.getBuildId();
	}
	
	public static String getAndroidID(Context context) {
		return DeviceInfo.getAndroidId(context);
	}
	
	public static String getHardware() {
		return DeviceInfo.getHardware();
	}
	
	public static String getProduct() {
		return DeviceInfo.getProduct();
	}
	
	public static int px2dip(Context context,int px) {
		return DeviceInfo.toDp(context, px);
	}

	
	public static String getLanguage() {
		return DeviceInfo.getLanguage();
	}
	
	public static String getCountry() {
		return DeviceInfo.getCountry();
	}
	
	public static String getTimeZone() {
		return DeviceInfo.getTimeZone();
	}


	public static String isSystemApp(Context context) {
		// Gives back one of the two strings decoded in the static block, not a boolean, so callers
		// compare the text.
		return AppInfoUtil.isSystemApp(context)?STR_TRUE:STR_FALSE;
	}
	
	/**
	 * Either order of bounds gives an inclusive range. For min=3, max=7, nextInt(5) yields 0..4
	 * and adding 3 gives 3..7. For min=7, max=3, the second branch computes nextInt(5)+3, the same
	 * range. If the span is wider than the int range, the bound overflows to zero or less and
	 * nextInt throws IllegalArgumentException. A new Random is made on every call.
	 */
	public static int getRandomInt(int min, int max) {//  min <= x <= max
		Random random = new Random();  
		if (min <= max) {
			return random.nextInt(max - min + 1) + min;
		}
		return random.nextInt(min - max + 1) + max;
	}

	public static String getPhRunTime() {
		return DateUtil.elapsedRealtimeString();
	}
	
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		// Removes every occurrence of the one-character string decoded from slice [119, 120) from
		// the random UUID text.
		return str.replace(decodeString(119, 120, -720), ""); 
	}
	
	public static String getCurrentUtcTime() {
		return DateUtil.currentDateString();
	}
	
	public static boolean inSameDay(long timeMillis1, long timeMillis2) {
		return DateUtil.isSameDay(timeMillis1, timeMillis2);	
	}
	
	/**
	 * Starts from defValue and replaces it only when a non-null entry is found. A non-String value
	 * is converted with String.valueOf, so an Integer 5 becomes "5". A null context or empty name
	 * skips the lookup.
	 */
	public static String getMetaDataFromApplication(Context context, String name, String defValue) {
		String result = defValue;
		if(context != null && !TextUtils.isEmpty(name)) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					// If the app declares no meta-data, metaData is null and this line throws
					// NullPointerException. The catch below handles it, so defValue comes back.
					Object resobj = appInfo.metaData.get(name);
					if (resobj != null) {
						result = resobj instanceof String?((String)resobj):String.valueOf(resobj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The log line joins two decoded fragments with the name and default, so it
				// records which lookup fell back to the default.
				logI(decodeString(58, 84, -16244) + name + decodeString(84, 92, -15098) + defValue);
			}
		}
		return result;
	}

	public static boolean isValidate(String url) {
		// Rejects null or blank input, and input whose trimmed text equals the two-character token
		// decoded from slice [123, 125) in any letter case. Anything else passes, so the URL
		// format itself is not checked.
		return !isStringEmpty(url) && !decodeString(123, 125, -13705).equalsIgnoreCase(url.trim());
	}
	
	public static boolean isNetConnect(Context context) {
		return UrlValidator.isNetworkConnected(context);
	}

	public static String getStringParam(Context context, String spName, String key, String defvalue, int flag) {
		return DataGet.getStringParam(context, spName, key, defvalue, flag);
	}
	
	public static void setStringParam(Context context, String platformName,
			String payloadParam, String type, int code) {
		// The parameter names here do not follow DataGet's order of spName, key and value;
		// arguments are passed by position, so the third argument is the value and the fourth is
		// the key handed to DataSet.
		DataSet.setStringParam(context, platformName, payloadParam, type, code);
	}
	public static int getIntParam(Context context, String spName, String key, int defvalue, int flag) {
		return DataGet.getIntParam(context, spName, key, defvalue, flag);
	}
	
	public static void setIntParam(Context context, String platformName,
			String payloadParam, int type, int code) {
		DataSet.setIntParam(context, platformName, payloadParam, type, code);
	}
	
	public static long getLongParam(Context context, String spName, String key, long defvalue, int flag) {
		return DataGet.getLongParam(context, spName, key, defvalue, flag);
	}
	
	public static void setLongParam(Context context, String platformName,
			String payloadParam, long type, int code) {
		DataSet.setLongParam(context, platformName, payloadParam,type, code);
	}

	public static void remove(Context context,
			String spName, String key) {
		// Does nothing unless the context is non-null and both names are non-blank. The trailing 1
		// is a fixed flag for DataSet.clearNode, and any exception is printed and swallowed, so
		// callers cannot tell whether the removal happened.
		if(context != null && !isStringEmpty(spName) && !isStringEmpty(key)) {
			try {
				DataSet.clearNode(context, spName, key, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static OperationResult httpGet(Context context, String url, boolean newEnv) {
		// newEnv chooses the backend: true sends the GET through AdLoader.requestAd, and false
		// loads through AdConfigLoader with its defaults. Both return an OperationResult.
		return newEnv?AdLoader.requestAd(context,url)
				:AdConfigLoader.loadAdConfigDefault(context, url);
	}
	
	public static OperationResult httpPost(Context context,String url, String params, boolean newEnv) {
		// Makes the same newEnv choice as httpGet, with params passed as the request body to
		// whichever loader is picked.
		return newEnv?AdLoader.requestAdWithSecondaryDefaults(context, url, params)
				:AdConfigLoader.loadAdConfigForSlotDefault(context, url, params);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Ut does not implement Cloneable, so Object.clone throws CloneNotSupportedException here.
		return super.clone();
	}

	
	/**
	 * The output length is endIndex - startIndex, and each char is the table value XOR key, kept
	 * to its low 16 bits by the cast. An equal start and end gives an empty string. An end past
	 * the table, or a start greater than the end, throws an exception, and during the static block
	 * that makes class initialization fail.
	 */
	private static String decodeString(int startIndex, int endIndex, int key) {
		char[] chars = new char[endIndex - startIndex];
		for (int i = 0; i < endIndex - startIndex; i++) {
			chars[i] = (char) (SHORT_ARRAY_TEMPLATE[startIndex + i] ^ key);
		}
		return new String(chars);
	}
}
