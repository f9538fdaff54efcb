package com.facebook.ads;

import standin.AdServices;

/**
 * The part the Audience Network stand-ins' interstitial and rewarded ads share: a load that fills
 * as AdServices says, and a show that plays once.
 */
abstract class FullScreenAd implements Ad {

    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    void load(AdListener listener) {
        AdServices.onMainThread(() -> {
            if (destroyed) {
                return;
            }
            if (AdServices.fills("FACEBOOK")) {
                loaded = true;
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return shown || destroyed;
    }

    boolean startShow() {
        if (!loaded || isAdInvalidated() || !AdServices.shows("FACEBOOK")) {
            return false;
        }
        shown = true;
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
