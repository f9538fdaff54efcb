/*
 * Builds the flat string map sent as one analytics event, with device model, OS release, app
 * version name, a client timestamp and the payload's raw data and type under fixed snake_case
 * keys.
 */
package com.melravo.unity.notifications.analytics

import android.content.Context
import android.os.Build

import com.melravo.unity.notifications.models.NotificationPayload

internal object AnalyticsEventMapper {
    fun NotificationPayload.toAnalyticsEvent(eventName: String, context: Context): Map<String, String> {
        return mapOf(
            "device_model" to getDeviceModel(),
            "os_version" to Build.VERSION.RELEASE,
            "platform" to "Android",
            "app_version" to getAppVersion(context),
            "event_name" to eventName,
            "client_timestamp" to System.currentTimeMillis().toString(),
            "raw_data" to rawData,
            "raw_data_type" to rawDataType
        )
    }

    private fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Strips a leading manufacturer name and the blanks after it, e.g. "Acme" and "Acme X1"
        // give "X1"; a model that is only the manufacturer's name stays whole.
        return if (model.startsWith(manufacturer, ignoreCase = true)) {
            model.substring(manufacturer.length).trim().ifEmpty { model }
        } else {
            model
        }
    }

    private fun getAppVersion(context: Context): String {
        return try {
            // Gives an empty string when versionName is null or the package lookup throws an
            // Exception, so app_version still gets an entry.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

}
