package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdFormat (ad service). */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
