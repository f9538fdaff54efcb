package com.melravo.unity.purchasing

import android.content.Context
import android.content.pm.PackageManager

object PurchasingUtils {

    @Throws(PackageManager.NameNotFoundException::class)
    fun isFirstLaunch(context: Context, prefsName: String, key: String): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val lastUpdateTime = packageInfo.firstInstallTime
        val sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val lastVersionCode = sharedPref.getLong(key, 0)
        // The key stores firstInstallTime, and a missing key reads as 0. So the first call returns
        // true, and only a reinstall makes it true again.
        val isFirstLaunch = lastVersionCode != lastUpdateTime
        if (isFirstLaunch) {
            val editor = sharedPref.edit()
            editor.putLong(key, lastUpdateTime)
            editor.apply()
        }
        return isFirstLaunch
    }
}
