package com.ec.union.testad;

/**
 * The tests' RewardVideo ad; it behaves as Interstitial.
 */
public class RewardVideo extends Interstitial {
}
