package com.efs.sdk.base.processor.action;

/**
 * Encrypts log bodies with the reporter's secret; null means the data could not be processed.
 */
public interface ILogEncryptAction {

    byte[] encrypt(String key, byte[] data);

    /**
     * Must undo encrypt when given the same key.
     */
    byte[] decrypt(String key, byte[] data);

    /**
     * The encryptMode a packet gets once encrypted.
     */
    int getDeVal();
}
