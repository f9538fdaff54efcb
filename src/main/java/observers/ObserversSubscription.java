/*
 * Owns two ad event-bus listeners: an EventsSenderObserver and a SdkListenersNotifierObserver
 * built from the notifier, manager and placement store. attach adds each one to the bus, and
 * dispose removes each one again.
 */
package observers;

import ads.core.AdAvailabilityListener;

import app.tortato.PlacementNameStore;

import loadstate.AdLoadStateInterface;
import loadstate.EventListener;

import com.melravo.sdk.mediation.AdsListenersNotifier;

import java.util.ArrayList;
import java.util.List;

public class ObserversSubscription implements Subscription {

    private final List observers;
    private final AdLoadStateInterface eventBus;
    private final AdsListenersNotifier notifier;
    private final AdAvailabilityListener adsManager;
    private final PlacementNameStore placementNameStore;

    public ObserversSubscription(AdLoadStateInterface eventBus, AdsListenersNotifier notifier, AdAvailabilityListener manager, PlacementNameStore placementNameStore) {
        this.eventBus = eventBus;
        this.notifier = notifier;
        this.adsManager = manager;
        this.placementNameStore = placementNameStore;
        this.observers = new ArrayList();
        // Listeners are built here, so attach can be called straight after construction.
        registerObservers();
    }

    private void registerObservers() {
        observers.add(new EventsSenderObserver());
        observers.add(new SdkListenersNotifierObserver(notifier, adsManager, placementNameStore));
    }

    @Override
    public void attach() {
        for (EventListener observer: (List<EventListener>) observers) {
            eventBus.addListener(observer);
        }
    }

    @Override
    public void dispose() {
        for (EventListener observer: (List<EventListener>) observers) {
            eventBus.removeListener(observer);
        }
        // After clearing, a later attach registers nothing, so a disposed subscription cannot be
        // reused.
        observers.clear();
    }
}
