/*
 * Builds one list of a user's mobile numbers plus the landline, if there is one, each time the
 * view is clicked, then picks the popup by how many numbers there are: a toast for none, a direct
 * call prompt for one, a chooser for several.
 */
package com.prirarix.whistle.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.PhonePopupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls a member: one number is asked about directly, several are offered as a list first.
 * The landline is offered after the mobile numbers.
 */
public class CallPhoneClickListener implements View.OnClickListener {
    private final UserBean user;
    private final Activity activity;

    public CallPhoneClickListener(UserBean user, Activity activity) {
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both lists are copied, so adding the landline never changes the user bean's own lists;
        // the two stay index-aligned, phone i with icon i.
        List<String> phones = new ArrayList<String>(user.getPhoneList());
        List<Integer> icons = new ArrayList<Integer>(user.getPhoneIconList());
        if (!TextUtils.isEmpty(user.getLandline())) {
            phones.add(user.getLandline());
            // Icon 0 is added for the landline so the icon list stays as long as the phone list
            // that the chooser pairs it with.
            icons.add(0);
        }
        if (phones.isEmpty()) {
            CustomToast.showText("该用户没有电话号码");
        } else if (phones.size() == 1) {
            PhonePopupUtils.showCallPopup(activity, phones.get(0));
        } else {
            PhonePopupUtils.showPhoneListPopup(activity, phones, icons);
        }
    }
}
