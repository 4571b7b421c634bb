package com.prirarix.whistle.module.setting.view;

import com.prirarix.baselib.swipeback.SwipeBackView;

/**
 * 设置类页面
 */
public interface SettingView extends SwipeBackView {
}
