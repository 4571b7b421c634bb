/*
 * Title-bar activity that uses the cloud title layout and turns theme changes into no-ops:
 * setIMThemeIndex and resetTheme do nothing, and onCreate and onResume only call the base class.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

public class CloudTitleBarActivity extends IphoneTitleBarActivity {

    @Override
    protected int fetchTitleLayout() {
        return R.layout.title_cloud_layout;
    }

    @Override
    public void setIMThemeIndex(int themeIndex) {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void resetTheme() { // nothing to do
    }
}
