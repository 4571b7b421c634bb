/*
 * Binds header rows of item type 4, putting the bean's app name in the title view and its
 * description in the desc view.
 */
package com.prirarix.whistle.module.appcenter.view.adapter;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.ItemDelegate;

public final class ManageTitleDelegate implements ItemDelegate {
    @Override
    public int getLayoutId() {
        return R.layout.item_my_app_manage_title;
    }

    @Override
    public boolean isForItem(Object t) {
        AppBean app = (AppBean) t;
        return app.getItemType() == 4;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, Object t, int position) {
        AppBean bean = (AppBean) t;
        // Both texts are set on every bind, so a reused header never keeps the previous bean's
        // text.
        viewHolder.setText(R.id.title, bean.getApp_name());
        viewHolder.setText(R.id.desc, bean.getDescribe());
    }
}
