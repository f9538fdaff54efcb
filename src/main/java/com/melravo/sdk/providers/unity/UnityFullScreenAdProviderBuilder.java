/*
 * Builds a UnityFullScreenAdProvider from a request context, wrapping the context's unit info and
 * listener in an AdEventDispatcher that becomes the provider's AdListener. setConfig must be
 * called before build, since build reads every value from that context.
 */
package com.melravo.sdk.providers.unity;

import ads.AdEventDispatcher;

import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

import com.melravo.sdk.mediation.AdNetworkType;
import com.unity3d.ads.UnityAds;

public class UnityFullScreenAdProviderBuilder {

    private AdRequestContext config;

    public UnityFullScreenAdProviderBuilder setConfig(AdRequestContext adRequestContext) {
        config = adRequestContext;
        return this;
    }

    public UnityFullScreenAdProvider build() {
        new AdRequestInfo(AdNetworkType.UNITY, config.getAdType(), config.getAppId(), config.getUnitId(),
                UnityAds.getVersion());

        AdEventDispatcher dispatcher =
                new AdEventDispatcher(config.getUnitInfo(), config.getListener());

        return new UnityFullScreenAdProvider(config, dispatcher);
    }

}
