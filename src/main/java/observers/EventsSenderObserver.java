/*
 * Event-bus listener that reports ad events through the EventsSender found in ServiceLocator. A
 * failed show carries its reason, an impression carries the bidder, and close, reward completion
 * and click send events without data. Other event types send nothing, and the auctionId argument
 * is not used.
 */
package observers;

import ads.core.ServiceLocator;

import ads.events.AdEvent;
import ads.events.AdFailedToShowEvent;

import bidding.Bidder;

import loadstate.EventListener;

import com.melravo.sdk.mediation.EventsSender;

import events.ClickEvent;
import events.CompletionEvent;
import events.ImpressionEvent;
import events.ImpressionFailedEvent;
import events.RewardEvent;

public class EventsSenderObserver implements EventListener {

    @Override
    public void onEvent(AdEvent event, Bidder bidder, String auctionId) {
        switch (event.getEventType()) {
            case ON_FAILED_TO_SHOW:
                // Relies on every ON_FAILED_TO_SHOW event being an AdFailedToShowEvent; any other
                // class would throw ClassCastException.
                AdFailedToShowEvent adFailedToShowEvent = (AdFailedToShowEvent) event;
                ServiceLocator.getService(EventsSender.class).sendEvent(new ImpressionFailedEvent(adFailedToShowEvent.getReason()));
                break;
            case ON_IMPRESSION:
                ServiceLocator.getService(EventsSender.class).sendEvent(new ImpressionEvent(bidder));
                break;
            case ON_CLOSED:
                ServiceLocator.getService(EventsSender.class).sendEvent(new CompletionEvent());
                break;
            case ON_REWARDED_VIDEO_COMPLETE:
                ServiceLocator.getService(EventsSender.class).sendEvent(new RewardEvent());
                break;
            case ON_CLICKED:
                ServiceLocator.getService(EventsSender.class).sendEvent(new ClickEvent());
                break;
        }
    }

}
