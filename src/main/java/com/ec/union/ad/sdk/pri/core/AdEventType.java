package com.ec.union.ad.sdk.pri.core;

/**
 * The ad events that EventHook forwards and reports; getEventName() is the name reported.
 */
public enum AdEventType {
    READY("ready"),
    SHOW("show"),
    CLICK("click"),
    DISMISS("dismiss"),
    FAILED("failed"),
    REWARD("reward"),
    DATA("data");

    /**
     * The reported name; renaming the constant leaves it unchanged.
     */
    private final String eventName;

    AdEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
