/*
 * Builds and creates storage directories for plugins under the app's internal files directory and
 * its external files area. Plugin paths come from resolveDir. It lazily sets up a plugins root,
 * appends each non-empty segment (an id, a decoded prefix plus a version, and optionally a decoded
 * subfolder) and creates the result with mkdirs. The download and lib directories are cached in
 * static fields on first use. Each getter returns a path string, or null where no directory could
 * be resolved.
 */
package com.bytedance.pangle.abi;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.pangle.GlobalParam;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.ZeusConstants;

import java.io.File;

public final class PluginDirs {
    /**
     * With an empty or null id this returns the plugins root itself, because resolveDir skips
     * empty segments.
     */
    public static String getDir(String id) {
        return resolveDir(id);
    }

    /**
     * For id "p" and version 3, this gives root/p/, then the decoded prefix followed by 3, then
     * the decoded subfolder, with every level created.
     */
    public static String getPluginDirWithVersion(String id, int version) {
        return resolveDir(id, decodeString(59, 67, 1008)  + version,decodeString
                (67, 70,
                4046));
    }

    /**
     * Only the parent directory is created here. The returned file path itself is not made.
     */
    public static String getFilePath(String id, int version) {
        String pluginDirPath = resolveDir(id, decodeString(10, 18, 1331) + version,decodeString(18, 21, 
                4929));
        return new File(pluginDirPath, decodeString(21, 31, 9637)).getPath();
    }

    public static String getDirWithVersion(String id, int version) {
        return resolveDir(id, decodeString(1, 9, 4241)+ version);
    }

    public static String getDownloadDir2() {
        Context app = Zeus.getAppApplication();
        // The first resolved directory is cached, so later changes to GlobalParam's download dir
        // are not picked up.
        if (downloadDir == null) {
            downloadDir = GlobalParam.getInstance().getDownloadDir();
            if (null == downloadDir) {
                downloadDir = new File(app.getFilesDir(),decodeString(0, 1, 928) + ZeusConstants.BASE_LIB_NAME + ZeusConstants.DOWNLOAD_DIR_SUFFIX);
            }
        }
        return ensureDir(downloadDir);
    }

    public static String getLibDir() {
        Context app = Zeus.getAppApplication();
        if (baseLibDir == null) {
            baseLibDir = new File(app.getFilesDir(),decodeString(9, 10, 7079) + ZeusConstants.BASE_LIB_NAME + ZeusConstants.LIB_DIR_SUFFIX);
        }
        return ensureDir(baseLibDir);
    }

    public static String getLibDirWithVersion(String id, int version) {
        return resolveDir(id, decodeString(39, 47, 2153) + version, decodeString(47, 59, 9740));
    }

    // Builds a path below the plugins root, skipping empty segments, and creates it.
    private static String resolveDir(String... ids) {
        // The root is set up once. Later calls skip this step, but the final ensureDir creates any
        // missing parents, the root included.
        if (filesDir == null) {
            filesDir = new File(Zeus.getAppApplication().getFilesDir(), ZeusConstants.BASE_LIB_NAME + ZeusConstants.PLUGINS_DIR_SUFFIX);
            ensureDir(filesDir);
        }

        File dir = filesDir;

        if (ids.length > 0) {
            for (String id : ids) {
                // TextUtils.isEmpty covers both null and "", so ids ("a", "", "b") give root/a/b
                // with no empty level.
                if (!TextUtils.isEmpty(id)) {
                    dir = new File(dir, id);
                }

            }
        }

        return ensureDir(dir);
    }

    private static String ensureDir(File dir) {
        if (dir != null) {
            if (!dir.exists()) {
                // The result of mkdirs is ignored, so the path is returned even if creation
                // failed.
                dir.mkdirs();
            }
            return dir.getPath();
        } else {
            return null;
        }
    }

    public static String getExternalLibDir() {
        Context app = Zeus.getAppApplication();
        String externalDir = null;
        try {
            // External storage is used only when its state equals a decoded state name. Otherwise,
            // when getExternalFilesDir returns null, or on any exception, the method returns null.
            if (decodeString(31, 38, 8904).equals(Environment.getExternalStorageState())) {
                File filesDir = app.getExternalFilesDir(decodeString(38, 39, 2575)
                        + ZeusConstants.BASE_LIB_NAME + ZeusConstants.DOWNLOAD_DIR_SUFFIX);
                if (filesDir != null) {
                    return ensureDir(filesDir);
                } else {
                    return externalDir;
                }
            } else {
                return externalDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return externalDir;
        }
    }

    /**
     * XOR-decodes encodedChars[start, end) with key into end minus start characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] charsArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charsArray[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(charsArray);
    }

    private static short[] encodedChars = {910, 4327, 4340, 4323, 4322, 4344, 4350, 4351, 4284, 7049, 1349, 1366, 1345, 1344, 1370, 1372, 1373, 1310, 4896, 4913, 4906, 9671, 9668, 9686, 9664, 9608, 9620, 9611, 9668, 9685, 9678, 8869, 8871, 8893, 8870, 8892, 8877, 8876, 2593, 2079, 2060, 2075, 2074, 2048, 2054, 2055, 2116, 9832, 9837, 9824, 9850, 9829, 9831, 9761, 9839, 9837, 9839, 9828, 9833, 902, 917, 898, 899, 921, 927, 926, 989, 4002, 4007, 4012};
    private static File filesDir = null;
    private static File downloadDir = null;
    private static File baseLibDir = null;
}
