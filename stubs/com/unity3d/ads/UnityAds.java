package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.AdServices;

/**
 * Stand-in for Unity Ads' UnityAds (ad service): once initialized, placements load as AdServices
 * says and each loaded ad shows once, to its end.
 */
public final class UnityAds {

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }

    private static volatile boolean initialized;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private UnityAds() {
    }

    public static String getVersion() {
        return "4.7.1";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Here this always succeeds at once and ignores the game id and test mode, while Unity Ads
     * initializes asynchronously and can report onInitializationFailed.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        initialized = true;
        AdServices.onMainThread(listener::onInitializationComplete);
    }

    public static String getToken() {
        return initialized ? AdServices.token("UNITY") : null;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        load(placementId, null, listener);
    }

    /**
     * The options' ad markup is ignored here, while Unity Ads loads the bid it carries.
     */
    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        AdServices.onMainThread(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            } else if (AdServices.fills("UNITY")) {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill");
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        show(activity, placementId, null, listener);
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        AdServices.onMainThread(() -> {
            if (!loaded.remove(placementId) || !AdServices.shows("UNITY")) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            if (AdServices.userClicks) {
                listener.onUnityAdsShowClick(placementId);
            }
            // The state is always COMPLETED here, while Unity Ads reports SKIPPED when the user
            // skips.
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
