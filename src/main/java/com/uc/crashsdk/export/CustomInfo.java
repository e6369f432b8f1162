package com.uc.crashsdk.export;

import java.lang.reflect.Field;

/**
 * The host app's settings for the crash SDK (CrashConfigManager.setConfig and updateCustomInfo).
 * The two folder names are the tag files' and the crash logs' folders under the app's data dir,
 * and must differ; every other field starts at Java's default.
 */
public class CustomInfo {
    public String mAppId;
    public String mUserId;
    public String mChannel;
    /**
     * Must stay different from mCrashLogsFolderName.
     */
    public String mTagFilesFolderName = "crashsdk_tags";
    public String mCrashLogsFolderName = "crashsdk_logs";
    public String mLogsBackupPathName;
    public String mJavaCrashLogFileName;
    public String mNativeCrashLogFileName;
    public String mUnexpCrashLogFileName;
    public String mZippedLogExtension;
    public boolean mDebug;
    public boolean mPrintStackInfos;
    public boolean mBackupLogs;
    public boolean mZipLog;
    public boolean mEncryptLog;
    public boolean mSyncUploadLogs;
    public boolean mSyncUploadSetupCrashLogs;
    public boolean mOmitJavaCrash;
    public boolean mOmitNativeCrash;
    public boolean mCallJavaDefaultHandler;
    public boolean mCallNativeDefaultHandler;
    public boolean mDumpUserSolibBuildId;
    public boolean mDumpHprofDataForJavaOOM;
    public boolean mRenameFileToDefaultName;
    public boolean mAutoDeleteOldVersionStats;
    public boolean mDisableSignals;
    public boolean mDisableBackgroundSignals;
    public boolean mEnableStatReport;
    public boolean mEnableCrpStat;
    public boolean mEnableStatToWPKDirect;
    public boolean mIsInternational;
    public boolean mAutoDetectLifeCycle;
    public boolean mMonitorBattery;
    public boolean mAddPvForNewDay;
    public boolean mEnableMemoryGroup;
    public boolean mEnableLibcMallocDetail;
    public int mMaxBuiltinLogFilesCount;
    public int mMaxCustomLogFilesCount;
    public int mMaxUploadBuiltinLogCountPerDay;
    public int mMaxUploadCustomLogCountPerDay;
    public int mMaxCustomLogCountPerTypePerDay;
    public int mMaxAnrLogCountPerProcess;
    public int mMaxJavaLogcatLineCount;
    public int mMaxNativeLogcatLineCount;
    public int mMaxUnexpLogcatLineCount;
    public int mMaxAnrLogcatLineCount;
    public int mAnrTraceStrategy;
    public int mCrashRestartInterval;
    public int mFdDumpMinLimit;
    public int mThreadsDumpMinLimit;
    public int mInfoUpdateInterval;
    public int mInfoSaveFrequency;
    public int mReservedJavaFileHandleCount;
    public int mReservedNativeFileHandleCount;
    public int mUnexpDelayMillSeconds;
    public int mUnexpSubTypes;
    public int mLogMaxBytesLimit;
    public int mLogMaxUploadBytesLimit;
    public int mLibcMallocDetailConfig;
    public long mMaxUploadBytesPerDay;
    public long mReservedNativeMemoryBytes;

    public CustomInfo() {
    }

    /** Copies every public field of other. */
    public CustomInfo(CustomInfo other) {
        try {
            // getFields lists public fields only, so a new public field is copied without touching
            // this constructor, and a non-public one is not copied. The copy is shallow: the
            // Strings are shared.
            for (Field field : CustomInfo.class.getFields()) {
                // A null other throws NullPointerException here.
                field.set(this, field.get(other));
            }
        } catch (IllegalAccessException e) {
            // Field.set only throws this for a public field made final, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
