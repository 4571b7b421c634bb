/*
 * Shows the recent notice list and hands the list view and its broadcast receiver to
 * RecentNoticeController. A title-bar action opens the notice publishing screen for a result. The
 * controller exists only when onCreate ran in a normal state, so each lifecycle callback that
 * touches it checks for null first. Page start and end are reported to Umeng analytics under the
 * class's simple name.
 */
package com.prirarix.whistle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.controller.RecentNoticeController;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;
import com.prirarix.baselib.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class RecentListActivity extends SwipeBackActivity {

    private static final int REQUEST_SEND_NOTICE_SUCCESS = 1;

    private RecentNoticeController noticeController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("mqqqq", "RecentListActivity oncreate!");
        // In an abnormal state no layout is set and noticeController stays null.
        if (!isInAbnormalState(savedInstanceState)) {
            View root = LayoutInflater.from(this).inflate(R.layout.notice_history_layout, null);
            setContentView(root);
            setIphoneTitle(R.string.title_msg_list);
            noticeController = new RecentNoticeController(this, root);
        }
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        View view = generateTextRightView(R.string.publish_notice);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenet = new Intent(RecentListActivity.this, NoticePublishActivity.class);
                // Request code 1 (REQUEST_SEND_NOTICE_SUCCESS) marks the result coming back from
                // the publish screen.
                startActivityForResult(intenet, REQUEST_SEND_NOTICE_SUCCESS);
            }
        });
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the controller's notice view whenever the activity leaves the foreground.
        if (noticeController != null) {
            noticeController.noticeView.pause();
        }
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        if (noticeController != null) {
            noticeController.noticeView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noticeController != null) {
            // Unregisters the controller's receiver and drops the reference, so the null checks in
            // onPause still hold after destroy.
            BroadcastUtils.unregisterReceiver(noticeController.broadcastReceiver);
            noticeController = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
