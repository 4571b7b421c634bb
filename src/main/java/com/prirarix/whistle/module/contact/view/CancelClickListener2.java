/*
 * Cancel button for SelectUserActivity; jumpMode decides between confirming a discard, clearing
 * the selection or just closing.
 */
package com.prirarix.whistle.module.contact.view;

import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.WhistleUtils;

/**
 * 取消按钮：编辑接收范围（模式 4）时若选择有改动，确认后恢复进入时的选择；
 * 转发和分组模式下放弃本次选择
 */
final class CancelClickListener2 implements View.OnClickListener {
    final SelectUserActivity activity;

    CancelClickListener2(SelectUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // In mode 4 with no change, control falls through to finish with nothing restored.
        if (activity.jumpMode == 4) {
            if (SelectUserActivity.hasSelectionChanged(activity)) {
                WhistleUtils.showCenterDialog(activity, R.string.tips, R.string.are_you_sure_to_abandon_the_change,
                        R.string.cancel, R.string.ok, false, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Restore runs only after the user confirms, and before the page
                                // closes.
                                SelectUserActivity.restoreSelection(activity);
                                activity.finish();
                            }
                        });
                // Return keeps the page open until the dialog is answered.
                return;
            }
        } else if (activity.jumpMode >= 1 && activity.jumpMode <= 3) {
            // Modes 1 to 3 drop the selection; any other mode closes without touching it.
            activity.selectionManager.clearSelection();
        }
        activity.finish();
    }
}
