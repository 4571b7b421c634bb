/*
 * Goes back in the browser as if the back key were pressed, posting that action to the main thread
 * handler. Success is sent at once, before the posted action has run.
 */
package com.prirarix.whistle.module.browser.sdk;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GoBackCommand extends BrowserCommand {
    public GoBackCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        application.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                proxy.getBrowser().onBackPressed();
            }
        });
        sendSucceedResult(new JSONObject());
    }
}
