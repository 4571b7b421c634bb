/*
 * Scans nearby Wi-Fi networks and returns each one's SSID, BSSID and security type. execute
 * refuses while the hotspot is on, then requests Wi-Fi and location permissions. On API 23 and
 * later, scanWifiList first sends the user to location settings if GPS is off. beginScan turns
 * Wi-Fi on when needed and starts WifiSearcher. The listener field turns the scan results into
 * WifiBean objects and returns them as the "wifiList" array.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.module.browser.utils.WifiApUtils;
import com.prirarix.whistle.module.browser.utils.WifiSearcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetWifiScanListCommand extends BrowserCommand {
    /**
     * Matches the settings screen's result back to this command.
     */
    private final int REQUEST_CODE = 914;

    /**
     * Kept on the instance and cleared at the start of each successful scan, so results never
     * accumulate across scans.
     */
    private List<WifiBean> wifiBeanList = new ArrayList<>();

    public GetWifiScanListCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        // Checked before any permission prompt, so an active hotspot fails immediately.
        if (WifiApUtils.isWifiApEnabled(application)) {
            sendFailedResult("wifi热点已开启，无法扫描wifi列表");
            return;
        }
        String[] premissionArray = {Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        proxy.getBrowser().requestPermission(premissionArray, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                scanWifiList();
            }

            @Override
            public void onDenied(Context context, List<String> deniedPermissions) {
                sendFailedResult("未获取到wifi权限");
            }

            @Override
            public boolean onNeverAsk(List<String> deniedPermissions) {
                // The never-ask case sends the same failure text as a plain denial.
                sendFailedResult("未获取到wifi权限");
                return true;
            }
        });

    }

    private void scanWifiList() {
        // From Android 6.0 on, Wi-Fi scan results require location services to be on. The dialog
        // offers settings (OK) or cancel.
        if (Build.VERSION.SDK_INT >= 23 && !NetworkUtils.isGpsEnabled(application)) {
            WhistleUtils.showDialog(proxy.getBrowser(),
                    R.string.tips,
                    R.string.dialog_msg_wifi_need_gps,
                    R.string.ok,
                    R.string.cancel,
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // On return from settings, GPS is checked again rather than assumed.
                            // Results with other request codes are passed on by returning false.
                            proxy.getBrowser().startActivityForResult(intent, REQUEST_CODE, new PreferenceManager.OnActivityResultListener() {
                                @Override
                                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (requestCode == REQUEST_CODE) {
                                        if (NetworkUtils.isGpsEnabled(application)) {
                                            beginScan();
                                        } else {
                                            sendFailedResult("安卓6.0已知问题，需开启GPS才能搜索Beacon");
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling gives the same failure as returning from settings with
                            // GPS still off.
                            sendFailedResult("安卓6.0已知问题，需开启GPS才能搜索Beacon");
                        }
                    });
        } else {
            beginScan();
        }
    }

    private void beginScan() {
        // A new searcher is built for each scan, with the shared listener field as its callback.
        WifiSearcher searcher = new WifiSearcher(proxy.getBrowser(), listener);
        if (!searcher.wifiManager.isWifiEnabled()) {
            searcher.openWifi();
        }
        searcher.startScan();
    }


    /**
     * Holds only setters. Its values leave this class only through WhistleUtils.gson serialisation
     * of wifiBeanList.
     */
    class WifiBean implements Serializable {
        private String ssid;
        private String bssid;
        private String type;

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Both outcomes end in exactly one result to the page.
     */
    private WifiSearcher.SearchListener listener = new WifiSearcher.SearchListener() {
        @Override
        public void onSearchFailed(WifiSearcher.ErrorType errorType) {
            sendFailedResult(errorType.getErrMsg());
        }

        @Override
        public void onSearchSuccess(List<ScanResult> wifiList) {
            wifiBeanList.clear();
            for (ScanResult result : wifiList) {
                WifiBean bean = new WifiBean();
                bean.setSsid(result.SSID);
                bean.setBssid(result.BSSID);
                // The security label comes from the scan result's capabilities string via
                // NetworkUtils.
                bean.setType(NetworkUtils.getSecurityType(result.capabilities));
                wifiBeanList.add(bean);
            }
            try {
                // The JSON text is parsed back into a JSONArray so that wifiList nests as a real
                // array. Parse or put errors end in a failure carrying the exception's class name.
                String json = WhistleUtils.gson.toJson(wifiBeanList);
                JSONArray array = new JSONArray(json);
                JSONObject data = new JSONObject();
                data.put("wifiList", array);
                sendSucceedResult(data);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailedResult(e.getClass().getSimpleName());
            }
        }
    };
}
