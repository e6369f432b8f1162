package com.ec.ke.shen;

/**
 * The ad server's answer to a report or prepay request.
 */
public class PayloadResponse {
    private PayPayload payload;

    public PayPayload getPayload() {
        return payload;
    }
}
