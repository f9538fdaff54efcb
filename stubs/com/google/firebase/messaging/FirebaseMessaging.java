package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (its servers can't be reached here): it
 * registers this device itself, handing out a token that it keeps until it is deleted.
 */
public final class FirebaseMessaging {

    private static final String TOKEN_KEY = "token";

    private final SharedPreferences store;

    private FirebaseMessaging(Context context) {
        store = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public synchronized Task<String> getToken() {
        String token = store.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString(TOKEN_KEY, token).apply();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        store.edit().remove(TOKEN_KEY).apply();
        return Tasks.forResult(null);
    }
}
