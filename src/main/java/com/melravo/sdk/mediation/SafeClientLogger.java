package com.melravo.sdk.mediation;

/**
 * Safe wrapper of client logger. If client logger crashes, the exception is swallowed.
 */
class SafeClientLogger implements ClientLogger {

    /**
     * May be null, which turns every log call into a no-op.
     */
    private ClientLogger delegate;

    public SafeClientLogger(ClientLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void log(ClientLoggerLogLevel clientLoggerLogLevel, String key, String message, Throwable throwable) {
        if (delegate == null) {
            return;
        }

        // Catching Throwable also swallows Errors, so a failing client logger never interrupts the
        // SDK call that logs.
        try {
            delegate.log(clientLoggerLogLevel, key, message, throwable);
        } catch (Throwable t) {
            // failures of the client logger are ignored
        }
    }
}
