package app.tracking;

import java.lang.reflect.Field;

public abstract class SdkVersionReader {

    /**
     * Returns VERSION_NAME property value as a string.<br>
     * On failure returns unknown string.
     */
    public static String readVersionName(Class sdkVersionClass) {
        try {
            // Only a public field is found. A missing, non-static or null field yields unknown.
            Field versionNameField = sdkVersionClass.getField("VERSION_NAME");
            String versionName = versionNameField.get(null).toString();
            return versionName;
        } catch (Throwable e) {
            return "unknown";
        }
    }

}
