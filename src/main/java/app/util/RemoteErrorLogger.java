/*
 * Reports errors to the local SDK log and also sends them as an ErrorEvent when an EventsSender is
 * registered with ServiceLocator. ThrowableFormatter renders a throwable as one header line
 * followed by the full stack trace. The header points at the first stack frame from the package of
 * Pam, not at library code. logMessage and logException both funnel into logError, with the
 * missing argument set to null.
 */
package app.util;

import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.Pam;

import events.ErrorEvent;

import ads.core.ServiceLocator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class RemoteErrorLogger implements ErrorLogger {
    private String formatThrowable(Throwable e) {
        return "" + new ThrowableFormatter().format(Thread.currentThread().getName(), e);
    }

    private static StackTraceElement findAppStackFrame(Throwable e) {
        try {
            StackTraceElement[] stack = e.getStackTrace();
            if (stack == null || stack.length == 0) {
                return null;
            }

            Package pkg = Pam.class.getPackage();
            String packageName = pkg.getName();
            for (StackTraceElement frame : stack) {
                // A prefix match on Pam's package picks the first frame in SDK code; if there is
                // none, the top frame is used.
                if (frame.getClassName().startsWith(packageName)) {
                    return frame;
                }
            }

            return stack[0];
        } catch (Throwable ignored) {
            return new StackTraceElement("unknown", "unknown", "unknown", 0);
        }
    }


    public static class ThrowableFormatter {
        String format(String threadName, Throwable e) {
            if (e == null) {
                return "No throwable";
            }
            if (e.getCause() != null) {
                // Only one level of cause is followed: when a cause exists, the header and stack
                // trace describe it instead of the outer throwable.
                e = e.getCause();
            }
            String className = "N/A";
            String method = "N/A";
            String text = "";
            int line = -1;
            String msg = e.getMessage();
            String threadTag = (threadName == null) ? "" : "[" + threadName + "]";
            StackTraceElement[] stack = e.getStackTrace();
            if (stack != null && stack.length > 0) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                text = errors.toString();
                StackTraceElement frame = findAppStackFrame(e);
                if (frame != null) {
                    className = frame.getClassName();
                    method = frame.getMethodName();
                    line = frame.getLineNumber();
                }
            }

            // Example header: "Foo::bar#42 boom [main]", followed by the stack trace; with an
            // empty stack the header reads "N/A::N/A#-1".
            return String.format(Locale.ENGLISH, "%s::%s#%d %s %s\n%s", className, method, line, msg, threadTag, text);
        }
    }

    @Override
    public void logMessage(String message) {
        logError(message, null);
    }

    @Override
    public void logException(Throwable e) {
        logError(null, e);
    }

    @Override
    public void logError(String message, Throwable error) {
        // A null message or throwable is still logged, as the text "null" or as "No throwable".
        SdkLogger.logError("OCTOPUS ERROR: " + message + ": " + formatThrowable(error));

        EventsSender eventsSender = ServiceLocator.getService(EventsSender.class);
        if (eventsSender == null) {
            return;
        }

        ErrorEvent errorEvent = new ErrorEvent(error, message);
        eventsSender.sendEvent(errorEvent);
    }
}
