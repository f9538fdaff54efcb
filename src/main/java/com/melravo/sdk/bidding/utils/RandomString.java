package com.melravo.sdk.bidding.utils;

import java.util.UUID;

public final class RandomString {

    private RandomString() {
    }

    /**
     * A new random id of 32 hexadecimal digits.
     */
    public static String get() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
