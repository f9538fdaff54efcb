/*
 * Payload-free COMPLETION event; its constructor does not call build().
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class CompletionEvent extends EventsSender.Event {
    public CompletionEvent() {
        super(EventType.COMPLETION);
    }
}
