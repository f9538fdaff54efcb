/*
 * Payload-free CLICK event; its constructor does not call build().
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class ClickEvent extends EventsSender.Event {
    public ClickEvent() {
        super(EventType.CLICK);
    }
}
