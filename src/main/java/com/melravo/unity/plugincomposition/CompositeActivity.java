/*
 * Unity player activity that forwards its lifecycle callbacks to observer objects listed in the
 * app manifest under a metadata key prefix. Each forwarded callback runs after the superclass
 * handling, and ObserversHelper keeps one failing observer from stopping the others.
 */
package com.melravo.unity.plugincomposition;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class CompositeActivity extends UnityPlayerActivity {

    private static final String ACTIVITY_OBSERVER_META_DATA_KEY_PREFIX = "com.melravo.unity.plugincomposition.ACTIVITY_OBSERVER";

    /**
     * Empty until onCreate replaces it, so forwarding never meets a null list.
     */
    private List<IActivityObserver> activityObservers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Observers are loaded before super.onCreate so the list is in place while the Unity
        // activity sets itself up, yet they receive onCreate only afterwards.
        activityObservers = ManifestObjectsProvider.getObjects(this, ACTIVITY_OBSERVER_META_DATA_KEY_PREFIX);

        super.onCreate(savedInstanceState);

        ObserversHelper.forEach(activityObservers, (observer) -> observer.onCreate(this, savedInstanceState));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ObserversHelper.forEach(activityObservers, (observer) -> observer.onStart(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        ObserversHelper.forEach(activityObservers, (observer) -> observer.onResume(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        ObserversHelper.forEach(activityObservers, (observer) -> observer.onPause(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        ObserversHelper.forEach(activityObservers, (observer) -> observer.onStop(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ObserversHelper.forEach(activityObservers, (observer) -> observer.onNewIntent(this, intent));
    }
}
