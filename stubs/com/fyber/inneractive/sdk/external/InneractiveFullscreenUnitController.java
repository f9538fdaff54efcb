package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import standin.AdServices;

/** Stand-in for Fyber's InneractiveFullscreenUnitController (ad service): it shows its spot's ad once, rewarding a rewarded spot. */
public class InneractiveFullscreenUnitController implements InneractiveUnitController {

    InneractiveAdSpot spot;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenAdEventsListener eventsListener;

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void show(Activity activity) {
        // Runs impression, click and dismissal at once, rewarding only spots listed in AdServices,
        // while the real ad waits for the user.
        AdServices.onMainThread(() -> {
            if (!spot.consume() || !AdServices.shows("FYBER")) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("The ad can't be shown"));
                return;
            }
            eventsListener.onAdImpression(spot);
            if (AdServices.userClicks) {
                eventsListener.onAdClicked(spot);
            }
            if (rewardedListener != null && AdServices.rewardedUnits.contains(spot.spotId)) {
                rewardedListener.onAdRewarded(spot);
            }
            eventsListener.onAdDismissed(spot);
        });
    }
}
