package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

/**
 * Unity-side logger. The level arrives as ClientLoggerLogLevel's value and the exception as text
 * (empty when there is none).
 */
public interface PamUnityPluginClientLogger extends Proguard.Keep {
    void log(int logLevel, String tag, String message, String exceptionDetails);
}
