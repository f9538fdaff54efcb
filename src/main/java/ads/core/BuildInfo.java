/*
 * Returns fixed build metadata as strings: a build date, a build number and a version.
 */
package ads.core;

public abstract class BuildInfo {
    public static String getBuildDate() {
        return "Thu Aug 10 08:34:03 IST 2023";
    }

    public static String getBuildNumber() {
        return "3000004";
    }

    public static String getVersion() {
        return "3.0.4";
    }
}
