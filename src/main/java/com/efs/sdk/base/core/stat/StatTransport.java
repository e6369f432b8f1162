package com.efs.sdk.base.core.stat;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.lock.LogSender;
import com.efs.sdk.base.core.lock.LogTransport;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.http.HttpResponse;

/**
 * Carries the reporter's stat events: into the log chain as logs of the stat type, and, once
 * stored, to the log server, the reporter's only server.
 */
public final class StatTransport implements LogTransport {

    public void send(StatEvent event) {
        // The event goes through the log chain like any other log. It is cached there and uploaded
        // later, not sent here.
        ControllerCenter.send(event);
    }

    @Override
    public HttpResponse send(LogPacket packet, boolean deleteOnSuccess) {
        // Stored stat packets are uploaded by the same default transport as every other log.
        return LogSender.getInstance().defaultTransport.send(packet, deleteOnSuccess);
    }
}
