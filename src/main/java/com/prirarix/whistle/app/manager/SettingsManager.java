/*
 * Keeps themeIndex, which onUserChanged reads from ConfigStore with 0 as default, and answers the
 * other settings by asking the application's imSettingManager. The three group queries all return
 * isGroupRejected for the given id, and both earphone queries return isVoiceMsgEnabled.
 */
package com.prirarix.whistle.app.manager;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.db.ConfigStore;

/**
 * The user's chat and theme settings. Group shielding and the earphone mode are the IM settings
 * the app keeps in its IMSettingManager.
 */
public final class SettingsManager {
    private final WhistleApplication application;
    /**
     * Stays 0 until onUserChanged is called.
     */
    public int themeIndex;

    public SettingsManager(WhistleApplication application) {
        this.application = application;
    }

    /**
     * Reads the settings of the user now logged in.
     */
    public void onUserChanged() {
        themeIndex = ConfigStore.getInt("themeIndex", 0);
    }

    public boolean isShielded(String groupId) {
        return application.imSettingManager.isGroupRejected(groupId);
    }

    public boolean isGroupSilenced(String groupId) {
        return application.imSettingManager.isGroupRejected(groupId);
    }

    public boolean isNotDisturb(String chatId) {
        return application.imSettingManager.isGroupRejected(chatId);
    }

    public boolean isEarphoneMode() {
        return application.imSettingManager.isVoiceMsgEnabled();
    }

    public boolean isUseHeadPhone() {
        return application.imSettingManager.isVoiceMsgEnabled();
    }
}
