/*
 * Payload-free REWARD event; its constructor does not call build().
 */
package events;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;

public class RewardEvent extends EventsSender.Event {
    public RewardEvent() {
        super(EventType.REWARD);
    }
}
