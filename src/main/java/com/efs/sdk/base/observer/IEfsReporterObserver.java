package com.efs.sdk.base.observer;

/**
 * Told each time a newer config is put in force.
 */
public interface IEfsReporterObserver {

    /**
     * No values are passed; read the config again to see what changed.
     */
    void onConfigChange();
}
