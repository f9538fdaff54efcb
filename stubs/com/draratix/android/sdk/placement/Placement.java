package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTixErrors;

import standin.AdServices;

/** Stand-in for Draratix's Placement (ad service): it loads as AdServices says and shows once. */
public class Placement {

    private final String name;
    private RewardedPlacementListener listener;
    private boolean available;

    public Placement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlacementListener(RewardedPlacementListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdServices.onMainThread(() -> {
            if (AdServices.fills("DRARATIX")) {
                available = true;
                listener.onAdAvailable(this);
            } else {
                listener.onAdNotAvailable(this);
            }
        });
    }

    public boolean isAdAvailable() {
        return available;
    }

    public void showAd() {
        AdServices.onMainThread(() -> {
            if (!available || !AdServices.shows("DRARATIX")) {
                listener.onAdDisplayError(this, DraraTixErrors.AD_NOT_AVAILABLE);
                return;
            }
            available = false;
            listener.onAdStarted(this);
            listener.onAdRewarded(this, "coins", 1);
            listener.onAdClosed(this, true);
        });
    }
}
