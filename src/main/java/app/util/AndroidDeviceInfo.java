/*
 * Reads device and app facts through an Android Context: package name, version name and code,
 * cache directory, processor count and total memory. The package lookups catch any Throwable and
 * return "" or 0, while the cache path and memory calls let failures propagate. On API 17 and up
 * the processor count comes from the runtime; on older devices it comes from counting cpuN entries
 * in the kernel's sysfs cpu directory.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class AndroidDeviceInfo implements DeviceInfo {

    private final Context context;

    public AndroidDeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     */
    private int countCpuCores() {
        // The default of 1 is returned when the directory cannot be listed; a null listing makes
        // files.length throw, and the catch absorbs that.
        int cores = 1;

        class CpuDirFilter implements FileFilter {
            @Override public boolean accept(File pathname) {
                // Matches whole names such as cpu0 or cpu12, so entries like cpufreq or cpuidle
                // are not counted.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            cores = files.length;

        } catch(Exception e) {
            // Return default values if we could not read SYS dir
        }

        return cores;
    }

    @Override
    public String getPackageName() {
        try { return context.getPackageName();
        } catch (Throwable e) { return ""; }
    }

    @Override
    public String getVersionName() {
        try {
            // Looks up this app's own package with no flags; a name-not-found or any other failure
            // yields "".
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable e) { return ""; }
    }

    @Override
    public String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    @Override
    public int getProcessorCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        }
        return countCpuCores();
    }

    @Override
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Throwable ignored) { }
        return 0;
    }

    @Override
    public int getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        // The division is done on longs, so the result is whole mebibytes, e.g. 3,221,225,472
        // bytes gives 3072.
        double totalMegs = mi.totalMem / 1048576L;

        return (int)totalMegs;
    }
}
