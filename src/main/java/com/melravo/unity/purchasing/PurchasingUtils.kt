/*
 * Detects the first launch after an install by comparing the package's firstInstallTime with the
 * value stored in private SharedPreferences under the given key.
 */
package com.melravo.unity.purchasing

import android.content.Context
import android.content.pm.PackageManager

object PurchasingUtils {

    @Throws(PackageManager.NameNotFoundException::class)
    fun isFirstLaunch(context: Context, prefsName: String, key: String): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val firstInstallTime = packageInfo.firstInstallTime
        val sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // A missing key reads as 0, so a fresh store reports a first launch unless the install
        // time is also 0.
        val storedInstallTime = sharedPref.getLong(key, 0)
        val isFirstLaunch = storedInstallTime != firstInstallTime
        // A reinstall changes firstInstallTime, so it reports true once again; apply writes
        // asynchronously.
        if (isFirstLaunch) {
            val editor = sharedPref.edit()
            editor.putLong(key, firstInstallTime)
            editor.apply()
        }
        return isFirstLaunch
    }
}
