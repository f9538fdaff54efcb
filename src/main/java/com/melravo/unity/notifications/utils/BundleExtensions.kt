/*
 * Converts a Bundle into a string map, dropping keys whose value is absent or not a String.
 */
package com.melravo.unity.notifications.utils

import android.os.Bundle

object BundleExtensions {
    fun Bundle.toMap(): Map<String, String> {
        return keySet().mapNotNull { key -> getString(key)?.let { Pair(key, it) } }
            .toMap()
    }
}
