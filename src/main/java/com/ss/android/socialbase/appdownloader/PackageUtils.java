/*
 * Reads facts about an installed package through the PackageManager of the global application
 * context from DownloadConfig. getAppInfo fetches the PackageInfo and hands it to buildAppInfo,
 * which copies the package name, loaded label and icon, source path, version name and code, and
 * the system flag into an AppInfo. getAppInfo returns null when the package manager is null or the
 * package is not installed. getVersionCode skips the lookup for blank names and yields -1 when
 * there is no code to report. AppInfo is a mutable holder whose toString joins fixed labels,
 * decoded from its own table, with each field.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

/**
 * 处理跟包相关的工具类
 */
public final class PackageUtils {

    public static AppInfo getAppInfo(String packageName) {
        // Stays null when the package manager is null or the package is not found, so callers must
        // check the result.
        AppInfo appInfo = null;
        try {
            PackageManager packageManager = DownloadConfig.getAppContext().getPackageManager();
            if (packageManager != null) {
                // Flags 0 asks for the basic PackageInfo only; the NameNotFoundException thrown
                // for an unknown package is caught below.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                appInfo = buildAppInfo(packageManager, packageInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static int getVersionCode(String packageName) {
        // -1 marks both a blank name and a package that is not installed.
        int versionCode = -1;
        // A null, empty or whitespace-only name returns -1 without asking the package manager.
        if (!isBlank(packageName)) {
            try {
                PackageManager packageManager = DownloadConfig.getAppContext().getPackageManager();
                PackageInfo localPackageInfo = packageManager.getPackageInfo(packageName, 0);
                if (localPackageInfo != null) {
                    versionCode = localPackageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    private static AppInfo buildAppInfo(PackageManager packageManager, PackageInfo packageInfo) {
        // With no PackageInfo there is nothing to copy, so the caller gets null.
        if (packageInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String packageName = packageInfo.packageName;
        // loadLabel returns a CharSequence, which is turned into a String here; loadIcon loads the
        // package's drawable.
        String label = applicationInfo.loadLabel(packageManager).toString();
        Drawable icon = applicationInfo.loadIcon(packageManager);
        String sourceDir = applicationInfo.sourceDir;
        String versionName = packageInfo.versionName;
        int versionCode = packageInfo.versionCode;
        // True when the FLAG_SYSTEM bit is set in the application flags, as for apps installed in
        // the system image.
        boolean systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        return new AppInfo(packageName, label, icon, sourceDir, versionName, versionCode, systemApp);
    }

    /**
     * Treats null as blank and otherwise reports whether every char is whitespace: null, an empty
     * string and a string of spaces and tabs are blank, while " a" is not.
     */
    private static boolean isBlank(String value) {
        if (value != null) {
            int strLen = value.length();
            for (int i = 0; i < strLen; i++) {
                // The first char that is not whitespace ends the scan with false.
                if (!Character.isWhitespace(value.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static class AppInfo {

        /**
         * Read only through this class's decodeString; toString uses all 98 entries as eight
         * consecutive slices, each decoded with its own key.
         */
        private static short[] encodedChars = {23986, 24003, 24041, 24041, 23993, 23970, 23982, 24041, 23975, 23976,
                23972, 23980, 24051, 24041, 20105, 20131, 20131, 20194, 20211, 20211, 20131, 20202, 20192, 20204, 20205,
                20153, 20131, 29650, 29688, 29688, 29625, 29608, 29608, 29688, 29622, 29625, 29621, 29629, 29666, 29688,
                17975, 17949, 17949, 18012, 17997, 17997, 17949, 17997, 18012, 17993, 18005, 17927, 17949, 21136, 21178,
                21178, 21243, 21226, 21226, 21178, 21228, 21178, 21236, 21243, 21239, 21247, 21152, 21178, 19316, 19294,
                19294, 19231, 19214, 19214, 19294, 19208, 19294, 19229, 19217, 19226, 19227, 19268, 19294, 20773, 20751,
                20751, 20806, 20828, 20751, 20828, 20822, 20828, 20827, 20810, 20802, 20757, 20751, 23947};

        private Drawable icon;
        private String label;
        private String packageName;
        private String sourceDir;
        private int versionCode;
        private String versionName;
        private boolean systemApp;

        /**
         * Fills each field through its public setter rather than by direct assignment, so any
         * logic later put in a setter also applies at construction.
         */
        public AppInfo(String packageName, String label, Drawable icon, String sourceDir,
                String versionName, int versionCode, boolean systemApp) {
            setLabel(label);
            setIcon(icon);
            setPackageName(packageName);
            setSourceDir(sourceDir);
            setVersionName(versionName);
            setVersionCode(versionCode);
            setSystemApp(systemApp);
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public boolean isSystemApp() {
            return systemApp;
        }

        public void setSystemApp(boolean systemApp) {
            this.systemApp = systemApp;
        }

        public void setSourceDir(String sourceDir) {
            this.sourceDir = sourceDir;
        }

        public String getSourceDir() {
            return sourceDir;
        }

        @Override
        public String toString() {
            // Joins eight decoded labels (slices 0-14, 14-27, 27-40, 40-53, 53-68, 68-83, 83-97
            // and 97-98) with the seven field values. Concatenation prints a null field as null
            // and prints the icon through its own toString.
            return decodeString(0, 14, 24009) + getPackageName()
                    + decodeString(14, 27, 20099) + getIcon()
                    + decodeString(27, 40, 29656) + getLabel()
                    + decodeString(40, 53, 17981) + getSourceDir()
                    + decodeString(53, 68, 21146) + getVersionName()
                    + decodeString(68, 83, 19326) + getVersionCode()
                    + decodeString(83, 97, 20783) + isSystemApp()
                    + decodeString(97, 98, 24054);
        }

        /**
         * Decodes an XOR-masked slice of {@link #encodedChars}.
         */
        private static String decodeString(int start, int end, int key) {
            // Output char i is entry start + i XORed with the key and cut to 16 bits. The bounds
            // must fit inside the 98-entry table, or the allocation or the read throws.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedChars[start + index] ^ key);
            }
            return new String(chars);
        }
    }

}
