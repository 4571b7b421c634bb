/*
 * Shows the about screen by inflating a layout and handing its root view to an AboutController,
 * which is built once and not kept. The title is set after the controller, and the left title-bar
 * slot gets the base class's default view.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.controller.AboutController;

/** 关于界面 */
public class AboutActivity extends SwipeBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the base class reports an abnormal state for the saved bundle, setup stops before
        // any layout is inflated or controller is built.
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        
        View rootView = LayoutInflater.from(this).inflate(R.layout.aboutme_layout, null);
        setContentView(rootView);
        
        // The controller gets both the activity and the inflated root view; no reference to it is
        // kept here.
        new AboutController(this, rootView);
        setIphoneTitle(R.string.about_whistle);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
}
