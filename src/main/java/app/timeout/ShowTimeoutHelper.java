/*
 * Show-phase timeout: if it is not cancelled within 30 seconds after start, it reports a show
 * failure with AdError.TIMEOUT to the wrapped listener.
 */
package app.timeout;

import com.melravo.sdk.mediation.AdError;

import ads.AdListener;

public class ShowTimeoutHelper extends TimeoutHelper {

    private final AdListener listener;
    private Runnable timeoutTask;

    public ShowTimeoutHelper(AdListener listener) {
        this.listener = listener;
    }

    private void notifyTimeout() {
        listener.onShowFailed("SHOW OPERATION FAILED. TIMEOUT TRIGGERED BY OCTOPUS HELPER", AdError.TIMEOUT);
    }

    @Override
    protected Runnable createTimeoutTask() {
        // Built on the first call and reused after that.
        if (timeoutTask == null) {
            timeoutTask = () -> notifyTimeout();
        }
        return timeoutTask;
    }

    @Override
    protected long getTimeoutMillis() {
        // 1 × 30 × 1000 = 30,000 ms, half the load timeout.
        return 1 * 30 * 1000L;
    }
}
