/*
 * Receives Amazon Device Messaging broadcasts. When the receiver is constructed, it registers a
 * job-based handler if the newer ADM SDK class can be loaded, and an intent-service handler
 * otherwise.
 */
package com.melravo.unity.notifications

import android.util.Log

import com.amazon.device.messaging.ADMMessageReceiver
import com.melravo.unity.notifications.amazon.AdmMessageHandler
import com.melravo.unity.notifications.amazon.LegacyAdmMessageHandler
import com.melravo.unity.notifications.utils.NotificationsConstants.TAG

class MelravoAdmReceiver : ADMMessageReceiver() {

  init {
    if (isLatestAvailable()) {
      Log.d(TAG, "Register AdmMessageHandler")
      // The receiver class's hash code is used as the job id for the job-based handler.
      this.registerJobServiceClass(
        AdmMessageHandler::class.java,
        MelravoAdmReceiver::class.java.hashCode()
      )
    } else {
      Log.d(TAG, "Register LegacyAdmMessageHandler")
      this.registerIntentServiceClass(LegacyAdmMessageHandler::class.java)
    }
  }

  // The job-based handler exists only in newer ADM SDKs
  private fun isLatestAvailable() = try {
    Class.forName("com.amazon.device.messaging.ADMMessageHandlerJobBase")
    true
  } catch (e: ClassNotFoundException) {
    false
  }
}
