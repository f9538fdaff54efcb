/*
 * Turns each notifications callback into one queued line of name and argument, read in arrival
 * order by next(). A token line ends with a bar and the error, so an empty error leaves the bar
 * last.
 */
package com.melravo.unity.notifications

import com.melravo.unity.awaitOnMainLooper
import java.util.concurrent.LinkedBlockingQueue

/** Unity's side of IPushNotificationListener: each callback is kept, in order, as one line. */
class RecordingNotificationsListener : IPushNotificationListener {

    val calls = LinkedBlockingQueue<String>()

    fun next() = awaitOnMainLooper("a callback to Unity") { calls.poll() }

    override fun onTokenReceived(deviceToken: String, error: String) { calls.add("onTokenReceived $deviceToken|$error") }
    override fun onMessageReceived(notification: String) { calls.add("onMessageReceived $notification") }
    override fun onMessageOpened(notification: String) { calls.add("onMessageOpened $notification") }
}
