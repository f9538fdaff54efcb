package com.adcolony.sdk;

import android.app.Activity;

import standin.AdServices;

/**
 * Stand-in for AdColony's AdColony (ad service): once configured, zones fill as AdServices says,
 * and each ad of a rewarded zone shown to its end is rewarded through the reward listener.
 */
public final class AdColony {

    private static volatile boolean configured;
    private static volatile AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static String getSDKVersion() {
        return "4.8.0";
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        configured = true;
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void collectSignals(AdColonySignalsListener listener) {
        listener.onSuccess(AdServices.token("ADCOLONY"));
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (!configured) {
            return false;
        }
        AdServices.onMainThread(() -> {
            if (AdServices.fills("ADCOLONY")) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    static void reward(AdColonyReward reward) {
        if (rewardListener != null) {
            rewardListener.onReward(reward);
        }
    }
}
