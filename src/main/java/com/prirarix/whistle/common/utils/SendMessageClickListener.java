/*
 * Click handler for a user card's send-message action; it holds the context, the card's user and
 * the card's dialog, and turns a tap into an open chat.
 */
package com.prirarix.whistle.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.prirarix.whistle.common.entity.UserBean;

/**
 * Card action: closes the card and opens a chat with its user.
 */
final class SendMessageClickListener implements View.OnClickListener {
    private final Context context;
    private final UserBean card;
    private final Dialog dialog;

    SendMessageClickListener(Context context, UserBean card, Dialog dialog) {
        this.context = context;
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The card closes before the chat opens; the jid, name and sex are read from the card when
        // the tap happens, not when the listener is built.
        dialog.dismiss();
        WhistleUtils.openChatWithUser(context, card.getJid(), card.getName(), card.getSex());
    }
}
