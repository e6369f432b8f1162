package com.efs.sdk.base.core.model;

import com.efs.sdk.base.http.HttpResponse;

/**
 * Where a packet stands in the chain.
 */
public final class PacketState {

    /** To be uploaded (rather than cached). */
    public boolean sent;
    /** Sent as soon as it is made, not from the store. */
    public boolean realtime;
    /** Subject to the upload quotas. */
    public boolean limited;
    /** The upload's answer. */
    public HttpResponse response;
}
