package com.melravo.unity

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's main thread is the test's own: this runs the main looper, its clock moving with
 * real time, until [poll] gives a value, for five seconds unless told otherwise.
 */
fun <T : Any> awaitOnMainLooper(what: String, seconds: Int = 5, poll: () -> T?): T {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        poll()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("Timed out waiting for $what")
}
