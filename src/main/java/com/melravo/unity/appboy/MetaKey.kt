/*
 * Holds metadata key names read through AndroidMeta, each built from one shared prefix.
 */
package com.melravo.unity.appboy

internal object MetaKey {
    private const val Base = "com.melravo.unity.appboy."
    const val DisableDisplayNotifications = "${Base}DISABLE_DISPLAY_NOTIFICATIONS"
}
