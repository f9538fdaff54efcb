package com.ogury.sdk;

/** Stand-in for Ogury's Ogury (ad service): starting it succeeds. */
public final class Ogury {

    private static volatile boolean started;

    private Ogury() {
    }

    public static String getSdkVersion() {
        return "5.5.0";
    }

    public static void start(OguryConfiguration configuration) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
