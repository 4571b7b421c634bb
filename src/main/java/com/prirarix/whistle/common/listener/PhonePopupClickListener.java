/*
 * Click handler that offers to call a phone number: with exactly one number it opens a call popup
 * for it, with several it opens a list popup with the matching icons, and with none it does
 * nothing.
 */
package com.prirarix.whistle.common.listener;

import android.app.Activity;
import android.view.View;

import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.PhonePopupUtils;

import java.util.List;

/**
 * 打电话点击弹框事件
 */
public class PhonePopupClickListener implements View.OnClickListener {
    private List<String> phones;
    private List<Integer> phoneIcons;

    public PhonePopupClickListener(List<String> phones, List<Integer> phoneIcons, Activity activity) {
        this.phones = phones;
        this.phoneIcons = phoneIcons;
        this.activity = activity;
    }

    /**
     * Takes both lists from the user; the phone list must be non-null because onClick reads its
     * size.
     */
    public PhonePopupClickListener(UserBean user, Activity activity) {
        this.phones = user.getPhoneList();
        this.phoneIcons = user.getPhoneIconList();
        this.activity = activity;
    }

    private Activity activity;

    @Override
    public void onClick(View v) {
        if (phones.size() == 1) {
            PhonePopupUtils.showCallPopup(activity, phones.get(0));
        } else if (phones.size() > 1) {
            PhonePopupUtils.showPhoneListPopup(activity, phones, phoneIcons);
        }
    }
}
