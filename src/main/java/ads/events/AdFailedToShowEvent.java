/*
 * The caller passes the event type here, whereas AdRewardEvent fixes its own. So this one class
 * can carry either kind of failure, alongside its AdError and reason string.
 */
package ads.events;

import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListenerEvent;
import com.melravo.sdk.mediation.AdUnitInfo;

/**
 * A failed load or show, with its error and reason.
 */
public class AdFailedToShowEvent extends AdEvent {

    private final AdError error;
    private final String reason;

    public AdFailedToShowEvent(AdUnitInfo adUnitInfo, AdListenerEvent eventType, AdError error, String reason) {
        super(adUnitInfo, eventType);
        this.error = error;
        this.reason = reason;
    }

    public AdError getError() {
        return error;
    }

    public String getReason() {
        return reason;
    }
}
