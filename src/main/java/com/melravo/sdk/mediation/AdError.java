package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Why an ad failed to load or show; its name reaches the app.
 */
public enum AdError implements Proguard.Keep {
    NO_FILL,
    NETWORK_ERROR,
    SERVER_ERROR,
    INTERNAL_ERROR,
    INVALID_REQUEST,
    LOAD_TOO_FREQUENTLY,
    TIMEOUT,
    NOT_CONFIGURED,
    SHOW_FAILED,
    DISABLED,
    UNKNOWN
}
