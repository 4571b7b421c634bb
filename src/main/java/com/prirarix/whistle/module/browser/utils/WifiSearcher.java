/*
 * Runs one wifi scan and reports it exactly once. startScan registers a receiver for the
 * scan-results broadcast and posts a timeout. Whichever of the two fires first calls finish, which
 * unregisters the receiver and cancels the timeout, and only that path calls the listener. A null
 * or empty results list is reported as NO_WIFI_FOUND instead of success.
 */
package com.prirarix.whistle.module.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 扫描周围的wifi列表，结果通过SearchListener回调
 */
public class WifiSearcher {

    /**
     * 20 * 1000 ms gives 20 seconds before the scan is reported as SEARCH_WIFI_TIMEOUT.
     */
    private static final long SEARCH_TIMEOUT = 20 * 1000;

    public enum ErrorType {
        SEARCH_WIFI_TIMEOUT("扫描wifi超时"),
        NO_WIFI_FOUND("未扫描到wifi");

        private final String errMsg;

        ErrorType(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }

    public interface SearchListener {
        void onSearchFailed(ErrorType errorType);

        void onSearchSuccess(List<ScanResult> wifiList);
    }

    public WifiManager wifiManager;

    private final Context context;

    private final SearchListener listener;

    /**
     * Main-looper handler, so the timeout runs on the main thread, like the receiver's onReceive,
     * and finished is only touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean finished;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; a false finish() means the timeout already reported, so a
            // late broadcast is dropped.
            if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) || !finish()) {
                return;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null || results.isEmpty()) {
                listener.onSearchFailed(ErrorType.NO_WIFI_FOUND);
            } else {
                listener.onSearchSuccess(results);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (finish()) {
                listener.onSearchFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
            }
        }
    };

    public WifiSearcher(Context context, SearchListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
    }

    /**
     * 开始扫描，收到系统的扫描结果广播或超时后回调一次
     */
    public void startScan() {
        // Receiver and timeout are set up before startScan, so a quick results broadcast is not
        // missed.
        finished = false;
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        handler.postDelayed(timeoutTask, SEARCH_TIMEOUT);
        wifiManager.startScan();
    }

    /**
     * Returns true only on the first call after startScan; later calls return false without
     * unregistering again.
     */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        handler.removeCallbacks(timeoutTask);
        context.unregisterReceiver(receiver);
        return true;
    }
}
