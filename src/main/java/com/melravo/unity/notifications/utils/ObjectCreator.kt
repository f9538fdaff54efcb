/*
 * Creates an object by its fully qualified class name through reflection, using the public
 * constructor that matches paramTypes and passing params in order.
 */
package com.melravo.unity.notifications.utils

import android.util.Log

internal object ObjectCreator {

    @Suppress("UNCHECKED_CAST")
    fun <T> createByClassName(
        className: String,
        paramTypes: Array<Class<*>> = emptyArray(),
        params: Array<Any?> = emptyArray()
    ): T? {
        return try {
            val clazz = Class.forName(className)
            clazz.getConstructor(*paramTypes).newInstance(*params) as T
        } catch (e: Exception) {
            // Missing classes, missing constructors and constructor failures all end here as null.
            Log.e(NotificationsConstants.TAG, "Can't create object for class $className", e)
            null
        }
    }
}
