/*
 * Static helpers that read the carrier name, the kind of network, the app label and the package
 * name from a Context.
 */
package com.melravo.sdk.bidding.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.network.NetworkStatus;

public final class Utils {

    private Utils() {
    }

    /**
     * The mobile network operator's name, or "" when there is none.
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null service, as on a device without telephony, falls back to the empty string.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /**
     * OpenRTB's connection type: 2 for wifi, 3 for a mobile network, 0 when unknown.
     */
    public static int getConnectionType(Context context) {
        // A String switch compares with equals, so only the exact lowercase "wifi" and "mobile"
        // match and any other value, such as "ethernet", gives 0. A null value would throw
        // NullPointerException.
        switch (NetworkStatus.getNetworkType(context)) {
            case "wifi":
                return 2;
            case "mobile":
                return 3;
            default:
                return 0;
        }
    }

    public static String getApplicationName(Context context) {
        // getApplicationLabel returns a CharSequence, which String.valueOf turns into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    public static String getBundle(Context context) {
        return context.getPackageName();
    }
}
