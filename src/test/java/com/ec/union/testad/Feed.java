package com.ec.union.testad;

/**
 * The tests' Feed ad; it behaves as Interstitial.
 */
public class Feed extends Interstitial {
}
