package com.calteto.radiofx_kernel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network checks on the active connection.
 */
public final class Connectivity {

    private Connectivity() {
    }

    /**
     * True when the active network is connected and fast enough for streaming: any Wi-Fi or
     * Ethernet link, or a mobile link of 3G or better. 2G radios (GPRS, EDGE, CDMA, 1xRTT, iDEN)
     * count as slow.
     */
    public static boolean isConnectedFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && isFast(info.getType(), info.getSubtype());
    }

    private static boolean isFast(int type, int subType) {
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
