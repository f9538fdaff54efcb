package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveErrorCode (ad service). */
public enum InneractiveErrorCode {
    LOAD_TIMEOUT,
    CANCELLED,
    CONNECTION_ERROR,
    CONNECTION_TIMEOUT,
    SPOT_DISABLED,
    SERVER_INVALID_RESPONSE,
    NO_FILL,
    SERVER_INTERNAL_ERROR,
    ERROR_CONFIGURATION_NO_SUCH_SPOT,
    ERROR_CONFIGURATION_MISMATCH
}
