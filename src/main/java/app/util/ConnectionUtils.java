/*
 * Closes a connection only when it is an HttpURLConnection, ignores null and other types, and logs
 * any error raised while disconnecting instead of throwing it.
 */
package app.util;

import java.net.HttpURLConnection;
import java.net.URLConnection;

public abstract class ConnectionUtils {

    public static void disconnectQuietly(URLConnection connection) {
        try {
            if (connection != null && connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (Throwable e) {
            SdkLogger.logError("error closing", e);
        }
    }
}
