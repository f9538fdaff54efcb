package com.melravo.unity.plugincomposition;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Creates the objects whose class names stand in the app's meta-data under keys that start with
 * the given prefix, in key order, each with its public no-argument constructor.
 */
class ManifestObjectsProvider {

    @SuppressWarnings("unchecked")
    static <T> List<T> getObjects(Context context, String metaDataKeyPrefix) {
        List<T> objects = new ArrayList<>();
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return objects;
        }
        if (metaData == null) {
            return objects;
        }
        for (String key : new TreeSet<>(metaData.keySet())) {
            if (!key.startsWith(metaDataKeyPrefix)) {
                continue;
            }
            // A class that can't be created is printed and skipped, as a failing observer is.
            try {
                objects.add((T) Class.forName(metaData.getString(key)).getConstructor().newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objects;
    }
}
