/*
 * Starts an ad download from a DownloadTaskConfig and links it to an ad record. startAdDownload
 * first asks resolveDownloadStatus for a status code. That code comes from the config's extra
 * settings and any existing download for the same URL, and the call may redirect the config's
 * target dir or extra. The code is stored as the config's progress and decides which interceptors
 * are added. After AppDownloadManager returns an id, createDownloadRecord builds a DownloadAdInfo
 * that is cached, and tryOpenInstallPage may show a delayed install prompt; otherwise a toast may
 * be shown. The remaining static methods are small checks on model types, status codes and one
 * field of a download's extra JSON.
 */
package com.ss.android.downloadlib.addownload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.handler.AppVersionCodeHandler;
import com.ss.android.downloadlib.handler.CompletedDownloadHandler;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.AppInfo;
import com.ss.android.socialbase.appdownloader.DownloadTaskConfig;
import com.ss.android.socialbase.appdownloader.DownloadUtils;
import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.appdownloader.environment.PackageHelper;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDownloadHelper {
  /**
   * Shared table read only through $(start, end, key); every call site passes a fixed range and
   * key, so the ranges must stay in step with this table if it changes.
   */
  private static short[] $ = {8304, 8315, 8291, 8314, 8312, 8315, 8309, 8304, 8267, 8295, 8288, 8309, 8294, 8288,
          8267, 8288, 8315, 8309, 8295, 8288, 8267, 8288, 8305, 8300, 8288, 32583, 32181, 31614, 27838, -21048, -8775,
          29018, 30109, 8855, 16548, 21553, 8855, -19591, 17744, 21950, 22804, 22195, 6724, 6739, 6738, 6751, 6724,
          6739, 6741, 6722, 6757, 6743, 6720, 6739, 6758, 6743, 6722, 6750, 6783, 6736, 6758, 6745, 6725, 6725, 6751,
          6740, 6746, 6739, 19234, 18896, 20251, 22747, -26195, 2049, 2058, 2066, 2059, 2057, 2058, 2052, 2049, 2106,
          2049, 2060, 2071, 3451, 3446, 3437, 3392, 3441, 3454, 3442, 3450, 3063, 3046, 3046, 3066, 3071, 3061, 3063,
          3042, 3071, 3065, 3064, 3001, 3040, 3064, 3058, 3000, 3063, 3064, 3058, 3044, 3065, 3071, 3058, 3000, 3046,
          3063, 3061, 3069, 3063, 3057, 3059, 3003, 3063, 3044, 3061, 3070, 3071, 3040, 3059, 3022, 3013, 3037, 3012,
          3014, 3013, 3019, 3022, 3061, 3023, 3036, 3023, 3012, 3038, 3061, 3013, 3034, 3038, 8842, 8843, 8848, 8845,
          8834, 8845, 8839, 8837, 8848, 8845, 8843, 8842, 8891, 8846, 8849, 8841, 8852, 8891, 8849, 8854, 8840, 761,
          752, 711, 744, 756, 761, 758, 747, 7065, 7060, 7069, 7048, 3498, 3510, 3515, 3508, 3461, 3513, 3736, 3715,
          3716, 3740, 3764, 3742, 3717, 3712, 3717, 3716, 3740, 3717, 3764, 3736, 3716, 3742, 3737, 3720, 3726, 3764,
          3716, 3717, 3764, 3736, 3743, 3722, 3737, 3743, 3742, 3739, 8309, 8297, 8292, 8299, 8282, 8292, 8990, 8962,
          8975, 8960, 9009, 8972, 1693, 1665, 1676, 1667, 1714, 1672, 8855, 8843, 8838, 8841, 8888, 8833, 9696, 9724,
          9713, 9726, 9679, 9716, 4489, 4501, 4504, 4503, 4518, 4497, 7184, 7180, 7169, 7182, 7231, 7175, 1334, 1322,
          1319, 1320, 1305, 1317};

  /**
   * Returns 0 without starting anything when taskConfig is null, its URL is empty or its context
   * is null; otherwise returns the id from AppDownloadManager. The config is changed in place
   * (progress, interceptors, possibly target dir and extra) before the download starts.
   */
  public static int startAdDownload(@NonNull AdDownloadBundle model, boolean autoClick,
      DownloadTaskConfig taskConfig) {
    int id = 0;
    if (taskConfig != null) {
      if (TextUtils.isEmpty(taskConfig.getUrl()) || taskConfig.getContext() == null) {
        return id;
      }

      int status;

      try {
        status = resolveDownloadStatus(taskConfig, taskConfig.getUrl());
      } catch (Throwable e) {
        // A failure while resolving the status is reported and replaced by 4, so the download
        // still starts, just without the completed-download interceptor.
        AdDownloadGlobals.getDefaultExceptionHandler().handleException(e, $(42, 68, 6710));
        status = 4;
      }

      // Codes from resolveDownloadStatus: -1 when the settings hold no usable entry, 0 after
      // reusing a redirected download or a passing install check, 8 or 9 depending on whether a
      // download for this URL already exists, otherwise a nonzero install error code.
      taskConfig.setProgress(status);
      if (status == 0) {
        taskConfig.addDownloadInterceptor(new CompletedDownloadHandler());
      }
      if (!taskConfig.isAutoStart()) {
        taskConfig.addDownloadInterceptor(new AppVersionCodeHandler());
      }

      id = AppDownloadManager.getInstance().startDownload(taskConfig);

      // The record needs the id returned by startDownload, because createDownloadRecord reads
      // settings by that id.
      DownloadAdInfo linkModel = createDownloadRecord(model, id);
      AdDownloadCache.getInstance().putAdModel(linkModel);
      linkModel.setDownloadId(id);
      linkModel.setStartTime(System.currentTimeMillis());
      linkModel.setEndTime(0);
      // Parsed from the config's extra, which resolveDownloadStatus may have replaced with an
      // existing download's settings.
      DownloadSettings settings = DownloadSettings.forJson(taskConfig.getExtra());

      if (!tryOpenInstallPage(taskConfig, settings, id) && model.model.isShowToast()) { //显示toast

        String msg = model.model.getStartToast();
        // Message fallback order: the model's start toast, then a string from the settings, then
        // one of two fixed strings chosen by autoClick.
        if (TextUtils.isEmpty(msg)) {
          msg = settings.getStringOrEmpty($(0, 25, 8212));
        }
        if (TextUtils.isEmpty(msg)) {
          msg = autoClick ? $(25, 42, 8885) : $(68, 73, 5840);
        }

        AdDownloadGlobals.getAppConfig().showToast(2, taskConfig.getContext(), model.model, msg, null, 0);
      }
    }
    return id;
  }

  /**
   * Scans a JSON array from the settings in order; null entries are skipped, and an entry of one
   * particular type bypasses the PackageHelper.isValidEntry environment check that every other
   * entry must pass.
   */
  private static boolean tryOpenInstallPage(DownloadTaskConfig taskConfig,
      @NonNull DownloadSettings settings, int id) {

    JSONArray ar = settings.getJsonArray($(171, 179, 664));
    if (ar != null && ar.length() != 0) {
      int len = ar.length();
      JSONObject matchObj = null;
      for (int i = 0; i < len; i++) {
        JSONObject obj = ar.optJSONObject(i);
        if (obj == null) {
          continue;
        }
        String cfgType = obj.optString($(179, 183, 7149));

        if (!$(183, 189, 3546).equals(cfgType) && !PackageHelper
            .isValidEntry(obj)) { //检查当前config生效环境。
          continue;
        }

        // Four types stop the scan when checkByType reports status 0, two stop it at once, one
        // stops it when checkByDownloader reports 0, and one is kept as the prompt candidate;
        // other types are ignored. A later candidate overwrites an earlier one, so the one used is
        // the last seen before the first stop.
        if (cfgType.equals($(219, 225, 8197)) || cfgType.equals($(225, 231, 9070))
            || cfgType.equals($(231, 237, 1773)) || cfgType.equals($(237, 243, 8935))) {
          if (InstallHelper.checkByType(obj, settings).status == 0) {
            break;
          }
        } else if (cfgType.equals($(243, 249, 9616)) || cfgType.equals($(249, 255, 4601))) {
          break;
        } else if (cfgType.equals($(255, 261, 7264))) {
          if (InstallHelper.checkByDownloader(obj, settings).status == 0) {
            break;
          }
        } else if (cfgType.equals($(261, 267, 1350))) {
          matchObj = obj;
        }
      }

      if (matchObj != null) {
        // optInt yields 0 when the field is absent, so the prompt is tried only when it is
        // explicitly 1, and tryDelayedPrompt's result becomes the return value.
        int enable = matchObj.optInt($(189, 219, 3819));
        if (enable == 1) {
          return InstallHelper.tryDelayedPrompt(DownloadConfig.getAppContext(),
              null, matchObj, id, new AppInfo());
        }
      }
    }

    return false;
  }

  private static int resolveDownloadStatus(DownloadTaskConfig taskConfig, String url) {
    DownloadSettings settings = DownloadSettings.forJson(taskConfig.getExtra());
    JSONObject param = settings.getJsonObject($(73, 85, 2149));
    if (param != null) {
      String version = param.optString($(85, 93, 3359));
      if (!TextUtils.isEmpty(version)) {
        String appName = taskConfig.getAppName();
        // packageName holds a file name here: the config's file path, or a name generated from the
        // URL, app name and notification title.
        String packageName = taskConfig.getFilePath();
        if (TextUtils.isEmpty(packageName)) {
          packageName = DownloadUtils.generateFileName(url, appName, taskConfig.getNotificationTitle(), true);
        }

        // Keeps only the last 255 characters; a 300-character name keeps characters 45 through
        // 299.
        if (packageName.length() > 255) {
          packageName = packageName.substring(packageName.length() - 255);
        }

        if (TextUtils.isEmpty(appName)) {
          appName = packageName;
        }
        String path = taskConfig.getTargetDir();
        if (TextUtils.isEmpty(path)) {
          path = DownloadUtils.getDefaultDir();
        }

        // dest is built before the lookup but used only when the install check below returns 0.
        String dest = path + File.separator + DownloadUtils.getInstallPromptText(appName, settings);

        String mCurDownloadUrl = url;
        DownloadInfo downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(taskConfig.getContext(), mCurDownloadUrl);

        // A redirected existing download is reused: the config takes its save path and, if its
        // settings string parses, its settings; a parse failure is ignored and the status is still
        // 0.
        if (downloadInfo != null && downloadInfo.isSavePathRedirected()) {
          taskConfig.setTargetDir(downloadInfo.getSavePath());
          try {
            taskConfig.setExtra(new JSONObject(downloadInfo.getDownloadSettingString()));
          } catch (Throwable e) {
          }
          return 0;
        } else if (downloadInfo == null && $(93, 132, 2966).equalsIgnoreCase(AppDownloadManager.getInstance()
                .fixFileName(packageName, taskConfig.getNotificationTitle()))) {
          int installStatus = InstallHelper.getInstallErrorCode(settings);
          if (installStatus == 0) {
            taskConfig.setTargetDir(dest);
          }
          return installStatus;
        }

        // 8 when a download for this URL exists but was not redirected, 9 when none exists and the
        // name did not match.
        if (downloadInfo != null) {
          return 8;
        } else {
          return 9;
        }
      }
    }
    return -1;
  }

  /**
   * The installed flag is checked only when a per-id setting, which defaults to 1, is greater than
   * 1.
   */
  private static DownloadAdInfo createDownloadRecord(
      AdDownloadBundle model, int id) {
      DownloadAdInfo linkModel = new DownloadAdInfo(model.model, model.eventConfig, model.controller, id);
    DownloadSettings settings = DownloadSettings.getById(id);
    if (settings.getInt($(132, 150, 2986), 1) > 1) {
      try {
        String pkgName = model.model.getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
          // getPackageInfo throws NameNotFoundException for a package that is not installed; the
          // catch absorbs that and any other failure, leaving the flag as the constructor set it.
          linkModel.setAppInstalled(
            AdDownloadGlobals.getContext().getPackageManager().getPackageInfo(pkgName, 0) != null);
        }
      } catch (Throwable e) {
      }
    }
    return linkModel;
  }

  /**
   * downloadModel must not be null, since isAd is called before any type check; the result
   * requires the ad flag, the AdDownloadModel type and model type 1.
   */
  public static boolean isAdDownloadModel(DownloadModel downloadModel) {
    return downloadModel.isAd() && downloadModel instanceof AdDownloadModel
        && downloadModel.getModelType() == 1;
  }

  public static boolean isSecondaryModelType(DownloadModel downloadModel) {
    return downloadModel != null && downloadModel.getModelType() == 2;
  }

  /**
   * Returns one named string field of the extra JSON, or null when the info is null, the extra is
   * empty, the field is missing or the JSON does not parse.
   */
  public static String getExtraString(DownloadInfo downloadInfo) {
    try {
      if (downloadInfo != null) {
        String extra = downloadInfo.getExtra();
        if (!TextUtils.isEmpty(extra)) {
          return new JSONObject(extra).optString($(150, 171, 8932), null);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Status 1 counts as both pending and active; 2 is only pending and 0 only active.
   */
  public static boolean isPendingStatus(int status) {
    return status == 2 ||
        status == 1;
  }

  public static boolean isActiveStatus(int status) {
    return status == 0 ||
        status == 1;
  }

  // 解码字符串
  private static String $(int start, int end, int key) {
    // Output length is end - start, with start inclusive and end exclusive; each char is the short
    // at that index XORed with key.
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) ($[start + i] ^ key);
    }
    return new String(chars);
  }
}
