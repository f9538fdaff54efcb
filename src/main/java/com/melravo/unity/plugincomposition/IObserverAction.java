/*
 * Package-private callback applying one notification to a single observer for ObserversHelper.
 */
package com.melravo.unity.plugincomposition;

interface IObserverAction<T> {
    void run(T observer);
}
