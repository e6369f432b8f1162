package com.efs.sdk.base;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.controller.GlobalEnvStruct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The reporter's settings as its caller would give them, for the tests. */
public final class EfsTestEnv {
    public static final String APP_ID = "test-app";
    public static final String SECRET = "0123456789abcdef";
    public static final String UID = "user-1";

    /** Settings with an app whose files folder has room (Robolectric's file systems have none). */
    public static GlobalEnvStruct settings() {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        GlobalEnvStruct env = new GlobalEnvStruct();
        env.mAppContext = RuntimeEnvironment.getApplication();
        env.mAppid = APP_ID;
        env.mSecret = SECRET;
        env.mUid = UID;
        return env;
    }

    public static GlobalEnvStruct init() {
        GlobalEnvStruct env = settings();
        ControllerCenter.init(env);
        return env;
    }
}
