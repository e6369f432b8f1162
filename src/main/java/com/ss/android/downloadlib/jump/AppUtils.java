/*
 * Static helpers for the ad download flow. They ask PackageManager about installed apps and
 * downloaded APK archives (version codes, signatures, icons, launch intents), compare version
 * strings, measure storage, and provide small JSON and string utilities. buildPackageStatus,
 * isModelInstalled and isAdInstalled share one path: the package is looked up through
 * AdDownloadGlobals' context and, when the download settings enable version checks, judged against
 * a required code or name via isVersionSatisfied and compareVersions. Literal strings such as
 * intent categories, a permission name, settings keys and log text are kept encoded in stringTable
 * and rebuilt by decodeString each time they are used.
 */
package com.ss.android.downloadlib.jump;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.utils.CommonUtils;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.PackageStatus;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

   /**
    * Encoded characters read only through decodeString; each literal is a slice of this table
    * paired with its own XOR key, so editing or reordering entries breaks every caller whose start
    * and end indexes cover them.
    */
   private static short[] stringTable = {139, 249, 503, 389, 6308, 6327, 6306, 6326, 6373, 6316, 6326, 6373, 6315, 6320, 6313, 6313, 8974, 8989, 8968, 8988, 9039, 8966, 8988, 9039, 8961, 8986, 8963, 8963, 4432, 4447, 4437, 4419, 4446, 4440, 4437, 4383, 4417, 4436, 4419, 4444, 4440, 4418, 4418, 4440, 4446, 4447, 4383, 4451, 4468, 4478, 4451, 4469, 4468, 4451, 4462, 4453, 4464, 4450, 4474, 4450, 1339, 1337, 1326, 1331, 1324, 1331, 1326, 1315, 1512, 1514, 1531, 1488, 1514, 1527, 1531, 1488, 1515, 1510, 1533, 1488, 1506, 1504, 1515, 1514, 768, 770, 787, 824, 770, 799, 787, 824, 771, 782, 789, 824, 778, 776, 771, 770, 6660, 6667, 6657, 6679, 6666, 6668, 6657, 6730, 6657, 6660, 6673, 6660, 6730, 5382, 5385, 5379, 5397, 5384, 5390, 5379, 5449, 5390, 5385, 5395, 5378, 5385, 5395, 5449, 5380, 5382, 5395, 5378, 5376, 5384, 5397, 5406, 5449, 5419, 5414, 5426, 5417, 5412, 5423, 5410, 5429, 300, 291, 297, 319, 290, 292, 297, 355, 292, 291, 313, 296, 291, 313, 355, 302, 300, 313, 296, 298, 290, 319, 308, 355, 257, 268, 280, 259, 270, 261, 264, 287, 9888, 9883, 9883, 9880, 9889, 9856, 9885, 9880, 9863, 9707, 9705, 9720, 9673, 9716, 9720, 9672, 9701, 9726, 9654, 9644, 9706, 9701, 9696, 9705, 9634, 9720, 9699, 9695, 9720, 9726, 9701, 9698, 9707, 9636, 9637, 9633, 9633, 9650};
   private static Object[] emptyArgs = new Object[0];
   private static Object[] decodeCache = new Object[73];
   final static char[] hexDigits = {
         '0', '1', '2', '3', '4', '5', '6', '7',
         '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
   };
   private static String cachedText = null;

   /**
    * Copies every top-level key as a string via optString, so nested objects and numbers become
    * their string form; a null input gives an empty map rather than null.
    */
   @NonNull
   public static HashMap<String, String> jsonToMap(JSONObject json) {
      HashMap<String, String> hashMap = new HashMap<>();
      if (json != null) {
         try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
               String key = keys.next();
               hashMap.put(key, json.optString(key));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return hashMap;
   }

   /**
    * Returns null when the package has no launcher activity, so callers must null-check before
    * starting it.
    */
   public static Intent getLaunchIntent(Context context, String packageName) {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      if (intent != null) {
         // Adds a category (decoded from the table) only when the intent does not already carry
         // the checked category, which avoids adding it twice.
         if (!intent.hasCategory(decodeString(113, 145, 5479))) {
            intent.addCategory(decodeString(145, 177, 333));
         }
         // Clears the explicit package so the intent is resolved by its component and categories
         // alone.
         intent.setPackage(null);
         // These values match FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and FLAG_ACTIVITY_NEW_TASK;
         // NEW_TASK is required when starting from a non-activity context.
         intent.addFlags(2097152);
         intent.addFlags(268435456);
      }
      return intent;
   }

   /**
    * Returns -1 when the file is null, when the device is below API 18 (where StatFs.getTotalBytes
    * does not exist), or when StatFs throws.
    */
   public static long getStorageTotalBytes(File file) {
      long totalBytes = -1;
      if (file != null) {
         try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
               totalBytes = statFs.getTotalBytes();
            }
         } catch (Throwable th) {
            th.printStackTrace();
         }
      }
      return totalBytes;
   }

   /**
    * Returns 1, 0 or -1 like a comparator, or -2 when either side is empty or any compared segment
    * is not an integer. Segments are compared numerically pair by pair; if the shared prefix is
    * equal, the longer side wins only when a leftover segment is above zero. Example: segments
    * [1,2] against [1,2,0] give 0, [1,3] against [1,2,9] give 1, and [1,2] against [1,2,5] give
    * -1.
    */
   public static int compareVersions(String version1, String version2) {
      try {
         if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return -2;
         } else if (version1.equals(version2)) {
            return 0;
         } else {
            String[] split = version1.split(decodeString(0, 2, 215));
            String[] split2 = version2.split(decodeString(2, 4, 427));
            int min = Math.min(split.length, split2.length);
            int diff = 0;
            int index;
            for (index = 0; index < min; index++) {
               diff = Integer.parseInt(split[index]) - Integer.parseInt(split2[index]);
               if (diff != 0) {
                  break;
               }
            }
            if (diff != 0) {
               return diff > 0 ? 1 : -1;
            }
            // index now points at the first segment past the shared prefix, so both tail loops
            // start there; only one of them can run, because the shorter array has no tail.
            for (int rest = index; rest < split.length; rest++) {
               if (Integer.parseInt(split[rest]) > 0) {
                  return 1;
               }
            }
            while (index < split2.length) {
               if (Integer.parseInt(split2[index]) > 0) {
                  return -1;
               }
               index++;
            }
            return 0;
         }
      } catch (Exception e) {
         return -2;
      }
   }

   public static boolean isMainThread() {
      return Looper.myLooper() == Looper.getMainLooper();
   }

   /**
    * Builds the directory two levels above this app's external files dir, a sibling data directory
    * named after packageName; it throws a NullPointerException if external storage is unavailable,
    * because getExternalFilesDir then returns null.
    */
   public static File getExternalDownloadFile(Context context, String packageName) {
      File parentFile = context.getExternalFilesDir(null).getParentFile();
      String parentPath = parentFile != null ? parentFile.getParent() : null;
      File file = new File(parentPath + File.separator + packageName);
      DownloadLogger.debug(decodeString(177, 186, 9972), decodeString(186, 215, 9612) + file.toString());
      return file;
   }

   public static String concatStrings(String... parts) {
      return CommonUtils.combine(parts);
   }

   /**
    * Reads the icon straight from an APK archive; sourceDir and publicSourceDir must be set on the
    * archive's ApplicationInfo, or loadIcon cannot find the archive's resources.
    */
   public static Drawable getApkIcon(Context context, String sourceDir) {
      Drawable drawable = null;
      if (context != null && !TextUtils.isEmpty(sourceDir)) {
         PackageManager packageManager = context.getPackageManager();
         PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(sourceDir, 0);
         if (packageArchiveInfo != null) {
            ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
            applicationInfo.sourceDir = sourceDir;
            applicationInfo.publicSourceDir = sourceDir;
            try {
               drawable = applicationInfo.loadIcon(packageManager);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      return drawable;
   }

   @NonNull
   public static JSONObject cloneJson(JSONObject json) {
      return CommonUtils.copy(json);
   }

   /**
    * Falls back to defaultBytes when the file is null or the space query throws, so callers choose
    * the sentinel.
    */
   public static long getFreeBytes(File file, long defaultBytes) {
      if (file != null) {
         try {
            defaultBytes = com.ss.android.socialbase.downloader.utils.DownloadUtils.getAvailableSpace(file.getAbsolutePath());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return defaultBytes;
   }

   /**
    * Returns true only for an installed package, when either the settings flag reads 0 under
    * scoped storage, or that package's external data directory changed after the package's last
    * update time. Any exception while checking also yields true.
    */
   @WorkerThread
   public static boolean isInstalledOutdated(String packageName) {
      boolean outdated = false;
      Context context = AdDownloadGlobals.getContext();
      if (!TextUtils.isEmpty(packageName) && isPackageInstalled(context, packageName)) {
         int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
         // Scoped storage applies when the app targets API 29 without legacy external storage, or
         // targets above 29; only then, with the settings flag at 0, is the file check skipped.
         if (AdDownloadGlobals.getExtraJson().optInt(decodeString(68, 84, 1423)) == 0 && Build.VERSION.SDK_INT >= 29
               && (targetSdkVersion == 29 && !Environment.isExternalStorageLegacy() || targetSdkVersion > 29)) {
            outdated = true;
         } else {
            try {
               File file;
               // With scoped storage and the other settings flag set to 1, the directory next to
               // this app's own data directory is checked; otherwise a path under the root of
               // shared external storage is built.
               if (Build.VERSION.SDK_INT >= 29 && context.getApplicationInfo().targetSdkVersion >= 29
                     && AdDownloadGlobals.getExtraJson().optInt(decodeString(84, 100, 871)) == 1) {
                  file = getExternalDownloadFile(context, packageName);
               } else {
                  file = new File(Environment.getExternalStorageDirectory().getPath(), decodeString(100, 113, 6757) + packageName);
               }
               if (file.exists()) {
                  long lastModified = FileUtils.getLastModified(file);
                  PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                  // A directory modified after the install or update time means data was written
                  // later than the installed version.
                  if (packageInfo != null && packageInfo.lastUpdateTime < lastModified) {
                     outdated = true;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               outdated = true;
            }
         }
      }
      return outdated;
   }

   /**
    * Skips null objects and empty keys; putOpt also ignores a null key or value, so a null value
    * leaves the object unchanged.
    */
   public static void putJsonSafely(JSONObject json, String key, Object value) {
      if (!(json == null || TextUtils.isEmpty(key))) {
         try {
            json.putOpt(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Needs a permission, decoded from the table, that the download settings must confirm first. It
    * then scans up to 20 running tasks and moves to the front the first one whose top activity
    * belongs to this app, with flag 1, which matches MOVE_TASK_WITH_HOME.
    */
   @SuppressLint("MissingPermission")
   public static void bringAppToFront() {
      try {
         if (AdDownloadGlobals.getDownloadSettings().hasPermission(AdDownloadGlobals.getContext(), decodeString(28, 60, 4401))) {
            ActivityManager activityManager = (ActivityManager) AdDownloadGlobals.getContext().getSystemService(decodeString(60, 68, 1370));
            Iterator<ActivityManager.RunningTaskInfo> it = activityManager.getRunningTasks(20).iterator();
            while (it.hasNext()) {
               ActivityManager.RunningTaskInfo runningTaskInfo = it.next();
               // topActivity can be null, but the surrounding catch turns that into a logged
               // no-op.
               if (AdDownloadGlobals.getContext().getPackageName().equals(runningTaskInfo.topActivity.getPackageName())) {
                  activityManager.moveTaskToFront(runningTaskInfo.id, 1);
                  break;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns null for an unknown package instead of throwing.
    */
   public static Drawable getAppIcon(Context context, String packageName) {
      Drawable drawable = null;
      if (context != null && !TextUtils.isEmpty(packageName)) {
         try {
            PackageManager packageManager = context.getPackageManager();
            drawable = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
         } catch (PackageManager.NameNotFoundException ignored) {
         }
      }
      return drawable;
   }

   /**
    * 65536 matches MATCH_DEFAULT_ONLY, so only activities that accept implicit default intents
    * count; any failure of the query is reported as not found.
    */
   public static boolean hasActivityForIntent(Context context, Intent intent) {
      boolean found = false;
      try {
         List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 65536);
         if (activities != null && !activities.isEmpty()) {
            found = true;
         }
      } catch (Exception ignored) {
      }
      return found;
   }

   /**
    * Flag 64 matches GET_SIGNATURES; returns null when the archive cannot be parsed or the lookup
    * throws.
    */
   public static Signature[] getArchiveSignatures(Context context, String archivePath) {
      try {
         PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(archivePath, 64);
         if (packageArchiveInfo != null) {
            return packageArchiveInfo.signatures;
         }
      } catch (Throwable th) {
         th.printStackTrace();
      }
      return null;
   }

   /**
    * Unlike hasActivityForIntent, it substitutes the global context for a null context and does
    * not catch exceptions from the query.
    */
   public static boolean canResolveActivity(Context context, Intent intent) {
      boolean handled = false;
      if (intent != null) {
         if (context == null) {
            context = AdDownloadGlobals.getContext();
         }
         List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 65536);
         if (activities != null && activities.size() > 0) {
            handled = true;
         }
      }
      return handled;
   }

   /**
    * Order-sensitive comparison: arrays match when they are the same reference (including both
    * null) or have equal length with equal entries at each index, where a null entry matches only
    * another null.
    */
   public static boolean signaturesMatch(Signature[] signatures, Signature[] otherSignatures) {
      int i = 0;
      if (signatures == otherSignatures) {
         return true;
      } else if (signatures == null || otherSignatures == null || signatures.length != otherSignatures.length) {
         return false;
      } else {
         while (i < signatures.length) {
            if (signatures[i] == null) {
               if (otherSignatures[i] != null) {
                  return false;
               }
            } else if (!signatures[i].equals(otherSignatures[i])) {
               return false;
            }
            i++;
         }
         return true;
      }
   }

   /**
    * True only when the archive's package is installed and the archive's versionCode is at most
    * the installed one, for example archive 100 against installed 120. A missing file, an
    * unparsable archive or a package that is not installed all give false.
    */
   public static boolean isArchiveNotNewer(Context context, String archivePath) {
      boolean notNewer = false;
      if (context == null || archivePath == null || TextUtils.isEmpty(archivePath)) {
         return false;
      }
      try {
         File file = new File(archivePath);
         if (file.exists()) {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (packageArchiveInfo != null) {
               String archivePackageName = packageArchiveInfo.packageName;
               int archiveVersionCode = packageArchiveInfo.versionCode;
               PackageInfo installedInfo = null;
               try {
                  installedInfo = context.getPackageManager().getPackageInfo(archivePackageName, 0);
               } catch (PackageManager.NameNotFoundException ignored) {
               }
               if (installedInfo != null && archiveVersionCode <= installedInfo.versionCode) {
                  notNewer = true;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return notNewer;
   }

   /**
    * Same as getArchiveSignatures but for an installed package; an unknown package is caught and
    * null is returned.
    */
   public static Signature[] getInstalledSignatures(Context context, String packageName) {
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
         if (packageInfo != null) {
            return packageInfo.signatures;
         }
      } catch (Throwable th) {
         th.printStackTrace();
      }
      return null;
   }

   /**
    * getFreeBytes already handles its own failures; this catch also covers the external storage
    * lookup itself.
    */
   public static long getExternalFreeBytes(long defaultBytes) {
      try {
         defaultBytes = getFreeBytes(Environment.getExternalStorageDirectory(), defaultBytes);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return defaultBytes;
   }

   public static long getJsonLong(JSONObject json, String key) {
      return CommonUtils.optLong(json, key);
   }

   /**
    * A maxLength of 0 returns an empty string even for null text; otherwise null or empty text
    * comes back unchanged.
    */
   public static String truncateString(String text, int maxLength) {
      if (maxLength == 0) {
         return "";
      } else if (TextUtils.isEmpty(text)) {
         return text;
      } else if (text.length() > maxLength) {
         return text.substring(0, maxLength);
      } else {
         return text;
      }
   }

   public static boolean isAdInstalled(DownloadAdInfo model) {
      if (model == null) {
         return false;
      }
      return buildPackageStatus(model.getPackageName(), model.getVersionCode(), model.getVersionName()).isInstalled();
   }

   /**
    * Returns -1 when the context or name is missing or the package is not installed.
    */
   public static int getInstalledVersionCode(Context context, String packageName) {
      if (!(context == null || TextUtils.isEmpty(packageName))) {
         try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
               return packageInfo.versionCode;
            }
         } catch (PackageManager.NameNotFoundException ignored) {
         }
      }
      return -1;
   }

   /**
    * The model's position is used as the download id; null is returned when there is no such
    * download or the APK cannot be parsed.
    */
   public static PackageInfo getDownloadedPackageInfo(DownloadAdInfo model) {
      PackageInfo packageInfo = null;
      if (model == null) {
         return null;
      }
      // Any Throwable from parsing is swallowed, so a corrupt APK simply gives null.
      DownloadInfo downloadInfo = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadInfo(model.getPosition());
      if (downloadInfo != null) {
         try {
            packageInfo = DownloadUtils.getApkPackageInfo(AdDownloadGlobals.getContext(), downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName());
         } catch (Throwable ignored) {
         }
      }
      return packageInfo;
   }

   public static boolean isExistingFile(String path) {
      if (TextUtils.isEmpty(path)) {
         return false;
      }
      return new File(path).exists();
   }

   /**
    * Satisfied when there is no requirement (code 0 and empty name), when a positive required code
    * is met, or when the installed name compares at or above the required one. Because
    * compareVersions returns -2 for empty or malformed names, a positive code that is not met,
    * with no required name, is unsatisfied.
    */
   private static boolean isVersionSatisfied(int installedVersionCode, int requiredVersionCode, String installedVersionName, String requiredVersionName) {
      return (requiredVersionCode == 0 && TextUtils.isEmpty(requiredVersionName)) || (requiredVersionCode > 0 && installedVersionCode >= requiredVersionCode) || compareVersions(installedVersionName, requiredVersionName) >= 0;
   }

   public static boolean isModelInstalled(DownloadModel downloadModel) {
      if (downloadModel == null) {
         return false;
      }
      return buildPackageStatus(downloadModel.getPackageName(), downloadModel.getVersionCode(), downloadModel.getVersionName()).isInstalled();
   }

   @NonNull
   public static JSONObject mergeJsonArray(JSONObject... jsonObjects) {
      return CommonUtils.mergeAll(jsonObjects);
   }

   public static JSONObject mergeJsonPair(JSONObject json, JSONObject otherJson) {
      return CommonUtils.merge(json, otherJson);
   }

   public static boolean isFilePresent(String path) {
      return !TextUtils.isEmpty(path) && new File(path).exists();
   }

   /**
    * A null context falls back to the global one; any lookup failure, including a package that is
    * not found, means not installed.
    */
   public static boolean isPackageInstalled(Context context, String packageName) {
      if (context == null) {
         context = AdDownloadGlobals.getContext();
      }
      boolean installed = false;
      if (context == null || TextUtils.isEmpty(packageName)) {
         return false;
      }
      PackageManager packageManager = context.getPackageManager();
      try {
         PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
         if (packageInfo != null) {
            installed = true;
         }
      } catch (Exception ignored) {
      }
      return installed;
   }

   /**
    * Throws when the array itself is null or every element is null, so the result is never null.
    */
   @NonNull
   public static <T> T firstNonNull(T... values) {
      if (values == null) {
         throw new IllegalArgumentException(decodeString(4, 16, 6341));
      }
      for (T value : values) {
         if (value != null) {
            return value;
         }
      }
      throw new IllegalArgumentException(decodeString(16, 28, 9071));
   }

   public static int dpToPx(Context context, float dp) {
      // Adding 0.5 before truncation rounds to the nearest pixel: density 2.75 and 10 dp give 27.5
      // + 0.5 = 28.
      return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
   }

   /**
    * Leaves the status object in its constructed state when the name is empty or the package is
    * missing. An installed package is marked STATUS_INSTALLED with its versionCode, then
    * downgraded to STATUS_NEEDS_UPDATE only when the settings enable version checks and
    * isVersionSatisfied fails.
    */
   public static PackageStatus buildPackageStatus(String packageName, int versionCode, String versionName) {
      PackageStatus status = new PackageStatus();
      if (!TextUtils.isEmpty(packageName)) {
         try {
            PackageInfo packageInfo = AdDownloadGlobals.getContext().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
               status.setVersionCode(packageInfo.versionCode);
               status.setStatus(PackageStatus.STATUS_INSTALLED);
               DownloadSettings downloadSettings = AdDownloadGlobals.getDownloadSettings();
               if (downloadSettings != null && downloadSettings.isVersionCheckEnabled() && !isVersionSatisfied(packageInfo.versionCode, versionCode, packageInfo.versionName, versionName)) {
                  status.setStatus(PackageStatus.STATUS_NEEDS_UPDATE);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return status;
   }

   /**
    * True only when the archive names exactly this package and its versionCode equals the
    * installed one, so the archive and the install are the same build.
    */
   public static boolean isArchiveMatchingPackage(Context context, String archivePath, String packageName) {
      boolean matching = false;
      if (!(context == null || TextUtils.isEmpty(archivePath) || TextUtils.isEmpty(packageName))) {
         try {
            File file = new File(archivePath);
            if (file.exists()) {
               PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
               if (packageArchiveInfo != null && packageArchiveInfo.packageName.equals(packageName)) {
                  int archiveVersionCode = packageArchiveInfo.versionCode;
                  PackageInfo installedInfo = null;
                  try {
                     installedInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                  } catch (PackageManager.NameNotFoundException ignored) {
                  }
                  if (installedInfo != null && archiveVersionCode == installedInfo.versionCode) {
                     matching = true;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return matching;
   }

   // XOR-decodes the entries [start, end) of the string table with the given key
   private static String decodeString(int start, int end, int key) {
      // Each output char is the XOR of a table entry with the key, so the key must be the one
      // paired with that slice.
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
         chars[i] = (char) (stringTable[start + i] ^ key);
      }
      return new String(chars);
   }
}
