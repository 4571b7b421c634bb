/*
 * Adapter for the home-page app list, registering delegates for app items, titles, a panel row and
 * dividers.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.base.MultiItemAdapter;
import com.prirarix.whistle.module.appcenter.view.adapter.AppListDividerDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.ListTitleDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.MainPagePanelDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.MyAppItemDelegate;

import java.util.List;

/**
 * Description   : 首页应用适配器
 */
public final class MyAppsAdapter extends MultiItemAdapter<AppBean> {

    /**
     * Kept as a field so that callers can reach the same MainPagePanelDelegate instance that is
     * registered with the adapter.
     */
    public MainPagePanelDelegate touchCallback;

    public MyAppsAdapter(Context context, List<AppBean> datas) {
        super(context, datas);

        addItemViewDelegate(new MyAppItemDelegate(0));
        addItemViewDelegate(new ListTitleDelegate());
        touchCallback = new MainPagePanelDelegate();
        addItemViewDelegate(touchCallback);
        addItemViewDelegate(new AppListDividerDelegate());
    }
}
