package loadstate;

import ads.events.AdEvent;
import bidding.Bidder;

/**
 * The bus that hands each ad event, with its bidder, to every listener.
 */
public interface AdLoadStateInterface {
    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void dispatch(AdEvent event, Bidder bidder);
}
