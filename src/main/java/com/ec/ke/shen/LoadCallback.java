package com.ec.ke.shen;

import java.util.ArrayList;

/**
 * Hears a list of strings on success, or a failure message on failure.
 */
public interface LoadCallback {
    void onSuccess(ArrayList<String> list);

    void onFailure(String message);
}
