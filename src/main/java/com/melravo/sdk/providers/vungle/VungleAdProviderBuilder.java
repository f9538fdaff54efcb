/*
 * Collects an ad request context and turns it into a Vungle full-screen provider. The provider's
 * listener is an event dispatcher built from the context's unit info and listener. withSettings
 * must run before build, because build reads the stored context and a null one throws
 * NullPointerException.
 */
package com.melravo.sdk.providers.vungle;

import com.melravo.sdk.mediation.AdNetworkType;

import ads.AdEventDispatcher;
import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

public class VungleAdProviderBuilder {
    private AdRequestContext requestContext;

    public VungleAdProviderBuilder withSettings(AdRequestContext requestContext) {
        this.requestContext = requestContext;
        return this;
    }

    public VungleFullScreenAdProvider build() {
        AdRequestInfo networkInfo = new AdRequestInfo(AdNetworkType.VUNGLE, requestContext.getAdType(),
                requestContext.getAppId(), requestContext.getUnitId(), VungleFullScreenAdProvider.getSdkVersion());
        AdEventDispatcher adEventDispatcher = new AdEventDispatcher(requestContext.getUnitInfo(), requestContext.getListener());
        return new VungleFullScreenAdProvider(requestContext, adEventDispatcher);
    }
}
