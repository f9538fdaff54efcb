/*
 * Maps each supported ad network to a one-letter short id and back, so networks can be keyed by
 * compact strings, as the settings maps are.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdNetworkType implements Proguard.Keep {

    FAN("F"),
    ADMOB("A"),
    GAM("G"),
    UNITY("U"),
    VUNGLE("V"),
    IRONSOURCE("I"),
    DRARATIX("H"),
    OGURY("O"),
    TEST("X"),
    FYBER("Y"),
    ADCOLONY("C"),
    UKNOWN("N")
    ;

    private final String shortId;

    AdNetworkType(String shortId) {
        this.shortId = shortId;
    }

    /**
     * Reverse of getShortId; a new constant needs its own case here, and any other string throws
     * IllegalStateException, e.g. "Z" fails while "H" gives DRARATIX. A null argument throws
     * NullPointerException from the string switch.
     */
    public static AdNetworkType fromShortId(String shortId) {
        switch (shortId) {
            case "F":
                return FAN;
            case "A":
                return ADMOB;
            case "G":
                return GAM;
            case "U":
                return UNITY;
            case "V":
                return VUNGLE;
            case "I":
                return IRONSOURCE;
            case "H":
                return DRARATIX;
            case "O":
                return OGURY;
            case "X":
                return TEST;
            case "C":
                return ADCOLONY;
            case "Y":
                return FYBER;
            case "N":
                return UKNOWN;
            default:
                throw new IllegalStateException("Unknwon ad network: " + shortId);
        }
    }

    public String getShortId() {
        return shortId;
    }
}
