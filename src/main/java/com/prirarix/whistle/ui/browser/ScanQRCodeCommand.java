/*
 * Opens QRDecodeActivity from the browser, marking the launch as coming from the JS SDK and
 * passing the command's JSON arguments as a string. The result comes back through a
 * QRScanResultCallback built with this command, launched with the value 10000.
 */
package com.prirarix.whistle.ui.browser;

import android.content.Intent;

import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

/**
 * 扫描二维码命令实现
 */
public class ScanQRCodeCommand extends BrowserCommand {

    public ScanQRCodeCommand(BrowserProxy proxy, String callback, String id) {
        super(proxy, callback, id);
    }

    @Override
    public void execute(JSONObject obj) {
        InnerBrowser browser = proxy.getBrowser();
        Intent intent = new Intent(browser, QRDecodeActivity.class);
        intent.putExtra("from_js_sdk", true);
        intent.putExtra("param", obj.toString());
        browser.startActivityForResult(intent,
                10000,
                new QRScanResultCallback(this));
    }
}
