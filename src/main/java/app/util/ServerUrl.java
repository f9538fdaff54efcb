package app.util;

/**
 * The system property melravo.sdk.serverUrl, when set (e.g. "http://127.0.0.1:8080"), takes the
 * place of the scheme and host of every URL of the SDK's own servers. Without it each URL stays as
 * the code names it.
 */
public final class ServerUrl {

    public static final String PROPERTY = "melravo.sdk.serverUrl";

    private ServerUrl() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
