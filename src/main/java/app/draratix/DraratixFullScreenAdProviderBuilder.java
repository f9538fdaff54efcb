/*
 * Builds the Draratix full-screen ad provider for a single request. The caller first supplies an
 * AdRequestContext through the fluent setter, then calls build(), which wraps the context's unit
 * info and listener in an AdEventDispatcher and hands the context and dispatcher to the provider.
 */
package app.draratix;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.providers.draratix.DraratixFullScreenAdProvider;
import com.melravo.sdk.providers.draratix.DraratixInitializer;

import ads.AdEventDispatcher;

import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

public class DraratixFullScreenAdProviderBuilder {

    private AdRequestContext requestContext;

    public DraratixFullScreenAdProviderBuilder setRequestContext(AdRequestContext requestContext) {
        this.requestContext = requestContext;
        return this;
    }

    /**
     * Needs setRequestContext to have run first; with no context set, the first getter call throws
     * NullPointerException.
     */
    public DraratixFullScreenAdProvider build() {
        AdRequestInfo adRequestInfo = new AdRequestInfo(AdNetworkType.DRARATIX, requestContext.getAdType(), requestContext.getAppId(), requestContext.getUnitId(), DraratixInitializer.getSdkVersion());
        AdEventDispatcher adEventDispatcher = new AdEventDispatcher(requestContext.getUnitInfo(), requestContext.getListener());
        return new DraratixFullScreenAdProvider(requestContext, adEventDispatcher);
    }
}
