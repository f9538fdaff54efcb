package com.ogury.ed;

import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

import standin.AdServices;

/**
 * The part the Ogury stand-ins' interstitial and opt-in video ads share: once Ogury has started, an
 * ad loads as AdServices says (expiring at once where AdServices says so) and shows once; an opt-in
 * video rewards.
 */
abstract class OguryFullScreenAd {

    private static final int SDK_NOT_STARTED = 2006;
    private static final int AD_NOT_LOADED = 2004;
    private static final int AD_EXPIRED = 2003;

    private OguryInterstitialAdListener listener;
    private boolean loaded;

    void listen(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdServices.onMainThread(() -> {
            if (!Ogury.isStarted()) {
                listener.onAdError(new OguryError(SDK_NOT_STARTED, "The SDK is not started"));
            } else if (AdServices.fills("OGURY")) {
                loaded = true;
                listener.onAdLoaded();
                // Here an expiring ad reports loaded and then expired at once, while Ogury ads
                // expire only after some time.
                if (AdServices.expiring.contains("OGURY")) {
                    loaded = false;
                    listener.onAdError(new OguryError(AD_EXPIRED, "The ad has expired"));
                }
            } else {
                listener.onAdError(new OguryError(OguryError.NO_FILL, "No fill"));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        AdServices.onMainThread(() -> {
            if (!loaded || !AdServices.shows("OGURY")) {
                listener.onAdError(new OguryError(AD_NOT_LOADED, "The ad is not loaded"));
                return;
            }
            loaded = false;
            listener.onAdDisplayed();
            if (AdServices.userClicks) {
                listener.onAdClicked();
            }
            // The reward is fixed here, while Ogury gives the one set up for the ad unit.
            if (this instanceof OguryOptinVideoAd) {
                ((OguryOptinVideoAdListener) listener).onAdRewarded(new OguryReward("coins", "1"));
            }
            listener.onAdClosed();
        });
    }
}
