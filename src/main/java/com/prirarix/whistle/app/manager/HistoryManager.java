/*
 * Copies the saved receivers from the application's receiverManager into one flat BaseBean list:
 * custom groups first, then orgs, then users. The list stays empty until reload() runs, and also
 * when no receiver is saved.
 */
package com.prirarix.whistle.app.manager;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.ReceiverBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers of the user's last notice (custom groups, orgs, users), offered as recent
 * contacts when a new notice is written.
 */
public final class HistoryManager {
    private final WhistleApplication application;
    private final List<BaseBean> recentContacts = new ArrayList<BaseBean>();

    public HistoryManager(WhistleApplication application) {
        this.application = application;
    }

    /**
     * Reads the recent receivers of the user now logged in.
     */
    public void reload() {
        // Cleared first so that a reload after a user switch keeps none of the previous user's
        // contacts; null sections are skipped.
        recentContacts.clear();
        ReceiverBean receiver = application.receiverManager.getReceiver();
        if (receiver != null) {
            if (receiver.getCustom() != null) {
                recentContacts.addAll(receiver.getCustom());
            }
            if (receiver.getOrg() != null) {
                recentContacts.addAll(receiver.getOrg());
            }
            if (receiver.getUser() != null) {
                recentContacts.addAll(receiver.getUser());
            }
        }
    }

    public List<BaseBean> getRecentContacts() {
        // Returns the live list, which the next reload clears and refills.
        return recentContacts;
    }

    public boolean hasRecentContacts() {
        return !recentContacts.isEmpty();
    }
}
