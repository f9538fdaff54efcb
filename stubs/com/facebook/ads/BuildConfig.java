package com.facebook.ads;

/** Stand-in for Audience Network's BuildConfig (ad service): its version. */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.14.0";
}
