package com.appboy.unity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Braze's Unity activity wrapper (part of Braze's Unity plug-in, which no registry
 * serves): it hears the game activity's lifecycle and only logs it.
 */
public class BrazeUnityActivityWrapper {

    private static final String TAG = "BrazeUnityActivityWrapper";

    public void onCreateCalled(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public void onStartCalled(Activity activity) {
        Log.d(TAG, "onStart " + activity);
    }

    public void onResumeCalled(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public void onPauseCalled(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public void onStopCalled(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public void onNewIntentCalled(Intent intent, Activity activity) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
