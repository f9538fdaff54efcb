/*
 * Measures wall-clock time from creation until stop() and prints it with its name through
 * TimeUtil.formatDuration. The start time is taken in the constructor, and stop() must be called
 * before toString() for the reported value to be the elapsed time.
 */
package app.util;

import com.melravo.sdk.common.TimeUtil;

import java.util.Locale;

public class DurationTimer {
    private String name;
    private long startTime;
    private long endTime;

    private DurationTimer(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public static DurationTimer create(String name) {
        return new DurationTimer(name);
    }

    public static DurationTimer createDefault() {
        return create("duration");
    }

    public @Override String toString() {
        long timeMs = endTime - startTime;
        return String.format(Locale.US,
                "Total %s {%s} ",
                name, TimeUtil.formatDuration(Locale.US, timeMs));
    }

    public DurationTimer stop() {
        this.endTime = System.currentTimeMillis();
        return this;
    }
}
