/*
 * Load-phase timeout: if it is not cancelled within one minute after start, it reports a load
 * failure with AdError.TIMEOUT to the wrapped listener.
 */
package app.timeout;

import com.melravo.sdk.mediation.AdError;

import ads.AdListener;

public class LoadTimeoutHelper extends TimeoutHelper {

    private final AdListener listener;
    private Runnable timeoutTask;

    public LoadTimeoutHelper(AdListener listener) {
        this.listener = listener;
    }

    private void notifyTimeout() {
        listener.onLoadFailed("LOAD OPERATION FAILED. TIMEOUT TRIGGERED BY OCTOPUS HELPER", AdError.TIMEOUT);
    }

    @Override
    protected Runnable createTimeoutTask() {
        // Created lazily and cached, so every run reuses the same Runnable.
        if (timeoutTask == null) {
            timeoutTask = () -> notifyTimeout();
        }
        return timeoutTask;
    }

    @Override
    protected long getTimeoutMillis() {
        // 1 × 60 × 1000 = 60,000 ms.
        return 1 * 60/*minute*/ * 1000L;
    }
}
