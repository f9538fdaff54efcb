package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging's ADMMessageReceiver: it hands each registration or message
 * that the ADM service broadcasts to the handler class that the app registered.
 */
public class ADMMessageReceiver extends BroadcastReceiver {

    private Class<? extends ADMMessageHandlerJobBase> jobHandlerClass;
    private Class<? extends ADMMessageHandlerBase> intentHandlerClass;

    public void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> handlerClass, int jobId) {
        jobHandlerClass = handlerClass;
    }

    public void registerIntentServiceClass(Class<? extends ADMMessageHandlerBase> handlerClass) {
        intentHandlerClass = handlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobHandlerClass != null) {
            try {
                jobHandlerClass.getDeclaredConstructor().newInstance().handle(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create " + jobHandlerClass, e);
            }
        } else if (intentHandlerClass != null) {
            context.startService(new Intent(intent).setClass(context, intentHandlerClass));
        }
    }
}
