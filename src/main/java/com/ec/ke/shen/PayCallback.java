package com.ec.ke.shen;

/**
 * Payment result. Success carries no data, and failure carries a message.
 */
public interface PayCallback {
    void onSuccess();

    void onFailure(String message);
}
