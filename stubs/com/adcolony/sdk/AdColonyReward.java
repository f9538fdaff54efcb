/*
 * Gives a fixed reward; AdColony reports the zone's configured one.
 */
package com.adcolony.sdk;

/** Stand-in for AdColony's AdColonyReward (ad service). */
public class AdColonyReward {

    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean success() {
        return true;
    }

    public String getRewardName() {
        return "coins";
    }

    public int getRewardAmount() {
        return 1;
    }

    public String getZoneID() {
        return zoneId;
    }
}
