package lifecycle;

/**
 * Told when the app goes to the background and when it comes back.
 */
public interface AppLifecycleListener {
    void onAppBackground();

    void onAppForeground();
}
