/*
 * Contract the about-screen presenter drives: the version state, the update dialog and download
 * hint, the click count shown, and openEggshell.
 */
package com.prirarix.whistle.module.setting.view;

import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.whistle.common.entity.UpdateInfo;

/**
 * 关于页面
 */
public interface AboutView extends SwipeBackView {

    void updateVersionState(boolean hasNewVersion);

    void openEggshell();

    void showDownloadingHint();

    void openUpdateDialog(UpdateInfo updateInfo);

    void showClickCount(int clickCount);
}
