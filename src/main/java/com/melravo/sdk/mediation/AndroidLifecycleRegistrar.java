/*
 * Links the SDK's app lifecycle listener to Android. register installs component callbacks on the
 * context and adds the listener to AppLifecycleTracker. unregister removes the same callbacks
 * object, kept in a field for that purpose, and then removes the listener. Among the memory
 * callbacks, only a complete memory trim does anything: it sends an event with a fixed code.
 */
package com.melravo.sdk.mediation;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import ads.core.ServiceLocator;
import lifecycle.AppLifecycleListener;

import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

public class AndroidLifecycleRegistrar implements LifecycleListenerRegistrar {

    private final Context context;

    private ComponentCallbacks2 callbacks;

    public AndroidLifecycleRegistrar(Context context) {
        this.context = context;
    }

    @Override
    public void register(AppLifecycleListener listener) {
        callbacks = new ComponentCallbacks2() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) { }

            @Override
            public void onTrimMemory(int level) {
                // Other trim levels, configuration changes and onLowMemory are ignored.
                if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    // Lookup or send failures are swallowed so the memory callback never throws
                    // back into the system.
                    try {
                        EventsSender eventsSender = ServiceLocator.getService(EventsSender.class);
                        eventsSender.sendEvent(new EventsSender.Event("ALM"));
                    } catch (Throwable ignored) {
                    }
                }
            }

            @Override
            public void onLowMemory() { }
        };

        context.registerComponentCallbacks(callbacks);
        AppLifecycleTracker.addListener(listener);
    }

    @Override
    public void unregister(AppLifecycleListener listener) {
        context.unregisterComponentCallbacks(callbacks);
        AppLifecycleTracker.removeListener(listener);
    }
}
