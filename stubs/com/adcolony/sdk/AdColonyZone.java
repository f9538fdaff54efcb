package com.adcolony.sdk;

/** Stand-in for AdColony's AdColonyZone (ad service). */
public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
