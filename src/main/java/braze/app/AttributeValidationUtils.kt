/*
 * Static validation helpers for custom attribute input: they trim each string to the field length
 * that ValidationUtils enforces, and they reject null or blocklisted keys with a warning in the
 * log.
 */
package braze.app

import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.ValidationUtils

internal object AttributeValidationUtils {

    @JvmStatic
    fun ensureFieldLengths(values: Array<String>): Array<String> {
        // Builds a new array in the same order and leaves the input array unchanged.
        return values.map { ValidationUtils.ensureBrazeFieldLength(it) }.toTypedArray()
    }

    @JvmStatic
    fun isKeyPresent(key: String?): Boolean {
        if (key == null) {
            brazelog(BrazeLogger.Priority.W) { "Custom attribute key cannot be null." }
            return false
        }
        return true
    }

    @JvmStatic
    fun isAttributeAllowed(key: String?, blocklistedAttributes: Set<String>): Boolean {
        if (key == null) {
            brazelog(BrazeLogger.Priority.W) { "Custom attribute key cannot be null." }
            return false
        }
        // Uses Set membership, so a key matches a blocklisted name only when the strings are
        // exactly equal.
        if (key in blocklistedAttributes) {
            brazelog(BrazeLogger.Priority.W) { "Custom attribute key cannot be blocklisted attribute: $key." }
            return false
        }
        return true
    }
}
