package loadstate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.events.AdEvent;
import bidding.Bidder;

/**
 * Listeners may add or remove listeners while an event is dispatched; they see the list as it was
 * when the dispatch began.
 */
public class AdLoadStateStore implements AdLoadStateInterface {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void dispatch(AdEvent event, Bidder bidder) {
        String stateMachineId = bidder != null ? bidder.getTrackingId() : "";
        for (EventListener listener : listeners) {
            listener.onEvent(event, bidder, stateMachineId);
        }
    }
}
