package com.identify.api;

/**
 * A verified identity, with the age the server gives for it.
 */
public class SuccessResult {
    public int age;

    /**
     * Keeps the age as given, with no range check.
     */
    public SuccessResult(int age) {
        this.age = age;
    }
}
