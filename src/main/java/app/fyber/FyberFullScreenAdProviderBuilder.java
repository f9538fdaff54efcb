/*
 * Builds the Fyber full-screen ad provider from an AdRequestContext set through the fluent setter.
 * build() takes its SDK version from InneractiveAdManager.getVersion(), creates an
 * AdEventDispatcher from the context's unit info and listener, and passes the context and
 * dispatcher to the provider.
 */
package app.fyber;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;

import ads.AdEventDispatcher;

import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

public class FyberFullScreenAdProviderBuilder {

    private AdRequestContext requestContext;

    public FyberFullScreenAdProviderBuilder setRequestContext(AdRequestContext requestContext) {
        this.requestContext = requestContext;
        return this;
    }

    /**
     * If setRequestContext was not called, this throws NullPointerException on the first context
     * read.
     */
    public FyberFullScreenAdProvider build() {
        AdRequestInfo adRequestInfo = new AdRequestInfo(AdNetworkType.FYBER, requestContext.getAdType(), requestContext.getAppId(), requestContext.getUnitId(), InneractiveAdManager.getVersion());
        AdEventDispatcher adEventDispatcher = new AdEventDispatcher(requestContext.getUnitInfo(), requestContext.getListener());
        return new FyberFullScreenAdProvider(requestContext, adEventDispatcher);
    }
}
