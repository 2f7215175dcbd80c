/*
 * Turns one telephony display-info update into a short network label such as "LTE+" or "3G" and
 * passes it to a Consumer. The callback unregisters itself after the first update, so each
 * registration yields a single reading, and a new instance is needed for another.
 */
package com.calteto.radiofx_kernel.utils;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.function.Consumer;

public class NetworkTypeCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {

    private final TelephonyManager tm;
    private final Consumer<String> listener;

    public NetworkTypeCallback(TelephonyManager tm, Consumer<String> listener) {
        this.tm = tm;
        this.listener = listener;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        String networkType = mapNetworkInfo(telephonyDisplayInfo);
        listener.accept(networkType);
        tm.unregisterTelephonyCallback(this); // Cleanup immediately
    }

    /**
     * The override type is checked first because it reflects the display state; e.g.
     * OVERRIDE_NR_NSA on an LTE network yields "5G" rather than "LTE". Raw types not listed below,
     * such as HSDPA, give "Unknown".
     */
    private static String mapNetworkInfo(TelephonyDisplayInfo telephonyDisplayInfo) {
        int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
        int networkType=  telephonyDisplayInfo.getNetworkType();

        if(overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA) {
            return "LTE+";
        }else if(overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) {
            return "5Ge";
        }else if(overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
            return "5G";
        }else if(overrideNetworkType ==  TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) {
            return "5G+";
        }

        // No known override: fall back to the raw radio technology
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Unknown";
        }
    }
}
