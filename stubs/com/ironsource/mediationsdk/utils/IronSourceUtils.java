package com.ironsource.mediationsdk.utils;

/** Stand-in for ironSource's IronSourceUtils (ad service): its version. */
public final class IronSourceUtils {

    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "7.3.1";
    }
}
