/*
 * Runs an action on each observer in order; a null list is ignored, and one observer's exception
 * is printed without stopping the rest.
 */
package com.melravo.unity.plugincomposition;

import java.util.List;

class ObserversHelper {
    static <T> void forEach(List<T> objects, IObserverAction<T> action) {
        if (objects == null) {
            return;
        }
        for (T observer : objects) {
            try {
                action.run(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
