/*
 * Binds section title rows for AppBean items of type 1 or 6, showing the bean's app name as the
 * heading text.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.ItemDelegate;

public final class ListTitleDelegate implements ItemDelegate {
    @Override
    public int getLayoutId() {
        return R.layout.item_my_app_list_title;
    }

    @Override
    public boolean isForItem(Object t) {
        AppBean app = (AppBean) t;
        // Both types get the same layout and the same binding here.
        return app.getItemType() == 1 || app.getItemType() == 6;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, Object t, int position) {
        AppBean bean = (AppBean) t;
        viewHolder.setText(R.id.title, bean.getApp_name());
    }
}
