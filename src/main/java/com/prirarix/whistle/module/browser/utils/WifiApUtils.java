/*
 * Reads the hotspot state from WifiManager by looking up its hidden methods by name at runtime;
 * both methods first fetch the manager through the application context.
 */
package com.prirarix.whistle.module.browser.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * wifi热点(AP)状态，WifiManager的热点接口为隐藏接口，通过反射调用
 */
public class WifiApUtils {

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 热点是否已开启
     */
    public static boolean isWifiApEnabled(Context context) {
        try {
            WifiManager manager = getWifiManager(context);
            // Any failure in lookup, invoke or the cast, including the method not existing on this
            // device, ends in the catch and is reported as false instead of being thrown.
            Method method = manager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 热点配置（SSID等）
     */
    public static WifiConfiguration getWifiApConfiguration(Context context) throws Exception {
        WifiManager manager = getWifiManager(context);
        // Unlike isWifiApEnabled, every failure here propagates to the caller, which must handle
        // it.
        Method method = manager.getClass().getMethod("getWifiApConfiguration");
        return (WifiConfiguration) method.invoke(manager);
    }
}
