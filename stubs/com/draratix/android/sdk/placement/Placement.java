package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTixErrors;

import standin.AdServices;

/**
 * Stand-in for Draratix's Placement (ad service): it loads as AdServices says (expiring at once
 * where AdServices says so), shows once, and rewards if it is set up as rewarded.
 */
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
                if (AdServices.expiring.contains("DRARATIX")) {
                    available = false;
                    listener.onAdExpired(this);
                }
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
            if (AdServices.rewardedUnits.contains(name)) {
                listener.onAdRewarded(this, "coins", 1);
            }
            listener.onAdClosed(this, true);
        });
    }
}
