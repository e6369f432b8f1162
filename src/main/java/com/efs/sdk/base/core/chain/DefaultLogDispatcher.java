package com.efs.sdk.base.core.chain;

import com.efs.sdk.base.core.chain.handler.CompressHandler;
import com.efs.sdk.base.core.chain.handler.EncryptHandler;
import com.efs.sdk.base.core.chain.handler.HttpHandler;
import com.efs.sdk.base.core.chain.handler.LogHandler;
import com.efs.sdk.base.core.chain.handler.WaStatHandler;

/**
 * The reporter's chain: compress, encrypt, upload (packets to send now), cache (the others).
 */
public final class DefaultLogDispatcher extends LogDispatcher {

    @Override
    public LogHandler createHandler() {
        // Compression runs before encryption, since encrypted bytes no longer compress; the upload
        // needs the encrypted body.
        LogHandler compress = new CompressHandler();
        LogHandler encrypt = new EncryptHandler();
        LogHandler http = new HttpHandler();
        compress.next = encrypt;
        encrypt.next = http;
        // WaStatHandler ends the chain after the upload.
        http.next = new WaStatHandler();
        return compress;
    }
}
