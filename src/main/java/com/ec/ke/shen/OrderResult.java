package com.ec.ke.shen;

public class OrderResult {
    private OrderData data;

    /**
     * Null when the answer carried no data; check it before calling getLastId.
     */
    public OrderData getData() {
        return data;
    }
}
