/*
 * Builds a TRACK event whose single payload field is the free-form message passed in.
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class TrackEvent extends EventsSender.Event {
    private final String message;

    public TrackEvent(String message){
        super(EventType.TRACK);
        this.message = message;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("message", message);
    }
}
