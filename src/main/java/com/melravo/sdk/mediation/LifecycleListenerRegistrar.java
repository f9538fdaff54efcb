/*
 * Contract for attaching and detaching an app lifecycle listener; Pam pairs each register with an
 * unregister of the same listener.
 */
package com.melravo.sdk.mediation;

import lifecycle.AppLifecycleListener;

public interface LifecycleListenerRegistrar {

    void register(AppLifecycleListener listener);

    void unregister(AppLifecycleListener listener);

}
