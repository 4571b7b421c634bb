/*
 * Click handler for a personal card's call button: it dismisses the card dialog, then chooses a
 * popup by how many phone numbers the user has.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.prirarix.whistle.common.entity.UserBean;

import java.util.List;

/**
 * Card action: closes the card and offers the user's numbers for a call.
 */
final class CallClickListener implements View.OnClickListener {
    private final UserBean card;
    private final Activity activity;
    private final Dialog dialog;

    CallClickListener(UserBean card, Activity activity, Dialog dialog) {
        this.card = card;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        List<String> phones = card.getPhoneList();
        // One number goes straight to the call popup and several go to a chooser with their icons;
        // an empty list does nothing beyond closing the card.
        if (phones.size() == 1) {
            PhonePopupUtils.showCallPopup(activity, phones.get(0));
        } else if (phones.size() > 1) {
            PhonePopupUtils.showPhoneListPopup(activity, phones, card.getPhoneIconList());
        }
    }
}
