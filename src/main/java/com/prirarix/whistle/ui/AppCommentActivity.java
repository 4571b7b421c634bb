/*
 * Comment page whose title-bar finish button starts disabled and is driven by a CommentController.
 * onCreate builds the controller, hands it the button as commentView and makes the controller the
 * button's click listener. If the base class reports an abnormal state on creation, onCreate
 * returns before any layout or controller setup.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.controller.CommentController;

/**
 * 应用评论页
 * 
 */
public class AppCommentActivity extends SwipeBackActivity {

    private TextView finishButton;
    private CommentController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        setContentView(R.layout.comment_layout);
        controller = new CommentController(this);
        controller.commentView = finishButton;
        // Set here, once the controller exists, so clicks on the button reach it.
        controller.commentView.setOnClickListener(controller);
        setIphoneTitle(R.string.comment);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        finishButton = (TextView) generateTextRightView(R.string.finish);
        finishButton.setOnClickListener(controller);
        finishButton.setEnabled(false);
        return finishButton;
    }

}
