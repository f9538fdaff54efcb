/*
 * Shows no ad: its callbacks fire at once, while AdColony calls onClosed only after the user
 * closes the ad.
 */
package com.adcolony.sdk;

import standin.AdServices;

/** Stand-in for AdColony's AdColonyInterstitial (ad service): a filled ad that shows once. */
public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return destroyed;
    }

    public boolean show() {
        if (shown || destroyed || !AdServices.shows("ADCOLONY")) {
            return false;
        }
        shown = true;
        AdServices.onMainThread(() -> {
            listener.onOpened(this);
            if (AdServices.userClicks) {
                listener.onClicked(this);
            }
            if (AdServices.rewardedUnits.contains(zoneId)) {
                AdColony.reward(new AdColonyReward(zoneId));
            }
            listener.onClosed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
