/*
 * Logging contract for plain messages, errors that carry a message, and bare throwables.
 */
package app.util;

public interface ErrorLogger {
    void logMessage(String message);
    void logError(String message, Throwable error);
    void logException(Throwable e);
}
