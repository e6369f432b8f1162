package com.umeng.cconfig.model;

/**
 * An event that EnvelopeBuilder wraps in an envelope: type and subtype are numbers in text form,
 * label and detail go out as given.
 */
public final class ActivityWatcher {
    /**
     * A number in text form, like subtype; nothing here checks it.
     */
    public String type;
    public String subtype;
    public String label;
    public String detail;
}
