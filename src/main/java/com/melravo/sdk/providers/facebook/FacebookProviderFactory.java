/*
 * Builds the Audience Network provider matching a request's ad type, giving it an
 * AdEventDispatcher that wraps the request's unit info and listener. withSettings() must be called
 * before createProvider(), because createProvider() reads the stored context directly. Only
 * rewarded video and interstitial requests produce a provider; any other type throws
 * IllegalStateException.
 */
package com.melravo.sdk.providers.facebook;

import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

import ads.AdEventDispatcher;
import ads.AdListener;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.MediationAd;

public class FacebookProviderFactory {

    private AdRequestContext settings;

    /**
     * Returns this so the call can be chained straight into createProvider().
     */
    public FacebookProviderFactory withSettings(AdRequestContext settings) {
        this.settings = settings;
        return this;
    }

    public MediationAd createProvider() {
        switch (settings.getAdType()) {
            case REWARDED_VIDEO:
            case INTERSTITIAL:
                new AdRequestInfo(AdNetworkType.FAN, AdType.REWARDED_VIDEO, settings.getAppId(), settings.getUnitId(), FacebookSdkHelper.getSdkVersion());
                // Each created provider gets its own dispatcher, and the provider reports every
                // load, show and click event through it.
                AdListener callback = new AdEventDispatcher(settings.getUnitInfo(), settings.getListener());
                switch (settings.getAdType()) {
                    case REWARDED_VIDEO:
                        return new FacebookRewardedVideoProvider(settings, callback);
                    case INTERSTITIAL:
                        return new FacebookInterstitialProvider(settings, callback);
                }

            default:
                throw new IllegalStateException("Unexpected value: " + settings.getAdType());
        }
    }
}
