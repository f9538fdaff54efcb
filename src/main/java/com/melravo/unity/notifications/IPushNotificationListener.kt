/*
 * Callbacks that deliver push token results and received or opened notification strings to a
 * consumer.
 */
package com.melravo.unity.notifications

public interface IPushNotificationListener {
  fun onTokenReceived(deviceToken: String, error: String)
  fun onMessageReceived(notification: String)
  fun onMessageOpened(notification: String)
}
