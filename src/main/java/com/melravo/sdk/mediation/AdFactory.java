/*
 * Contract for building a MediationAd from an ad unit's info, an event listener and the mediation
 * instructions.
 */
package com.melravo.sdk.mediation;

public interface AdFactory {
    MediationAd createAd(
            final AdUnitInfo info,
            final ads.events.AdEventListener eventListener,
            final MediationInstructions instructions);
}
