/*
 * Hooks a manifest-listed plugin implements to receive CompositeActivity's lifecycle callbacks,
 * each called after the activity's own superclass handling.
 */
package com.melravo.unity.plugincomposition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IActivityObserver {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Activity activity, Intent intent);
}
