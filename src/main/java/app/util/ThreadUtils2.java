package app.util;

public abstract class ThreadUtils2 {

    /**
     * An interrupt ends the sleep early and is swallowed. The thread's interrupted status is left
     * cleared.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
