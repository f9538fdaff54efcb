package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * The app's logger: every SDK log line is handed to it.
 */
public interface ClientLogger extends Proguard.Keep {
    void log(ClientLoggerLogLevel level, String tag, String message, Throwable t);
}
