/*
 * Supplies one string value each time getValue is called.
 */
package com.melravo.sdk.mediation;

public interface StringProvider {
    String getValue();
}
