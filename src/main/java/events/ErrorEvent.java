/*
 * Builds an ERROR event with a merged message and, when a Throwable is given, its stack trace
 * rendered as one string.
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

import java.util.Arrays;

public class ErrorEvent extends EventsSender.Event {

    private final Throwable error;
    private final String message;

    public ErrorEvent(Throwable error, String message) {
        super(EventType.ERROR);
        this.error = error;
        this.message = buildMessage(error, message);
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("message", message);
        if (error != null) {
            putRaw("stacktrace", Arrays.toString(error.getStackTrace()));
        }
    }

    /**
     * With a null or empty message the exception's message is used, or null without an exception;
     * a message alone is returned as is; with both, e.g. "Load failed" and an exception saying
     * "timeout", the result is "Load failed. ExcMsg: timeout".
     */
    private String buildMessage(Throwable error, String message) {
        if (message == null || message.isEmpty()) {
            return error == null ? null : error.getMessage();
        }
        if (error == null) {
            return message;
        }
        return String.format("%s. ExcMsg: %s", message, error.getMessage());
    }
}
