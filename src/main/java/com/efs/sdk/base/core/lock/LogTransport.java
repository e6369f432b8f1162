package com.efs.sdk.base.core.lock;

import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.http.HttpResponse;

/**
 * Uploads one packet: its body, or its stored file (deleted after a successful upload when
 * deleteOnSuccess).
 */
public interface LogTransport {

    /**
     * With deleteOnSuccess false the stored file stays after a successful upload.
     */
    HttpResponse send(LogPacket packet, boolean deleteOnSuccess);
}
