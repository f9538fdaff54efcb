package com.vungle.warren;

/** Stand-in for Vungle's BuildConfig (ad service): its version. */
public final class BuildConfig {
    public static final String VERSION_NAME = "6.12.1";
}
