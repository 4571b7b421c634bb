/*
 * Starts location handling for the page. The constructor creates an AMapLocationClient from the
 * browser's application context, and execute asks the browser for fine location permission. It
 * passes LocationPermissionCallback, which holds this command, to continue. clearLocationListener
 * stops and destroys the client, so it belongs after location use ends.
 */
package com.prirarix.whistle.ui.browser;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class GetLocationCommand extends BrowserCommand {

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    public GetLocationCommand(BrowserProxy parser, String cmdId, String cmdName) {
        super(parser, cmdId, cmdName);
        // Each command instance gets its own client, created before execute runs.
        mLocationClient = new AMapLocationClient(parser.getBrowser().getApplicationContext());
    }

    @Override
    public void execute(JSONObject jsonObject) {
        proxy.getBrowser().
                requestPermission(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new LocationPermissionCallback(this));
    }

    /**
     * 停止定位并销毁定位客户端
     */
    final void clearLocationListener() {
        // Location is stopped before the client is destroyed.
        mLocationClient.stopLocation();
        //销毁定位客户端，同时销毁本地定位服务。
        mLocationClient.onDestroy();
    }
}
