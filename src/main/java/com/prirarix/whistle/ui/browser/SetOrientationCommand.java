/*
 * Sets the browser activity's requested screen orientation from the toOrientation field of a
 * bridge command's JSON arguments.
 */
package com.prirarix.whistle.ui.browser;

import android.content.pm.ActivityInfo;

import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class SetOrientationCommand extends BrowserCommand {
    /**
     * Values the page sends in toOrientation; execute maps each one to an ActivityInfo
     * orientation.
     */
    public static final int SCREEN_PORTRAIT = 1;
    public static final int SCREEN_LANDSCAPE_RIGHT = 2;
    public static final int SCREEN_LANDSCAPE_LEFT = 3;
    public static final int SCREEN_SENSOR = 4;

    public SetOrientationCommand(BrowserProxy proxy, String callback, String id) {
        super(proxy, callback, id);
    }

    @Override
    public void execute(JSONObject obj) {
        int orientation = JsonUtils.getInt(obj,
                "toOrientation", 0);
        // Landscape is the default, so a value of 0 (the default passed for a missing field) or
        // any unknown value such as 7 ends up as SCREEN_ORIENTATION_LANDSCAPE, the same as
        // SCREEN_LANDSCAPE_RIGHT.
        int toOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        switch (orientation) {
            case SCREEN_PORTRAIT:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case SCREEN_LANDSCAPE_RIGHT:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case SCREEN_LANDSCAPE_LEFT:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case SCREEN_SENSOR:
                toOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
        // Takes effect immediately; execute sends nothing back to the page.
        proxy.getBrowser().setRequestedOrientation(toOrientation);
    }
}
