package com.melravo.unity.appboy

object AppboyUtils {
    private const val APPBOY_SOURCE_KEY = "push_source"

    // Messages without a push source are treated as Braze messages
    fun isAppboyMessage(data: Map<String, String>): Boolean {
        // A key mapped to null also counts as absent.
        return !data.containsKey(APPBOY_SOURCE_KEY) || data[APPBOY_SOURCE_KEY] == null
    }
}
