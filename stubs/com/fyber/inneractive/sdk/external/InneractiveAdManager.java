package com.fyber.inneractive.sdk.external;

import android.content.Context;

import standin.AdServices;

/** Stand-in for Fyber's InneractiveAdManager (ad service): initialization succeeds. */
public final class InneractiveAdManager {

    public enum FyberInitStatus {
        SUCCESSFULLY,
        FAILED
    }

    public interface OnFyberMarketplaceInitializedListener {
        void onFyberMarketplaceInitialized(FyberInitStatus status);
    }

    private static volatile boolean initialized;

    private InneractiveAdManager() {
    }

    public static String getVersion() {
        return "8.2.3";
    }

    /**
     * Ignores the app ID and always succeeds here, while the real SDK can report FAILED.
     */
    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        initialized = true;
        AdServices.onMainThread(() -> listener.onFyberMarketplaceInitialized(FyberInitStatus.SUCCESSFULLY));
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void setUserId(String userId) {
    }

    public static void setGdprConsent(boolean consent) {
    }

    public static void setUSPrivacyString(String privacyString) {
    }

    public static void currentAudienceAppliesToCoppa() {
    }
}
