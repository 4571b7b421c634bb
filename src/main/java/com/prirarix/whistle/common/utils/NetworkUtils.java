/*
 * Reads the device's network state through system services obtained from the WhistleApplication
 * instance. It gives the connection type as an int code and as a name, the first IPv4 address, the
 * Wi-Fi SSID, BSSID and MAC, a scan result's security class, and whether location is on. A missing
 * Wi-Fi or location service, or a missing value, gives "" or false rather than null.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: type, addresses and Wi-Fi details.
 */
public final class NetworkUtils {
    /** No network. */
    public static final int TYPE_NONE = -1;
    /** Wi-Fi; other values are the TelephonyManager network types of a mobile connection. */
    public static final int TYPE_WIFI = -101;

    private NetworkUtils() {
    }

    private static Context context() {
        return WhistleApplication.getInstance();
    }

    /**
     * A mobile connection returns its subtype, a TelephonyManager network type such as
     * NETWORK_TYPE_LTE. The two negative constants keep none and Wi-Fi apart from those
     * non-negative values.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        return info.getSubtype();
    }

    /**
     * Maps a code from getNetworkType to a label: Wi-Fi gives "wifi", the listed older mobile
     * types give "2g", and LTE gives "4g".
     */
    public static String getNetworkTypeName(int type) {
        switch (type) {
            case TYPE_NONE:
                return "none";
            case TYPE_WIFI:
                return "wifi";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Every other value lands here, including NETWORK_TYPE_UMTS and the unknown type 0, so
            // all of them give "3g".
            default:
                return "3g";
        }
    }

    /**
     * The device's first IPv4 address that is not the loopback, or "".
     */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are checked in the order the system lists them, and
            // the first non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged, and the method falls through to "".
            LogUtils.logThrowable("NetworkUtils", e);
        }
        return "";
    }

    public static String getNetAddress() {
        return getIpAddress();
    }

    private static WifiInfo wifiInfo() {
        WifiManager manager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    public static String getWifiSsid() {
        WifiInfo info = wifiInfo();
        // The system wraps a named SSID in double quotes; every quote character is removed, so
        // "\"Office\"" becomes Office.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public static String getWifiBssid() {
        WifiInfo info = wifiInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /**
     * The BSSID of the access point, when connected over Wi-Fi.
     */
    public static String getBssid() {
        // Off Wi-Fi this returns "", even if the Wi-Fi manager still reports a BSSID.
        return getNetworkType() == TYPE_WIFI ? getWifiBssid() : "";
    }

    public static String getMacAddress(Context context) {
        // Unlike the other getters, this uses the caller's context, read through its application
        // context.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * The security of a Wi-Fi network from its scan capabilities: WPA, WEP or NONE.
     */
    public static String getSecurityType(String capabilities) {
        if (capabilities == null) {
            return "NONE";
        }
        // WPA is tested first and as a substring, so "[WPA2-PSK-CCMP][ESS]" and "[WPA-PSK][WEP]"
        // both give WPA. Only a string with neither token falls through to NONE.
        if (capabilities.contains("WPA")) {
            return "WPA";
        }
        if (capabilities.contains("WEP")) {
            return "WEP";
        }
        return "NONE";
    }

    /**
     * Whether location by GPS or by network is switched on; Android 6 and later need it for the
     * Wi-Fi scan results.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
