/*
 * Receives ADM registration outcomes: the new token, or an error string.
 */
package com.melravo.unity.notifications.amazon

interface IRegistrationListener {
    fun onRegistered(token: String)

    fun onRegistrationError(error: String)
}
