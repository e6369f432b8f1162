package com.ec.union.testad;

/**
 * The tests' splash ad; it behaves as Interstitial.
 */
public class Splash extends Interstitial {
}
