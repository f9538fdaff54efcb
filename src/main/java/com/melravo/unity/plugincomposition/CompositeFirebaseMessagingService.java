/*
 * Firebase messaging service that forwards token, message, deleted-messages, sent and send-error
 * callbacks to IMessagingObserver objects listed in the app manifest, passing itself as the
 * Context. ObserversHelper runs them in order and prints any exception so the remaining observers
 * still run.
 */
package com.melravo.unity.plugincomposition;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class CompositeFirebaseMessagingService extends FirebaseMessagingService {

    private static final String MESSAGING_OBSERVER_META_DATA_KEY_PREFIX = "com.melravo.unity.plugincomposition.MESSAGING_OBSERVER";
    /**
     * Null until onCreate loads it; callbacks before then do nothing because ObserversHelper
     * ignores a null list.
     */
    private List<IMessagingObserver> messagingObservers;

    @Override
    public void onCreate() {
        // Reads the observers from manifest metadata under the messaging key prefix.
        messagingObservers = ManifestObjectsProvider.getObjects(this, MESSAGING_OBSERVER_META_DATA_KEY_PREFIX);
    }

    @Override
    public void onNewToken(String s) {
        ObserversHelper.forEach(messagingObservers, (observer) -> observer.onNewToken(this, s));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ObserversHelper.forEach(messagingObservers, (observer) -> observer.onMessageReceived(this, remoteMessage));
    }

    @Override
    public void onDeletedMessages() {
        ObserversHelper.forEach(messagingObservers, (observer) -> observer.onDeletedMessages(this));
    }

    @Override
    public void onMessageSent(String messageId) {
        ObserversHelper.forEach(messagingObservers, (observer) -> observer.onMessageSent(this, messageId));
    }

    @Override
    public void onSendError(String s, Exception e) {
        ObserversHelper.forEach(messagingObservers, (observer) -> observer.onSendError(this, s, e));
    }

}
