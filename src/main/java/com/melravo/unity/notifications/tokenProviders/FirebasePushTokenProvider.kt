/*
 * Gets a Firebase Cloud Messaging token by wrapping the Firebase Task API in suspend functions.
 * The constructor initializes the default FirebaseApp only when the messaging class is on the
 * classpath. register and unregister then call FirebaseMessaging.getInstance on that default app.
 */
package com.melravo.unity.notifications.tokenProviders

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

class FirebasePushTokenProvider(context: Context) : IPushTokenProvider {

    init {
        if (isAvailable()) {
            FirebaseApp.initializeApp(context)
            FirebaseApp.getInstance()
        }
    }

    /**
     * Reflection keeps a missing Firebase dependency from crashing; its absence is logged and
     * reported as false.
     */
    override fun isAvailable(): Boolean {
        return try {
            Class.forName("com.google.firebase.messaging.FirebaseMessaging")
            true
        } catch (e: Exception) {
            Log.i("PushNotifications", "com.google.firebase.messaging.FirebaseMessaging not found")
            false
        }
    }

    override suspend fun register(): String {
        return FirebaseMessaging.getInstance().token.await()
    }

    override suspend fun unregister() {
        FirebaseMessaging.getInstance().deleteToken().await()
    }

    // Suspends until the task succeeds, fails or is canceled
    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
        addOnSuccessListener { continuation.resume(it) }
        addOnFailureListener { exception -> continuation.resumeWithException(exception) }
        // A canceled task cancels the coroutine, so the caller gets a CancellationException.
        addOnCanceledListener { continuation.cancel(null) }
    }

}
