package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdError (ad service): a code and its message. */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
