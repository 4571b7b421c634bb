/*
 * Gets a single location fix through the AMap SDK and returns coordinates plus address fields.
 * execute reads needAddress and requests fine location permission. Only after permission is
 * granted does it install a listener, configure a high-accuracy one-shot option and start the
 * client created in the constructor. The first callback sends success or failure and then stops
 * and destroys the client. needAddress, the listener and the option are shared between execute and
 * the permission callback.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.Manifest;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.prirarix.baselib.permission.PermissionActivity;
import com.prirarix.baselib.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetLocationCommand extends BrowserCommand {

    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 声明定位回调监听器
     */
    public AMapLocationListener mLocationListener = null;
    /**
     * 声明AMapLocationClientOption对象
     */
    public AMapLocationClientOption mLocationOption = null;

    private boolean needAddress = false;

    public GetLocationCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
        // One client per command instance, built from the application context. It is stopped and
        // destroyed in clearLocationListener, and nothing in this class creates another.
        mLocationClient = new AMapLocationClient(proxy.getBrowser().getApplicationContext());
    }

    @Override
    public void execute(JSONObject params) {
        // A missing or non-numeric needAddress throws and is swallowed, leaving the current value
        // (false on a new instance). Only the value 1 asks for an address.
        try {
            needAddress = (1 == params.getInt("needAddress"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No location work starts until permission is granted. On denial, only a failure is sent
        // and the client is never started.
        proxy.getBrowser().requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                mLocationListener = new AMapLocationListener() {
                   @Override
                   public void onLocationChanged(AMapLocation amapLocation) {
                       // A null fix sends no result but still reaches the cleanup below.
                       if (amapLocation != null) {
                           if (amapLocation != null
                                   && amapLocation.getErrorCode() == 0) {
                               // Numbers are sent as strings by appending "", e.g. latitude 30.5
                               // becomes "30.5".
                               JSONObject data = new JSONObject();
                               //定位成功回调信息，设置相关消息
                               JsonUtils.put(data, "latitude", amapLocation.getLatitude() + "");//获取纬度
                               JsonUtils.put(data, "longitude", amapLocation.getLongitude() + "");//获取经度
                               JsonUtils.put(data, "speed", amapLocation.getSpeed() + "");//获取速度,米每秒
                               JsonUtils.put(data, "accuracy", amapLocation.getAccuracy() + "");//获取定位精度,米

                               // Address fields are always put. Their content depends on the
                               // needAddress option handed to the SDK.
                               JsonUtils.put(data, "address", amapLocation.getAddress());//地址
                               JsonUtils.put(data, "province", amapLocation.getProvince());//省份信息
                               JsonUtils.put(data, "city", amapLocation.getCity());//城市信息
                               JsonUtils.put(data, "district", amapLocation.getDistrict());//城区信息
                               JsonUtils.put(data, "street", amapLocation.getStreet());//街道信息
                               JsonUtils.put(data, "streetNum", amapLocation.getStreetNum());//街道门牌号信息
                               JsonUtils.put(data, "cityCode", amapLocation.getCityCode());//城市编码
                               JsonUtils.put(data, "adCode", amapLocation.getAdCode());//地区编码

                               sendSucceedResult(data);
                           } else {
                               //显示错误信息ErrCode是错误码，errInfo是错误信息
                               sendFailedResult("定位失败(" + amapLocation.getErrorCode() + "), " + amapLocation.getErrorInfo());
                           }
                       }
                       // Runs after every callback. Together with setOnceLocation(true), this
                       // limits each start to one delivered fix.
                       clearLocationListener();
                   }
                };
                //设置定位回调监听
                mLocationClient.setLocationListener(mLocationListener);
                //初始化定位参数
                mLocationOption = new AMapLocationClientOption();
                //设置定位模式为Hight_Accuracy，高精度模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置是否返回地址信息
                mLocationOption.setNeedAddress(needAddress);
                //设置是否只定位一次
                mLocationOption.setOnceLocation(true);
                //设置是否强制刷新WIFI
                mLocationOption.setWifiActiveScan(true);
                //设置是否允许模拟位置
                mLocationOption.setMockEnable(false);
                //设置定位间隔,单位毫秒
                mLocationOption.setInterval(5000);
                //给定位客户端对象设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
                //启动定位
                mLocationClient.startLocation();
            }

            // Lets the base callback handle the denial first, then reports the failure to the
            // page.
            @Override
            public void onDenied(Context context, List<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                sendFailedResult("未获取到定位权限");
            }
        });
    }

    /**
     * Stops updates before destroying the client. After this, the client field still refers to the
     * destroyed client.
     */
    private void clearLocationListener() {
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }



}
