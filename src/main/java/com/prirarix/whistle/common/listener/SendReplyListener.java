/*
 * Click handler for the confirm dialog's send button: it forwards the owner's message to the group
 * when one is set, else to the user, then dismisses the dialog, shows a sent toast and finishes
 * the owner's activity.
 */
package com.prirarix.whistle.common.listener;

import android.app.AlertDialog;
import android.view.View;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.manager.SubscriptionUtils;

final class SendReplyListener implements  View.OnClickListener {
    final FileSendConfirmListener owner;
    final  AlertDialog dialog;

    SendReplyListener(FileSendConfirmListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (null != owner.group) {
            SubscriptionUtils.forwardToGroup(owner.message, owner.group.getGroupId());
        } else {
            SubscriptionUtils.forwardToUser(owner.message, owner.user);
        }
        dialog.dismiss();
        CustomToast.showResource(owner.activity,R.string.core_sent);
        owner.activity.finish();
    }
}
