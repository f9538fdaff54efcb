/*
 * Builds the ad adapter for an ad unit by switching on its network. Every known network goes
 * through its own builder or factory, and all of them get one AdRequestContext. That context is
 * made from the activity, the listener, the ad type, the unit info and the instructions' mediation
 * settings. The test network gets a MockAdAdapter. An unknown network (logged), an unlisted value
 * or a builder that throws (logged with the throwable) all end in a NotConfiguredAdAdapter over
 * the same context.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import ads.core.ServiceLocator;
import app.timeout.AdRequestContext;
import app.util.ErrorLogger;
import app.fyber.FyberFullScreenAdProviderBuilder;
import app.draratix.DraratixFullScreenAdProviderBuilder;
import app.ironsource.IronSourceAdProviderBuilder;
import app.ogury.OguryFullScreenAdProviderBuilder;
import com.melravo.sdk.providers.adcolony.AdColonyProviderBuilder;
import com.melravo.sdk.providers.admob.AdmobProviderFactory;
import com.melravo.sdk.providers.facebook.FacebookProviderFactory;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProviderBuilder;
import com.melravo.sdk.providers.vungle.VungleAdProviderBuilder;

public class DefaultAdFactory implements AdFactory {
    private final Activity activity;

    public DefaultAdFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MediationAd createAd(AdUnitInfo info, ads.events.AdEventListener eventListener, MediationInstructions instructions) {
        AdType adType = info.adType;
        // Built before the try so the fallback adapter can reuse it; an exception thrown while
        // building it is outside the catch and reaches the caller.
        AdRequestContext requestCtx = new AdRequestContext(activity, eventListener, adType, info,
                instructions.getMediationSettings());

        try {
            switch (info.network) {
                case FAN:
                    return new FacebookProviderFactory().withSettings(requestCtx).createProvider();
                case ADCOLONY:
                    return new AdColonyProviderBuilder().withSettings(requestCtx).build();
                case ADMOB:
                case GAM:
                    return new AdmobProviderFactory().setSettings(requestCtx).createProvider();
                case UNITY:
                    return new UnityFullScreenAdProviderBuilder().setConfig(requestCtx).build();
                case VUNGLE:
                    return new VungleAdProviderBuilder().withSettings(requestCtx).build();
                case IRONSOURCE:
                    return new IronSourceAdProviderBuilder().setRequestContext(requestCtx).build();
                case DRARATIX:
                    return new DraratixFullScreenAdProviderBuilder().setRequestContext(requestCtx).build();
                case OGURY:
                    return new OguryFullScreenAdProviderBuilder().setRequestContext(requestCtx).build();
                case FYBER:
                    return new FyberFullScreenAdProviderBuilder().setRequestContext(requestCtx).build();
                case TEST:
                    return new MockAdAdapter(requestCtx);
                // Logs and then falls through into default, which leaves the switch and reaches
                // the fallback return.
                case UKNOWN:
                    ServiceLocator.getService(ErrorLogger.class).logMessage("Unknown adunit network: " + info);
                default:

            }
        }
        catch (Throwable t) {
            // Any Throwable from a builder is logged here; execution then continues to the
            // fallback adapter instead of propagating.
            ServiceLocator.getService(ErrorLogger.class).logError("No provider for: " + info, t);
        }
        return new NotConfiguredAdAdapter(requestCtx);
    }
}
