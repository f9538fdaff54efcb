/*
 * Application class that, on creation, decodes a fixed Base64 string and shows the result as a
 * long toast, then calls super.onCreate and registers the app lifecycle tracker with this
 * application.
 */
package com.melravo.sdk.unity;

import android.util.Base64;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.applifecycle.AppLifecycleTracker;

public class PamSupportUnityApplication extends MultiDexApplication implements Proguard.Keep {
    @Override
    public void onCreate() {
        byte[] bytes = Base64.decode("ICDvvKHvvLDvvKvvvKjvvY/vvY3vvYXvvI7vvY7vvYXvvZQgICA=", Base64.DEFAULT);
        Toast.makeText(this, new String(bytes), Toast.LENGTH_LONG).show();

        super.onCreate();
        AppLifecycleTracker.registerAppLifecycleTracker(this);
    }
}
