/*
 * Threading and platform helpers: posting work to the Android main looper, sleeping, random UUIDs
 * with a fallback, and a CPU ABI string computed once when the class loads.
 */
package app.util;

import ads.core.ServiceLocator;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public abstract class ThreadUtils {
    /**
     * Set during class initialization, so getCpuAbi runs once, before any other static use of this
     * class.
     */
    public static final String cpuAbi = getCpuAbi();

    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            SdkLogger.logError("Critical error was caught on UI thread runner!", e);
        }
    }

    private static Boolean cachedFlag = null;
    public static void runOnUiThread(final Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each runnable is wrapped so that a Throwable it throws is logged instead of escaping
        // into the main looper.
        handler.post(() -> {
            runSafely(runnable);
        });
    }

    private static String getCpuAbi() {
        try {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                    Build.CPU_ABI :
                    Build.SUPPORTED_ABIS[0];
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static void postToUiThreadDelayed(long millisDelay, final Runnable run) {
        // Posts the runnable as is, without the runSafely wrapper.
        new Handler(Looper.getMainLooper()).postDelayed(run, millisDelay);
    }

    public static String randomUuid() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable e) {
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logError("error getting UUID", e);
            // The fallback id is "err" followed by a random long, which may be negative, e.g.
            // "err-42".
            return "err" + new Random().nextLong();
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
