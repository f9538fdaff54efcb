/*
 * Works out whether the app is in the foreground by counting activities that are started but not
 * yet stopped, using Android activity lifecycle callbacks. All state is static.
 * registerAppLifecycleTracker must be called first: until then listeners are dropped and the state
 * is Undefined. Listeners hear onAppForeground when the count goes from 0 to 1 and onAppBackground
 * when it falls back to 0.
 */
package com.melravo.sdk.common.applifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

import lifecycle.AppLifecycleListener;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, Proguard.Keep {

    public enum LifecycleState {
        Foreground, Background, Undefined
    }

    /**
     * Count of activities that are started but not yet stopped.
     */
    private static int numStarted = 0;

    /**
     * Stays false until the first start or stop callback, so the state reads Undefined even after
     * registration until some activity is seen.
     */
    private static boolean trackedAnyActivity = false;

    private static List<AppLifecycleListener> listeners = new ArrayList<AppLifecycleListener>();

    private static AppLifecycleTracker registeredSingletonInstance = null;

    private AppLifecycleTracker() {
    }

    /**
     * Before registration the listener is ignored silently and is not kept for later.
     */
    public static void addListener(AppLifecycleListener listener) {
        if (registeredSingletonInstance != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(AppLifecycleListener listener) {
        if (registeredSingletonInstance != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Only the first call registers anything, so callbacks are never counted twice.
     */
    public static void registerAppLifecycleTracker(Application application) {
        if (registeredSingletonInstance != null) {
            return;
        }
        registeredSingletonInstance = new AppLifecycleTracker();
        application.registerActivityLifecycleCallbacks(registeredSingletonInstance);
    }

    public static LifecycleState getAppLifecycleState() {
        if (registeredSingletonInstance == null) {
            return LifecycleState.Undefined;
        }
        if (!trackedAnyActivity) {
            return LifecycleState.Undefined;
        }
        // For example, two activities started and one stopped leaves 1, which gives Foreground.
        return (numStarted == 0) ? LifecycleState.Background : LifecycleState.Foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackedAnyActivity = true;
        // The post-increment compares the old value, so only the change from 0 notifies. A second
        // activity starting while another is visible sends no callback.
        if (numStarted++ == 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trackedAnyActivity = true;
        // The pre-decrement compares the new value, so listeners are told when the last started
        // activity stops.
        if (--numStarted == 0) {
            for (AppLifecycleListener listener : listeners) {
                listener.onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
