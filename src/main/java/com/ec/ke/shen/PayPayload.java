package com.ec.ke.shen;

public class PayPayload {
    private String link;

    /**
     * Null unless reflective mapping filled it; nothing in this class sets it.
     */
    public String getLink() {
        return link;
    }
}
