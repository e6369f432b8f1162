/*
 * Base of a singly linked handler chain. Each handler works in handle and calls forward to pass
 * the packet on to next; a null next ends the chain.
 */
package com.efs.sdk.base.core.chain.handler;

import com.efs.sdk.base.core.model.LogPacket;

/**
 * 日志处理器基类
 */
public abstract class LogHandler {

    /**
     * 由子类实现，处理 packet
     */
    public abstract void handle(LogPacket packet);
    public LogHandler next;

    final void forward(LogPacket packet) {
        if (this.next != null) {
            this.next.handle(packet);
        }
    }

}
