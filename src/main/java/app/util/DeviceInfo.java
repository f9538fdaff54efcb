/*
 * Read-only device and app facts: identity, versions, cache path and hardware sizes.
 */
package app.util;

public interface DeviceInfo {
    String getPackageName();

    String getVersionName();

    String getCacheDirPath();
    int getProcessorCount();
    int getVersionCode();
    int getTotalMemory();
}
