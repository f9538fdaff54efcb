/*
 * Logging contract with a formatted-message variant and a message-plus-Throwable variant.
 */
package logging;

public interface Logger {
    void log(String format, Object... args);
    void log(String message, Throwable error);
}
