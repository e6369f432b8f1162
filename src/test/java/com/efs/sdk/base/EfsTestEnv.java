package com.efs.sdk.base;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.controller.GlobalEnvStruct;

import org.robolectric.RuntimeEnvironment;

/** The reporter's settings as its caller would give them, for the tests. */
public final class EfsTestEnv {
    public static final String APP_ID = "test-app";
    public static final String SECRET = "0123456789abcdef";
    public static final String UID = "user-1";

    public static GlobalEnvStruct settings() {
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
