/*
 * Fluent builder for an AdColony full-screen provider. withSettings must be called before build,
 * which wraps the request context's unit info and listener in an AdEventDispatcher and hands that
 * to the provider as its callbacks.
 */
package com.melravo.sdk.providers.adcolony;

import com.adcolony.sdk.AdColony;
import com.melravo.sdk.mediation.AdNetworkType;

import ads.AdEventDispatcher;
import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

public class AdColonyProviderBuilder {

    private AdRequestContext settings;

    public AdColonyProviderBuilder withSettings(AdRequestContext settings){
        this.settings = settings;
        return this;
    }

    public AdColonyFullScreenAdProvider build(){
        new AdRequestInfo(AdNetworkType.ADCOLONY, settings.getAdType(), settings.getAppId(), settings.getUnitId(), AdColony.getSDKVersion());
        AdEventDispatcher adEventDispatcher = new AdEventDispatcher(settings.getUnitInfo(), settings.getListener());

        return new AdColonyFullScreenAdProvider(settings, adEventDispatcher);
    }

}
