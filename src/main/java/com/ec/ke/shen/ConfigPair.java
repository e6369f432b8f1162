package com.ec.ke.shen;

/**
 * A plug-in's name (primary) and version (secondary).
 */
public class ConfigPair {
    private String primary;
    private String secondary;

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
}
