package com.efs.sdk.base.core.stat;

/**
 * Carries the reporter's stat events.
 */
public final class StatTransport {

    public void send(StatEvent event) {
    }
}
