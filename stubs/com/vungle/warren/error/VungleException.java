package com.vungle.warren.error;

/** Stand-in for Vungle's VungleException (ad service): an error code and its message. */
public class VungleException extends Exception {

    public static final int NO_SERVE = 1;
    public static final int AD_UNABLE_TO_PLAY = 10;

    private final int exceptionCode;

    public VungleException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
