package com.ec.union.testad;

/**
 * The tests' FullVideo ad; it behaves as Interstitial.
 */
public class FullVideo extends Interstitial {
}
