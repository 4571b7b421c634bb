/*
 * Reports which command names the page can call. For every name in jsApiList it asks
 * BrowserProxy.findClass whether a command class resolves, and sends back an object mapping each
 * name to true or false.
 */
package com.prirarix.whistle.ui.browser;

import com.prirarix.baselib.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class CheckJsApiCommand extends BrowserCommand {

    public CheckJsApiCommand(BrowserProxy parser, String cmdId, String cmdName) {
        super(parser, cmdId, cmdName);
    }

    @Override
    public void execute(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        ArrayList<String> jsApiList = (ArrayList<String>) JsonUtils.getList(jsonObject,
                "jsApiList", String.class);

        // Example: ["chooseImage","foo"] gives {"chooseImage":true,"foo":false} when no FooCommand
        // exists in either package; names must be non-empty, since findClass throws a non-caught
        // exception for an empty one.
        for (String api : jsApiList) {
            Class cls = null;
            try {
                cls = proxy.findClass(api);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            JsonUtils.put(result, api, Boolean.valueOf(cls != null));
        }

        JSONObject params = new JSONObject();
        JsonUtils.put(params, "checkResult", result);

        sendSucceedResult(result);
    }
}
