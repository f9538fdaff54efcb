/*
 * Describes one ad unit of a network: its app and unit ids, ad type, pricing kind, rpm, custom
 * properties and optional cap. Equality and hashing use only network, appId, unitId and adType, so
 * two units that differ only in rpm or cap count as the same.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class AdUnitInfo implements Proguard.Keep {
    public AdNetworkType network;
    public String appId;   //application id related to network
    public String unitId;
    public AdType adType;
    /**
     * These defaults apply when the four-argument constructor is used; rpm starts at 0.0 and cap
     * stays null.
     */
    public AdUnitType adUnitType = AdUnitType.PRICE;
    /**
     * Boxed, so it can be null when set directly; getRpm and toString read null as 0.
     */
    public Double rpm = 0.0;
    public List<String> customProperties = new ArrayList<>();
    public AdCap cap;

    @SuppressWarnings("unused")
    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
    }

    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType,
                      AdUnitType adUnitType, double rpm) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
        this.adUnitType = adUnitType;
        this.rpm = rpm;
    }

    public AdUnitInfo(AdNetworkType network, String appId, String unitId, AdType adType,
                      AdUnitType adUnitType, double rpm, AdCap adCap) {
        this.network = network;
        this.appId = appId;
        this.unitId = unitId;
        this.adType = adType;
        this.adUnitType = adUnitType;
        this.rpm = rpm;
        this.cap = adCap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires appId and unitId to be non-null on this object, since they are dereferenced
        // here and in hashCode.
        if (o == null || getClass() != o.getClass()) return false;

        AdUnitInfo adUnitInfo = (AdUnitInfo) o;

        if (network != adUnitInfo.network) return false;
        if (!appId.equals(adUnitInfo.appId)) return false;
        if (!unitId.equals(adUnitInfo.unitId)) return false;

        return adType == adUnitInfo.adType;
    }

    public double getRpm() {
        return rpm != null ? rpm : 0D;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal units
        // always get equal hash codes.
        int result = network.hashCode();
        result = 31 * result + appId.hashCode();
        result = 31 * result + unitId.hashCode();
        result = 31 * result + adType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{" +
                "network=" + network +
                ", appId='" + appId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", adType=" + adType +
                ", adUnitType=" + adUnitType +
                ", rpm=" + (rpm != null ? rpm : 0d) +
                '}';
    }
}
