package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.AdServices;

/**
 * Stand-in for ironSource's demand-only IronSource (ad service): instances load and show as
 * AdServices says, and their events go to the one listener of each ad type.
 */
public final class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();

    private IronSource() {
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setMediationType(String mediationType) {
    }

    /**
     * Does nothing here, unlike ironSource, which initializes the SDK for the listed ad units;
     * loads here work whether or not it is called.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
    }

    /**
     * Ignored here, unlike ironSource, which records the user's consent.
     */
    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static String getISDemandOnlyBiddingData(Context context) {
        return AdServices.token("IRONSOURCE");
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        loadISDemandOnlyInterstitialWithAdm(activity, instanceId, null);
    }

    /**
     * The adm markup is ignored here, while ironSource loads the ad it carries; whether the load
     * fills depends only on AdServices.
     */
    public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
        AdServices.onMainThread(() -> {
            if (AdServices.fills("IRONSOURCE")) {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            } else {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        loadISDemandOnlyRewardedVideoWithAdm(activity, instanceId, null);
    }

    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        AdServices.onMainThread(() -> {
            if (AdServices.fills("IRONSOURCE")) {
                readyRewardedVideos.add(instanceId);
                rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        AdServices.onMainThread(() -> {
            if (!readyInterstitials.remove(instanceId) || !AdServices.shows("IRONSOURCE")) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_SHOW_FAILED, "Show failed"));
                return;
            }
            interstitialListener.onInterstitialAdOpened(instanceId);
            if (AdServices.userClicks) {
                interstitialListener.onInterstitialAdClicked(instanceId);
            }
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        AdServices.onMainThread(() -> {
            if (!readyRewardedVideos.remove(instanceId) || !AdServices.shows("IRONSOURCE")) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(IronSourceError.ERROR_CODE_SHOW_FAILED, "Show failed"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            if (AdServices.userClicks) {
                rewardedVideoListener.onRewardedVideoAdClicked(instanceId);
            }
            rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
            rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
        });
    }
}
