/*
 * Base for tab pages that are started with a page number and ignore the back key. onCreate
 * requires the "index" extra and stops with an exception when it is missing. Both key callbacks
 * return false for the back key before the parent class sees it. The static tab hooks have empty
 * bodies, and the back-disabled query always answers false.
 */
package com.prirarix.whistle.base;

import android.os.Bundle;
import android.view.KeyEvent;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;

/**
 * 标签页Activity，启动时须在intent中携带"index"参数指定页面序号；
 * 返回键的按下与抬起事件均不做处理
 */
public abstract class TabPageActivity extends IphoneTitleBarActivity {

    private int pageIndex;

    private boolean tabsReady = false;

    public static boolean isTabBackDisabled() {
        return false;
    }

    public static void prepareTabs() {

    }

    public static void releaseTabs() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of -1 works as the "missing" marker, so an intent that explicitly carries
        // index -1 is rejected the same way as one with no extra.
        pageIndex = getIntent().getIntExtra("index", -1);
        if (pageIndex == -1) throw new RuntimeException("tabPageActivity    intent without \"index\" extra");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning false without calling super means the parent class never handles this key.
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        } else
            return super.onKeyUp(keyCode, event);
    }
}
