package com.identify.api;

/**
 * Result of the identity check started by BbIdentifySdk.doVerifiedUser.
 */
public interface IdentifyListener {
    /**
     * Gets the age of a verified identity; a refused one goes to onFailure instead.
     */
    void onSuccess(SuccessResult successResult);

    void onFailure(FailResult failResult);
}
