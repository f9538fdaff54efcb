package com.google.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

import standin.AdServices;

/**
 * The part the Google Mobile Ads stand-ins' interstitial and rewarded ads share: a loaded ad that
 * shows once.
 */
public abstract class FullScreenAd {

    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdServices.onMainThread(() -> {
            if (shown || !AdServices.shows("ADMOB")) {
                callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED, "The ad can't be shown"));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (AdServices.userClicks) {
                callback.onAdClicked();
            }
            if (rewardListener != null) {
                // The reward is fixed here, while the real one comes from the ad unit's settings.
                rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
            }
            callback.onAdDismissedFullScreenContent();
        });
    }

    private static final int ERROR_CODE_AD_REUSED = 1;
}
