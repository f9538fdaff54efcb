/*
 * Turns a push payload's string map into PushNotificationData, reading the title, body and icon
 * URL straight from keys and taking two image URLs out of a JSON string stored under "extra". The
 * push counts as rich when either image URL is non-empty. A missing or malformed "extra" gives
 * null image URLs rather than an error.
 */
package com.melravo.unity.notifications.presentation.base

import com.melravo.unity.notifications.presentation.base.models.PushNotificationData

import org.json.JSONException
import org.json.JSONObject

object PushNotificationDataMapper {

    fun Map<String, String>.toPushNotificationData(): PushNotificationData {
        val bigImageUrl = getExtraString(get("extra"), "appboy_image_url")
        val collapsedImageUrl = getExtraString(get("extra"), "ab_sbg")
        return with(this) {
            PushNotificationData(
                title = get("t"),
                body = get("a"),
                iconUrl = get("ab_li"),
                collapsedImageUrl = collapsedImageUrl,
                expandedImageUrl = bigImageUrl,
                isRichPush = !collapsedImageUrl.isNullOrEmpty() || bigImageUrl.isNullOrEmpty().not()
            )
        }
    }

    /**
     * Each call parses the JSON again, so one mapping parses "extra" twice; a key that is absent
     * gives null.
     */
    private fun getExtraString(extraDataJson: String?, key: String): String? {
        extraDataJson ?: return null
        return try {
            JSONObject(extraDataJson)
                .let {
                    if (it.has(key)) {
                        it.getString(key)
                    } else {
                        null
                    }
                }
        } catch (e: JSONException) {
            // The parse error is printed and swallowed, so the URL becomes null.
            e.printStackTrace()
            null
        }
    }

}
