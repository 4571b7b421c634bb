/*
 * Adapter for the app-management list that rebuilds its own rows from the apps it holds.
 * reloadData keeps only the normal apps and regroups them under a self row and category headers.
 * It then hands the result to the activity and redraws.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.content.Context;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.adapter.base.MultiItemAdapter;
import com.prirarix.whistle.module.appcenter.view.MyAppManageActivity;
import com.prirarix.whistle.module.appcenter.view.adapter.AppListDividerDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.ListTitleDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.ManageTitleDelegate;
import com.prirarix.whistle.module.appcenter.view.adapter.MyAppItemDelegate;

import java.util.List;

/**
 * Description   : 应用管理适配器
 */
public final class MyAppManageAdapter extends MultiItemAdapter<AppBean> {
    private MyAppManageActivity activity;

    /**
     * The context must be a MyAppManageActivity or the cast throws ClassCastException; the
     * activity serves as the Context for string lookups and receives each rebuilt list.
     */
    public MyAppManageAdapter(Context context, List<AppBean> datas) {
        super(context, datas);
        activity = (MyAppManageActivity) context;
        addItemViewDelegate(new MyAppItemDelegate(1));
        addItemViewDelegate(new ListTitleDelegate());
        addItemViewDelegate(new AppListDividerDelegate());
        addItemViewDelegate(new ManageTitleDelegate());
    }

    public final void reloadData() {
        List<AppBean> beanList = AppListBuilder.withSelfItem(AppListBuilder.filterNormalApps(getData()), activity);

        // Size 2 means only the self row plus the trailing spacer, i.e. no normal apps; the spacer
        // is then dropped, leaving only the self row.
        if (!CollectionUtils.isEmpty(beanList) && beanList.size() == 2) {
            AppBean appBean = beanList.get(beanList.size() - 1);
            // 空类型并且name为8， 删除该类型
            if (appBean.getItemType() == 3 && "8".equals(appBean.getApp_name())) {
                beanList.remove(beanList.size() - 1);
            }
        }

        // The rebuilt list replaces the adapter data before it is passed to the activity and
        // before the views are refreshed.
        setData(beanList);
        activity.syncAppsToPresenter(beanList);
        notifyDataSetChanged();
    }
}
