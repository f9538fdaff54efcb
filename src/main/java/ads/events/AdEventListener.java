/*
 * Callback for an AdEvent; its subclasses arrive through the same method.
 */
package ads.events;

public interface AdEventListener {
    void onEvent(AdEvent event);
}
