package com.ogury.core;

/** Stand-in for Ogury's OguryError (ad service): a code and its message. */
public class OguryError extends Exception {

    public static final int NO_FILL = 2008;

    private final int errorCode;

    public OguryError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
