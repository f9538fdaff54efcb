package com.melravo.sdk.common;

import java.util.Locale;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * A duration in milliseconds as seconds with three decimals, e.g. 1234 gives "1.234s".
     */
    public static String formatDuration(Locale locale, long ms) {
        return String.format(locale, "%.3fs", ms / 1000.0);
    }
}
