/*
 * Declares a final presenter bound to SettingView that adds nothing to SwipeBackPresenter.
 */
package com.prirarix.whistle.module.setting.presenter;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.module.setting.view.SettingView;

public final class BasePresenter<T extends SettingView> extends SwipeBackPresenter<T> {
}
