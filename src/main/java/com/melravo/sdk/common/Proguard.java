package com.melravo.sdk.common;

/**
 * Marker interfaces for the shrinker: a class that implements Keep keeps its name, one that
 * implements KeepMethods also keeps its members' names.
 */
public interface Proguard {

    interface Keep {
    }

    interface KeepMethods {
    }
}
