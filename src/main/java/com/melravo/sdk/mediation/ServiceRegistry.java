/*
 * Contract for initializing SDK services from an Activity and looking them up.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

/**
 * Simple services locator
 */
public interface ServiceRegistry {

    void initialize(Activity activity);

    Object getService(Class service);
}
