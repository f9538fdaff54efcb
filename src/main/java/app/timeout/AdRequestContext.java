/*
 * Holds everything one ad request needs: the Android context, the event listener, the requested ad
 * type, the unit info and the mediation settings. The network, unit id, app id and unit type
 * getters read straight from the AdUnitInfo fields, so the builders and providers all see one
 * source for those values.
 */
package app.timeout;

import android.content.Context;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;

import ads.events.AdEventListener;

/**
 * Each builder reads this object to create its AdRequestInfo and AdEventDispatcher before
 * constructing a provider.
 */
public class AdRequestContext {

    private final Context context;
    private final AdEventListener listener;
    private final AdType adType;
    private AdUnitInfo unitInfo;
    private final AppMediationSettings settings;

    /**
     * No argument is checked. A null unitInfo makes getNetwork, getUnitId, getAdUnitType and
     * getAppId throw NullPointerException.
     */
    public AdRequestContext(Context context, AdEventListener listener, AdType adType, AdUnitInfo unitInfo, AppMediationSettings settings) {
        this.context = context;
        this.listener = listener;
        this.adType = adType;
        this.unitInfo = unitInfo;
        this.settings = settings;
    }

    /**
     * Read from the unit info on every call, so the network never gets out of step with that
     * object.
     */
    public AdNetworkType getNetwork() {
        return unitInfo.network;
    }

    public AdEventListener getListener() {
        return listener;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getUnitId() {
        return unitInfo.unitId;
    }

    public AdUnitInfo getUnitInfo() {
        return unitInfo;
    }

    public AdUnitType getAdUnitType() {
        return unitInfo.adUnitType;
    }

    public String getAppId() {
        return unitInfo.appId;
    }

    public Context getContext() {
        return context;
    }

    public AppMediationSettings getSettings() {
        return settings;
    }
}
