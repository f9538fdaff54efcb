/*
 * Stands in for an ad unit that cannot be served: every load and showAd call posts a failure event
 * with a fixed message to the UI thread through the request's listener.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import ads.events.AdEventListener;
import ads.events.AdFailedToShowEvent;
import app.timeout.AdRequestContext;
import app.util.ThreadUtils;

/**
 * Adapter that fails every load and show with {@link AdError#NOT_CONFIGURED}.
 */
class NotConfiguredAdAdapter implements MediationAd {
    private final AdUnitInfo adUnitInfo;
    private AdEventListener listener;

    NotConfiguredAdAdapter(AdRequestContext adRequestContext) {
        listener = adRequestContext.getListener();
        adUnitInfo = adRequestContext.getUnitInfo();
    }

    @Override
    public AdType getAdType() {
        // The ad type comes from the unit info, not from the request context's own ad type.
        return adUnitInfo.adType;
    }

    @Override
    public void load(Context context, String placement) {
        ThreadUtils.runOnUiThread(this::notifyFailedToLoad);
    }

    @Override
    public void dispose() {
        //nothing to dispose
    }

    @Override
    public void showAd(Context context) {
        ThreadUtils.runOnUiThread(this::notifyFailedToShow);
    }

    /**
     * The load failure also uses AdFailedToShowEvent, so listeners must check ON_FAILED_TO_LOAD to
     * tell it from a show failure.
     */
    private void notifyFailedToLoad() {
        listener.onEvent(new AdFailedToShowEvent(adUnitInfo,
                AdListenerEvent.ON_FAILED_TO_LOAD,
                AdError.NOT_CONFIGURED,
                "This is adUnit can't be loaded!"));
    }

    private void notifyFailedToShow() {
        listener.onEvent(new AdFailedToShowEvent(adUnitInfo,
                AdListenerEvent.ON_FAILED_TO_SHOW,
                AdError.NOT_CONFIGURED,
                "Ad can't be shown on this adUnit!"));
    }
}
