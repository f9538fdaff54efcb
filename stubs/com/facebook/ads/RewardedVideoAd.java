package com.facebook.ads;

import android.content.Context;

import standin.AdServices;

/** Stand-in for Audience Network's RewardedVideoAd (ad service): it loads and shows as AdServices says. */
public class RewardedVideoAd extends FullScreenAd {

    private RewardedVideoAdListener listener;

    /**
     * Ignores the context and placement ID, which the real SDK loads its ad for.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load(listener);
    }

    public boolean show() {
        if (!startShow()) {
            return false;
        }
        AdServices.onMainThread(() -> {
            listener.onLoggingImpression(this);
            if (AdServices.userClicks) {
                listener.onAdClicked(this);
            }
            // Always reports completion here, while the real ad does so only when the video is
            // watched through.
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public static final class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
