package com.ironsource.mediationsdk.logger;

/** Stand-in for ironSource's IronSourceError (ad service): a code and its message. */
public class IronSourceError {

    /**
     * Only these two codes are defined here, while ironSource's IronSourceError defines many more.
     */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    public static final int ERROR_CODE_SHOW_FAILED = 1022;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
