/*
 * Creates the MediationAd for one ad request from an AdRequestContext. setSettings must be called
 * before createProvider, and the network, then the ad type, select the provider class. The
 * listener is wrapped in an AdEventDispatcher, and both AdMob and GAM use the same provider
 * classes.
 */
package com.melravo.sdk.providers.admob;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.MediationAd;

import ads.AdEventDispatcher;

import app.timeout.AdRequestContext;

import app.tracking.AdRequestInfo;

public class AdmobProviderFactory {

    /**
     * Null until setSettings is called; createProvider dereferences it without a check.
     */
    private AdRequestContext settings;

    /**
     * Returns this so that calls can be chained as setSettings(ctx).createProvider().
     */
    public AdmobProviderFactory setSettings(AdRequestContext settings) {
        this.settings = settings;
        return this;
    }

    public MediationAd createProvider() {
        switch (settings.getNetwork()) {
        case GAM:
        case ADMOB:
            // Built for both ad types but handed only to the interstitial provider.
            AdRequestInfo requestInfo = new AdRequestInfo(
                    settings.getNetwork(),
                    settings.getAdType(),
                    settings.getAppId(),
                    settings.getUnitId(),
                    AdmobSdkHelper.getVersion());

            AdEventDispatcher adEventDispatcher = new AdEventDispatcher(settings.getUnitInfo(), settings.getListener());


            // Ad types other than REWARDED_VIDEO and INTERSTITIAL fall through to the exception
            // below, and so do networks other than GAM and ADMOB.
            switch (settings.getAdType()) {
            case REWARDED_VIDEO:
                return new AdmobRewardedVideoProvider(settings, adEventDispatcher);
            case INTERSTITIAL:
                return new AdmobInterstitialProvider(settings, requestInfo, adEventDispatcher);
            }
            throw new IllegalStateException("Unexpected value: " + settings.getAdType());
        }
        throw new IllegalStateException("Unexpected value: " + settings.getNetwork());
    }
}
