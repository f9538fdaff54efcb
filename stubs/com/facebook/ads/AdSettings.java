package com.facebook.ads;

import android.content.Context;

/** Stand-in for Audience Network's AdSettings (ad service): it takes the data processing options. */
public final class AdSettings {

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }
}
