/*
 * Four levels tied to Android log priorities; for example Warning carries Log.WARN, 5, the number
 * a Unity-side logger receives.
 */
package com.melravo.sdk.mediation;

import android.util.Log;

import com.melravo.sdk.common.Proguard;

/**
 * Log levels, valued as Android's log priorities.
 */
public enum ClientLoggerLogLevel implements Proguard.Keep {
    Debug(Log.DEBUG),
    Info(Log.INFO),
    Warning(Log.WARN),
    Error(Log.ERROR);

    private final int value;

    ClientLoggerLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
