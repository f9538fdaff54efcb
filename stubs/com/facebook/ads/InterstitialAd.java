package com.facebook.ads;

import android.content.Context;

import standin.AdServices;

/** Stand-in for Audience Network's InterstitialAd (ad service): it loads and shows as AdServices says. */
public class InterstitialAd extends FullScreenAd {

    private InterstitialAdListener listener;

    /**
     * Ignores the context and placement ID, which the real SDK loads its ad for.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        load(listener);
    }

    public boolean show() {
        if (!startShow()) {
            return false;
        }
        // Plays through at once, while the real ad waits for the user to close it.
        AdServices.onMainThread(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            if (AdServices.userClicks) {
                listener.onAdClicked(this);
            }
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
