/*
 * Static helpers that query ConnectivityManager's active network to classify the connection and to
 * report whether any network is up. Each check does its own lookup, so getNetworkType can query
 * twice.
 */
package app.network;

import ads.core.ServiceLocator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.ErrorLogger;

public abstract class NetworkStatus {

    /**
     * Wifi is checked first, then mobile; any other type, or no connection, yields "unknown".
     * Unlike isNetworkConnected, this method lets exceptions from the lookup propagate.
     */
    public static String getNetworkType(Context appCtx) {
        if ( isWifiConnected(appCtx) ) {
            return "wifi";
        }
        else if ( isMobileConnected(appCtx) ) {
            return "mobile";
        }
        return "unknown";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, which the callers treat as not connected.
        return cm.getActiveNetworkInfo();
    }

    private static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * @param appCtx context of application
     * @return if network is avaliable now
     */
    public static boolean isNetworkConnected(Context appCtx) {
        try {
            NetworkInfo networkInfo = getActiveNetworkInfo(appCtx);
            return networkInfo != null && networkInfo.isConnected();
        } catch (Throwable e) {
            // The failure is reported through the ErrorLogger registered in ServiceLocator before
            // falling through to the return below.
            ErrorLogger errorReporter = ServiceLocator.getService(ErrorLogger.class);
            errorReporter.logException(e);
        }
        // on failure the network is assumed to be available
        return true;
    }

}
