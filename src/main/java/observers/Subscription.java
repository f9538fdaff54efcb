/*
 * Contract with attach and dispose, implemented by ObserversSubscription to add and remove its bus
 * listeners.
 */
package observers;

public interface Subscription {
    void attach();
    void dispose();
}
