package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging's ADM (its servers can't be reached here): it registers this
 * device itself, keeps the registration id, and broadcasts the result to the app's ADM receiver as
 * the ADM service does.
 */
public final class ADM {

    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    private final Context context;
    private final SharedPreferences store;

    public ADM(Context context) {
        this.context = context;
        store = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return store.getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String registrationId = "adm-" + UUID.randomUUID();
        store.edit().putString(EXTRA_REGISTRATION_ID, registrationId).apply();
        broadcast(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public void startUnregister() {
        String registrationId = getRegistrationId();
        store.edit().remove(EXTRA_REGISTRATION_ID).apply();
        broadcast(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, registrationId));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
    }
}
