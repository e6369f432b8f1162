package com.ec.union.testad;

/**
 * The tests' Banner ad; it behaves as Interstitial.
 */
public class Banner extends Interstitial {
}
