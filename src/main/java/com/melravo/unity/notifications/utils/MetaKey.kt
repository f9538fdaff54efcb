/*
 * Manifest meta-data key names, each formed by appending a suffix to one shared package-style
 * prefix.
 */
package com.melravo.unity.notifications.utils

object MetaKey {
    private const val Base = "com.melravo.unity.notifications."
    const val NotificationConfig = "${Base}NOTIFICATION_CONFIG"
    const val NotificationPushTokenProvider = "${Base}NOTIFICATION_PUSH_PROVIDER"
    const val NotificationPresenter = "${Base}NOTIFICATION_PRESENTER"
}
