/*
 * Static logging front end that writes to Android Log under logTag and forwards the same message
 * to the ClientLogger installed by setLogger, if any. Info, debug, entered and structured lines
 * are dropped unless setDebugEnabled(true) was called; warnings and errors are always written.
 * Every message gets a prefix from callerPrefix. The assertion helpers either throw or report to
 * the ErrorLogger, depending on the FeatureFlag service from ServiceLocator.
 */
package app.util;

import android.util.Log;

import ads.core.FeatureFlag;
import ads.core.ServiceLocator;

import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;

import java.lang.reflect.Method;

public abstract class SdkLogger {

    private static ClientLogger logger;

    public static void setDebugEnabled(boolean debugEnabled) {
        SdkLogger.debugEnabled = debugEnabled;
    }

    public static String logTag = "OctopusSDK";
    private static boolean debugEnabled;
    private static Method stackTraceMethod;
    /**
     * Only ever set to FALSE in this class, so callerPrefix returns the fixed "[N/A stack]"
     * marker.
     */
    private static Boolean stackTraceAvailable;

    public static void logWarning(String msg) {
        logWarning(msg, null);
    }

    public static void logError(String msg) {
        logError(msg, null);
    }

    static {
        try {
            // Reflective handle used by callerName; if the lookup fails it stays null, and
            // callerName then ends in its catch and returns an empty string.
            stackTraceMethod = Throwable.class.getDeclaredMethod("getStackTrace");
            stackTraceMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stackTraceAvailable = Boolean.FALSE;
    }

    private static final String CALLBACK_TAG = "CALLBACK";
    private static final String API_TAG = "API";
    // Frames of this class are skipped when looking for the caller
    private static final String ownClassName = "j.j";
    private static final String KEY_VALUE_DELIM = "=";

    public static void logCallback(String name, String... params) {
        logStructured(CALLBACK_TAG, name, params);
    }

    public static void logApiCall(String callName, String... params) {
        logStructured(API_TAG, callName, params);
    }


    /**
     * params are read as key/value pairs: logApiCall("load", "id", "5") logs "API: load: id=5",
     * and with no params it logs "API: load()".
     */
    private static void logStructured(String tag, String callName, String... params) {
        if (!isDebugEnabled()) {
            return;
        }

        StringBuilder callbackOut = new StringBuilder(tag);
        callbackOut.append(": ");
        callbackOut.append(callName);

        if (params != null && params.length > 0) {
            // An odd number of params is reported through reportAssertion, which throws when the
            // feature flag is enabled.
            SdkLogger.assertTrue(params.length % 2 == 0);
            callbackOut.append(":");
            for (int i = 0; i < params.length; i += 2) {
                callbackOut.append(" ");
                callbackOut.append(params[i]);
                callbackOut.append(KEY_VALUE_DELIM);
                callbackOut.append(params[i + 1]);
            }
        } else {
            callbackOut.append("()");
        }

        logInfo(callbackOut.toString(), null);
    }


    public static void setLogger(ClientLogger clientLogger) {
        logger = clientLogger;
    }


    private static void dispatch(ClientLoggerLogLevel logLevel, String tag, String message, Throwable t) {
        // Reads the field once into a local, so a setLogger(null) on another thread between the
        // check and the call cannot cause a NullPointerException.
        ClientLogger clientLogger = logger;
        if (clientLogger == null) {
            return;
        }
        clientLogger.log(logLevel, tag, message, t);
    }

    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            reportAssertion(callerPrefix() + "Assertion failed: " + message);
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            reportAssertion(callerPrefix() + "Assertion failed");
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * With the flag enabled, the message is logged as an error and an AssertionError is thrown;
     * otherwise it goes to the ErrorLogger and the caller continues.
     */
    public static void reportAssertion(String message) {
        if (ServiceLocator.getService(FeatureFlag.class).isEnabled()) {
            logError(callerPrefix() + "ASSERTION: " + message);
            throw new AssertionError(message);
        } else {
            ServiceLocator.getService(ErrorLogger.class).logError(message, new AssertionError(message));
        }
    }

    public static void assertNeverReached() {
        reportAssertionFailure("Should never happen.");
    }

    public static void logInfo(String msg) {
        logInfo(msg, null);
    }

    public static void logInfo(String msg, Throwable exception) {
        // The prefix is built before the debug check, so its cost is paid even for dropped lines.
        String msgWithCaller = callerPrefix() + msg;
        if (!isDebugEnabled()) {
            return;
        }
        Log.i(logTag, callerPrefix() + msg, exception);
        dispatch(ClientLoggerLogLevel.Info, logTag, msgWithCaller, exception);
    }

    public static void logDebug(String msg, Throwable exception) {
        String messageWithCaller = callerPrefix() + msg;
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(logTag, messageWithCaller, exception);
        dispatch(ClientLoggerLogLevel.Debug, logTag, messageWithCaller, exception);
    }

    public static void logDebug(String msg) {
        logDebug(msg, null);
    }

    /**
     * Verbose lines are debug lines: dropped unless debug is enabled.
     */
    public static void logVerbose(String msg) {
        logDebug(msg);
    }

    /**
     * A failure is an error line, logged regardless of the debug switch.
     */
    public static void logFailure(String msg) {
        logError(msg);
    }

    public static void reportAssertionFailure(String msg) {
        reportAssertion(msg);
    }

    public static void logError(String msg, Throwable exception) {
        String message = callerPrefix() + msg;
        Log.e(logTag, message, exception);
        dispatch(ClientLoggerLogLevel.Error, logTag, message, exception);

    }

    public static void logWarning(String msg, Throwable exception) {
        String message = callerPrefix() + msg;
        Log.w(logTag, message, exception);
        dispatch(ClientLoggerLogLevel.Warning, logTag, message, exception);
    }


    public static void logEntered() {
        if (isDebugEnabled()) {
            logEntered(null);
        }
    }

    public static void logEntered(String msg) {
        // A null msg leaves just "ENTERED. " after the prefix.
        String message = callerPrefix() + "ENTERED. " + (msg == null ? "" : msg);
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(logTag, message);
        dispatch(ClientLoggerLogLevel.Debug, logTag, message, null);
    }

    private static String callerPrefix() {
        if (!stackTraceAvailable) {
            return "[N/A stack]";
        }
        return "[" + Thread.currentThread().getName() + "] " + callerName() + " ";
    }

    public static String callerName() {
        try {
            StackTraceElement[] backtrace;
            //because stackTraceMethod can be NULL!
            backtrace = (StackTraceElement[]) stackTraceMethod.invoke(new Throwable());

            // Starts at index 3 to skip the frames of callerName, callerPrefix and the logging
            // method that called it; frames whose class equals ownClassName are also passed over.
            for (int j = 3, size = backtrace.length; j < size; j++) {
                StackTraceElement frame = backtrace[j];
                String currentClass = frame.getClassName();
                if (currentClass.equals(ownClassName)) {
                    continue;
                }
                int lastDotIndex = currentClass.lastIndexOf('.');
                // A frame of class "a.b.Foo" in method "run" gives "Foo->run".
                return currentClass.substring(lastDotIndex + 1) + "->" + frame.getMethodName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned when every frame is skipped or when the reflective call fails.
        return "";
    }
}
