package com.ec.ke.shen;

import java.util.List;

/**
 * The settings file: one payload per plug-in Entry to create at start.
 */
public class CodeInfo {
    /**
     * Each payload is one Entry to create, in the order of the file.
     */
    private List<EncodedPayload> payloads;

    public List<EncodedPayload> getPayloads() {
        return payloads;
    }
}
