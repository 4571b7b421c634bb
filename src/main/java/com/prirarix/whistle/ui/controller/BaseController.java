/*
 * Holds the activity, root view and application shared by the controllers; subclasses read these
 * fields directly.
 */
package com.prirarix.whistle.ui.controller;

import android.app.Activity;
import android.view.View;

import com.prirarix.whistle.common.app.WhistleApplication;

/**
 * Base of the screen controllers: a controller works on the views of one activity's layout.
 */
public class BaseController {
    protected Activity activity;

    protected View rootView;

    protected WhistleApplication application;

    public BaseController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // The cast requires the app's Application class to be WhistleApplication; otherwise
        // construction throws ClassCastException.
        this.application = (WhistleApplication) activity.getApplication();
    }
}
