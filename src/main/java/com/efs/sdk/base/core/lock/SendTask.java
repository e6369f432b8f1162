/*
 * Runs on an executor thread and sends one packet through its transport, then reports the outcome
 * to LogSender by id: 0 on success, otherwise the HTTP code.
 */
package com.efs.sdk.base.core.lock;

import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.http.HttpResponse;

/**
 * 发送类
 */
public final class SendTask implements Runnable {

    /**
     * 日志记录
     */
    private LogPacket log;

    /**
     * 发送接口
     */
    private LogTransport transport;

    /**
     * 回溯ID
     */
    private String id;

    @Override
    public final void run() {
        HttpResponse response;
        if (log != null && transport != null) {
            response = transport.send(log, true);
        } else {
            // Missing packet or transport reports a default HttpResponse instead of sending.
            response = new HttpResponse();
        }
        LogSender.getInstance().enqueue(id,
                response.succ ? 0 : response.getHttpCode());
        id = null;
        transport = null;
    }

    public SendTask(LogPacket log, LogTransport transport, String uuid) {
        this.log = log;
        this.transport = transport;
        this.id = uuid;
    }
}
