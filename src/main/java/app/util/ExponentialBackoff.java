/*
 * Tracks retry timing: each recorded failure sets the next attempt to the failure time plus a
 * delay. The delay starts at initialDelay and doubles up to maxDelay, and reset() returns the
 * tracker to the ready state.
 */
package app.util;

public class ExponentialBackoff {
    // seconds
    private final long initialDelay;
    private final long maxDelay;

    // delay in seconds, failure time in milliseconds
    private long currentDelay;
    private long lastFailureTime;

    public ExponentialBackoff(int initialDelay, int maxDelay) {
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = 0;
    }

    public boolean isReady() {
        return System.currentTimeMillis() >= getNextAttemptTime();
    }

    public long getNextAttemptTime() {
        // The delay is kept in seconds and converted to milliseconds here; before any failure both
        // fields are 0, so isReady is true at once.
        return lastFailureTime + currentDelay * 1000;
    }

    public long getRemainingTime() {
        return Math.max(0, getNextAttemptTime() - System.currentTimeMillis());
    }

    public void recordFailure() {
        lastFailureTime = System.currentTimeMillis();
        if (currentDelay == 0) {
            currentDelay = initialDelay;
        } else {
            if (currentDelay < maxDelay) {
                // With initialDelay 2 and maxDelay 10, successive failures give delays of 2, 4, 8,
                // 10, 10.
                currentDelay = currentDelay * 2;
                if (currentDelay < 0) { // overflow
                    currentDelay = maxDelay;
                } else {
                    currentDelay = Math.min(currentDelay, maxDelay);
                }
            }
        }
    }

    public void reset() {
        currentDelay = 0;
        lastFailureTime = 0;
    }
}
