package com.melravo.unity

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's main thread is the test's own: this runs the main looper until [poll] gives a value,
 * for five seconds at most.
 */
fun <T : Any> awaitOnMainLooper(what: String, poll: () -> T?): T {
    val deadline = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        poll()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("Timed out waiting for $what")
}
