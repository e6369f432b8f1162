package com.efs.sdk.base.core.controller;

/**
 * The reporter's entry: its caller fills a GlobalEnvStruct and hands it to init.
 */
public final class ControllerCenter {

    private static volatile GlobalEnvStruct globalEnvStruct = new GlobalEnvStruct();

    private ControllerCenter() {
    }

    public static GlobalEnvStruct getGlobalEnvStruct() {
        return globalEnvStruct;
    }

    public static void init(GlobalEnvStruct env) {
        globalEnvStruct = env;
    }
}
