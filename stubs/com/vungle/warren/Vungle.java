package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.AdServices;

/**
 * Stand-in for Vungle's Vungle (ad service): once initialized, placements load as AdServices says
 * and each loaded ad plays once, rewarding the placements set up as rewarded.
 */
public final class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static volatile boolean initialized;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private Vungle() {
    }

    /**
     * Here this always succeeds, ignores the app id and never calls onAutoCacheAdAvailable, while
     * Vungle initializes asynchronously and can call onError.
     */
    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        initialized = true;
        AdServices.onMainThread(callback::onSuccess);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    public static void updateCCPAStatus(Consent consent) {
    }

    public static String getAvailableBidTokens(Context context, String placementId, int size) {
        return AdServices.token("VUNGLE");
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, null, null, callback);
    }

    public static void loadAd(String placementId, String adMarkup, AdConfig config, LoadAdCallback callback) {
        AdServices.onMainThread(() -> {
            if (initialized && AdServices.fills("VUNGLE")) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                // An uninitialized SDK also gets NO_SERVE here, while Vungle reports that case
                // with its own code.
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE, "No ad available"));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * The markup is ignored here, while Vungle checks the ad loaded for it.
     */
    public static boolean canPlayAd(String placementId, String adMarkup) {
        return canPlayAd(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        playAd(placementId, null, config, callback);
    }

    public static void playAd(String placementId, String adMarkup, AdConfig config, PlayAdCallback callback) {
        AdServices.onMainThread(() -> {
            if (!loaded.remove(placementId) || !AdServices.shows("VUNGLE")) {
                callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY, "Unable to play the ad"));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            if (AdServices.userClicks) {
                callback.onAdClick(placementId);
            }
            if (AdServices.rewardedUnits.contains(placementId)) {
                callback.onAdRewarded(placementId);
            }
            callback.onAdEnd(placementId);
        });
    }
}
