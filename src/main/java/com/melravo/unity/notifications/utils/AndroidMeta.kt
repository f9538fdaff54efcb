/*
 * Reads string values from the app's manifest meta-data and returns the caller's default whenever
 * the package info, the meta-data bundle or the key is missing, or the lookup throws.
 */
package com.melravo.unity.notifications.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

internal object AndroidMeta {

    fun getString(
        context: Context,
        key: String,
        default: String? = null
    ): String? {
        var result = default

        try {
            // Elvis covers a null ApplicationInfo or metaData bundle, and getString itself falls
            // back on a missing key.
            result = getApplicationInfo(context)?.metaData
                ?.getString(key, default) ?: default
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    private fun getApplicationInfo(context: Context): ApplicationInfo? {
        return try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }
}
