/*
 * Builds the Ogury full-screen ad provider for a single request. After setRequestContext, build()
 * gathers the network, ad type, app id, unit id and Ogury SDK version into an AdRequestInfo. It
 * also creates an event dispatcher for the unit's listener and passes the context, request info
 * and dispatcher to the provider.
 */
package app.ogury;

import com.ogury.sdk.Ogury;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;

import ads.AdEventDispatcher;

import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

public class OguryFullScreenAdProviderBuilder {
    private AdRequestContext requestContext;

    public OguryFullScreenAdProviderBuilder setRequestContext(AdRequestContext requestContext) {
        this.requestContext = requestContext;
        return this;
    }

    /**
     * The request context must be set before this runs; otherwise the first getter call throws
     * NullPointerException.
     */
    public OguryFullScreenAdProvider build() {

        AdRequestInfo adRequestInfo = new AdRequestInfo(AdNetworkType.OGURY, requestContext.getAdType(), requestContext.getAppId(), requestContext.getUnitId(), Ogury.getSdkVersion());
        AdEventDispatcher adEventDispatcher = new AdEventDispatcher(requestContext.getUnitInfo(), requestContext.getListener());
        return new OguryFullScreenAdProvider(requestContext, adRequestInfo, adEventDispatcher);
    }
}
