/*
 * Turns an AdRequestContext into the IronSource provider that matches its ad type. build() accepts
 * only INTERSTITIAL and REWARDED_VIDEO. For either one it creates an AdRequestInfo carrying the
 * IronSource SDK version and an AdEventDispatcher for the unit's listener, then hands them to the
 * matching provider class.
 */
package app.ironsource;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.providers.ironsource.IronSourceInterstitialProvider;
import com.melravo.sdk.providers.ironsource.IronSourceManager;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;

import ads.AdEventDispatcher;

import app.timeout.AdRequestContext;
import app.tracking.AdRequestInfo;

public class IronSourceAdProviderBuilder {
    private AdRequestContext requestContext;

    public IronSourceAdProviderBuilder setRequestContext(AdRequestContext requestContext) {
        this.requestContext = requestContext;
        return this;
    }

    public MediationAd build() {
        // The outer switch rejects every other ad type with IllegalStateException naming that type
        // before any dispatcher is created; a null ad type throws NullPointerException instead.
        switch (requestContext.getAdType()) {
            case INTERSTITIAL:
            case REWARDED_VIDEO:
                AdRequestInfo adRequestInfo = new AdRequestInfo(AdNetworkType.IRONSOURCE, requestContext.getAdType(), requestContext.getAppId(), requestContext.getUnitId(), IronSourceManager.getSdkVersion());
                AdEventDispatcher adEventDispatcher = new AdEventDispatcher(requestContext.getUnitInfo(), requestContext.getListener());

                // Chooses between the two accepted types. The default branch here cannot be
                // reached, because the outer switch has already filtered the type.
                switch (requestContext.getAdType()) {
                    case INTERSTITIAL:
                        return new IronSourceInterstitialProvider(requestContext, adEventDispatcher);
                    case REWARDED_VIDEO:
                        // Only the rewarded provider is given the AdRequestInfo; the interstitial
                        // provider gets just the context and dispatcher.
                        return new IronSourceRewardedVideoProvider(requestContext, adRequestInfo, adEventDispatcher);
                    default:
                        throw new IllegalStateException("Unexpected value: " + requestContext.getAdType());
                }
            default:
                throw new IllegalStateException("Unexpected value: " + requestContext.getAdType());
        }
    }
}
