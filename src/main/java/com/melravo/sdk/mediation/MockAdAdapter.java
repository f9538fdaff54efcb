/*
 * Simulates an ad network for tests. The request context's app id selects a mock mode, and load
 * and showAd post listener events to the UI thread, some after delays. For load, NO_FILL fails,
 * the three FILL modes succeed (FILL_EXPIRE also expires later) and HANG sends nothing. For
 * showAd, only FILL succeeds, emitting opened, impression, reward and closed events on a timer;
 * every other mode reports a failed show.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import ads.events.AdEvent;
import ads.events.AdEventListener;
import ads.events.AdFailedToShowEvent;
import ads.events.AdRewardEvent;
import app.timeout.AdRequestContext;
import app.util.ThreadUtils;

/**
 * Mock ad adapter implementation is used for testing/debugging.
 */
public class MockAdAdapter implements MediationAd {
    private String mockMode;
    private final AdType adType;
    private final AdEventListener listener;
    private final AdUnitInfo adUnitInfo;

    public MockAdAdapter(AdRequestContext adRequestContext) {
        // The app id serves as the mock mode. A value matching no case makes load do nothing, and
        // a null one makes the switch throw NullPointerException.
        this.mockMode = adRequestContext.getAppId();
        this.adType = adRequestContext.getAdType();
        this.listener = adRequestContext.getListener();
        this.adUnitInfo = adRequestContext.getUnitInfo();
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public void load(Context context, String placement) {
        switch (mockMode){
            case "NO_FILL":
                ThreadUtils.runOnUiThread(this::notifyFailedToLoad);
                break;
            case "FILL":
            case "FILL_FAIL_SHOW":
            case "FILL_EXPIRE":
                ThreadUtils.runOnUiThread(this::notifyLoaded);
                // The expiry is posted 1000 after the loaded notification is queued.
                if(mockMode.equals("FILL_EXPIRE"))
                    ThreadUtils.postToUiThreadDelayed(1000, this::notifyExpired);
                break;
            case "HANG":
                break;
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void showAd(Context context) {

        if(mockMode.equals("FILL")) {
            ThreadUtils.runOnUiThread(this::notifyShown);
            // Delays chain. notifyShown posts opened and impression after 1000. scheduleReward
            // fires at 1000 and posts the reward 1000 later, at 2000. scheduleClose fires at 1200
            // and posts closed 1000 later, at 2200.
            ThreadUtils.postToUiThreadDelayed(1000, this::scheduleReward);
            ThreadUtils.postToUiThreadDelayed(1200, this::scheduleClose);
        } else {
            // Every mode but FILL fails the show, including FILL_FAIL_SHOW and FILL_EXPIRE. run
            // posts scheduleFailedToShow after 1200, which posts the event after another 1000, so
            // the failure arrives 2200 after run, with the mock mode as its message.
            ThreadUtils.runOnUiThread(new Runnable() {
                private void notifyFailedToShow() {
                    listener.onEvent(new AdFailedToShowEvent(adUnitInfo, AdListenerEvent.ON_FAILED_TO_SHOW, AdError.SHOW_FAILED, mockMode));
                }

                private void scheduleFailedToShow() {
                    ThreadUtils.postToUiThreadDelayed(1000, this::notifyFailedToShow);
                }

                @Override
                public void run() {
                    ThreadUtils.postToUiThreadDelayed(1200, this::scheduleFailedToShow);
                }
            });
        }

    }

    private void notifyFailedToLoad() {
        // Load failures reuse AdFailedToShowEvent, told apart by ON_FAILED_TO_LOAD and NO_FILL.
        listener.onEvent(new AdFailedToShowEvent(adUnitInfo, AdListenerEvent.ON_FAILED_TO_LOAD, AdError.NO_FILL, ""));
    }

    private void notifyLoaded() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_LOADED));
    }

    private void notifyExpired() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_EXPIRED));
    }

    private void notifyOpened() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_OPENED));
    }

    private void notifyImpression() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_IMPRESSION));
    }

    private void notifyShown() {
        ThreadUtils.postToUiThreadDelayed(1000, this::notifyOpened);
        ThreadUtils.postToUiThreadDelayed(1000, this::notifyImpression);
    }

    private void notifyReward() {
        listener.onEvent(new AdRewardEvent(adUnitInfo, null));
    }

    private void scheduleReward() {
        ThreadUtils.postToUiThreadDelayed(1000, this::notifyReward);
    }

    private void notifyClosed() {
        listener.onEvent(new AdEvent(adUnitInfo, AdListenerEvent.ON_CLOSED));
    }

    private void scheduleClose() {
        ThreadUtils.postToUiThreadDelayed(1000, this::notifyClosed);
    }

}
