/*
 * Builds an IMPRESSION_FAILED event carrying the failure reason as its one payload field.
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class ImpressionFailedEvent extends EventsSender.Event {
    private String reason;

    public ImpressionFailedEvent(String reason) {
        super(EventType.IMPRESSION_FAILED);
        this.reason = reason;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("reason", reason);
    }
}
