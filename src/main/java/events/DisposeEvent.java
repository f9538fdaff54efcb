/*
 * Builds a DISPOSE event whose only payload field is the reason string given to the constructor.
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class DisposeEvent extends EventsSender.Event {
    private String reason;
    public DisposeEvent(String reason){
        super(EventType.DISPOSE);
        this.reason = reason;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("reason", reason);
    }
}
