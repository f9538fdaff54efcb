/*
 * Hooks a manifest-listed plugin implements to receive CompositeFirebaseMessagingService
 * callbacks; each gets the service as Context plus the callback's arguments.
 */
package com.melravo.unity.plugincomposition;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface IMessagingObserver {
    void onNewToken(Context context, String token);

    void onMessageReceived(Context context, RemoteMessage remoteMessage);

    void onDeletedMessages(Context context);

    void onMessageSent(Context context, String s);

    void onSendError(Context context, String s, Exception e);
}
