package com.uc.crashsdk.export;

/**
 * The host app's version as the crash SDK reports it. Blank fields fall back to the app's own
 * version, a fixed sub-version and the APK's CRC (CrashConfigManager.getVersion and the getters
 * beside it).
 */
public class VersionInfo {
    public String mVersion;
    public String mSubVersion;
    public String mBuildId;

    public VersionInfo() {
    }

    /**
     * Copies the three references; a null other throws NullPointerException.
     */
    public VersionInfo(VersionInfo other) {
        mVersion = other.mVersion;
        mSubVersion = other.mSubVersion;
        mBuildId = other.mBuildId;
    }
}
