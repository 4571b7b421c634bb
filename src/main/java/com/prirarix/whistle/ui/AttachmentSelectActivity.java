/*
 * Hosts the file-type selection fragment declared in the layout and shows it in onCreate. The back
 * key is handed to that fragment, and its return value is passed on as the handled flag. All other
 * keys go to the base class.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.prirarix.fileselector.ui.TypeSelectFragment;
import com.prirarix.whistle.R;
import com.prirarix.baselib.view.BaseActivity;

/**
 * 附件选择
 * 
 */
public class AttachmentSelectActivity extends BaseActivity {
    private TypeSelectFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_attachment_select_layout);
        fragment = (TypeSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fm_type_select);
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super.onKeyDown is skipped for back, so the base class never sees back key-down
            // events.
            consume = fragment.onKeyDown();
        } else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }
}
