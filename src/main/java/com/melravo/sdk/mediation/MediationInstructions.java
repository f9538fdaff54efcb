/*
 * Data object for the mediation instructions. The getters expose fields set from outside;
 * setHashCode is the only setter, and sources starts as an empty map. equals and hashCode depend
 * only on the stored hashCode value, so two instances with equal stored values compare equal
 * whatever their other content. An instance whose value was never set holds 0.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON object definition for Mediation Instructions
 */
@SuppressWarnings("CanBeFinal")
public class MediationInstructions implements Proguard.Keep {

    private AuctionInstructions auction;

    private List<String> crossSegments;

    private String eventsUrl;

    private List<String> externalMediationSegments;

    /**
     * Transient, so default Java serialization skips it; its value comes only through setHashCode.
     */
    private transient int hashCode;

    private boolean isRewardServerCallbackEnabled;

    private AppMediationSettings mediationSettings;

    private String miVersion;

    private Map<String, AdUnitInfo> sources = new HashMap<>();

    public MediationInstructions() {
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a base instance, even
        // with the same stored value.
        if (o == null || getClass() != o.getClass()) return false;

        MediationInstructions that = (MediationInstructions) o;

        return hashCode == that.hashCode;
    }

    public AuctionInstructions getAuctionInstructions() {
        return auction;
    }

    public List<String> getCrossSegments() {
        return crossSegments;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public List<String> getExternalMediationSegments() {
        return externalMediationSegments;
    }

    public int getHashCode() {
        return hashCode;
    }

    public AppMediationSettings getMediationSettings() {
        return mediationSettings;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public String getMiVersion() {
        return miVersion;
    }

    public Map<String, AdUnitInfo> getSources() {
        return sources;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    public boolean isRewardServerCallbackEnabled() {
        return isRewardServerCallbackEnabled;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    /**
     * Sets only the settings; every other field stays null except sources, which is the empty map
     * from its initializer.
     */
    @SuppressWarnings("WeakerAccess")
    public MediationInstructions(AppMediationSettings mediationSettings) {
        this.mediationSettings = mediationSettings;
    }
}
