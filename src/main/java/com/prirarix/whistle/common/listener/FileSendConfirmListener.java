/*
 * Click handler that asks the user to confirm forwarding a file message to one user or one group.
 * Each click builds a non-cancelable dialog from im_reply_confirm_dialog_layout showing the
 * target's head image, its name and the message's file_name attribute. The cancel button gets a
 * CancelDialogListener and the send button a SendReplyListener, both handed this listener, whose
 * activity, message, group and user fields SendReplyListener reads to forward the message and
 * finish the activity.
 */
package com.prirarix.whistle.common.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.widget.CustomHeadView;

public final class FileSendConfirmListener extends ThrottleClickListener {
    Activity activity;
    EMMessage message;
    EMGroup group;
    UserBean user;

    public FileSendConfirmListener(Activity activity, EMGroup group, EMMessage message) {
        this.activity = activity;
        this.group = group;
        this.message = message;
    }

    public FileSendConfirmListener(Activity activity, UserBean user, EMMessage message) {
        this.activity = activity;
        this.user = user;
        this.message = message;
    }

    @Override
    public void onContinuousClick(View v) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.im_reply_confirm_dialog_layout, null);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dialog.show();

        CustomHeadView envIcon = (CustomHeadView) view.findViewById(R.id.icon_head);
        TextView title = (TextView) view.findViewById(R.id.user_name);
        TextView content = (TextView) view.findViewById(R.id.file_name);
        // A set user takes priority; otherwise the group from the group constructor is used and
        // must be non-null.
        if (user != null) {
            envIcon.showUserHead(user);
            title.setText(user.getName());
        } else {
            envIcon.showGroupHead(group);
            title.setText(group.getGroupName());
        }

        // A null message, or one with no file_name attribute, shows an empty file name.
        content.setText(message == null ? "" : message.getStringAttribute("file_name", ""));

        view.findViewById(R.id.cancel).setOnClickListener(new CancelDialogListener(this, dialog));
        view.findViewById(R.id.send).setOnClickListener(new SendReplyListener(this, dialog));

        // The inflated view is filled and wired before it becomes the dialog's content.
        dialog.setContentView(view);
    }
}
