/*
 * Pairs an ad unit's info with the listener event that happened to it, both fixed at construction.
 * Subclasses add an error and reason, or a reward.
 */
package ads.events;

import com.melravo.sdk.mediation.AdListenerEvent;
import com.melravo.sdk.mediation.AdUnitInfo;

/**
 * One thing that happened to an ad unit.
 */
public class AdEvent {

    private final AdUnitInfo adUnitInfo;
    private final AdListenerEvent eventType;

    public AdEvent(AdUnitInfo adUnitInfo, AdListenerEvent eventType) {
        this.adUnitInfo = adUnitInfo;
        this.eventType = eventType;
    }

    public AdUnitInfo getAdUnitInfo() {
        return adUnitInfo;
    }

    public AdListenerEvent getEventType() {
        return eventType;
    }
}
