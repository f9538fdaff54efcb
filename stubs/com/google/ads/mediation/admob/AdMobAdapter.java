package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads' AdMobAdapter (ad service): it keys the AdMob extras of a request. */
public final class AdMobAdapter {
}
