/*
 * Decides whether push data counts as a Braze message: it does when the push_source entry is
 * absent or null.
 */
package com.melravo.unity.appboy.utils

import android.os.Bundle

internal object BrazeUtils {

  private const val PUSH_SOURCE_KEY = "push_source"

  fun isBrazeMessage(data: Map<String, String>): Boolean {
    return !data.containsKey(PUSH_SOURCE_KEY) || data[PUSH_SOURCE_KEY] == null
  }

  fun isBrazeMessage(data: Bundle): Boolean {
    return !data.containsKey(PUSH_SOURCE_KEY) || data.getString(PUSH_SOURCE_KEY) == null
  }
}
